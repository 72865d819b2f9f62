/*
 * Reports whether the use_lottie_platforms setting, read from Box as a JSON list of strings,
 * contains the entry Android. The method returns false when the entry is absent or when reading or
 * parsing throws. A non-null RuntimeDirector in m__m can answer the call first.
 */
package app.config;

import com.landaren.zennorio.commonlib.config.Box;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import com.landaren.hotfix.runtime.patch.EmptyArgs;
import app.util4.JsonUtils;
import org.jetbrains.annotations.NotNull;
import app.log.Logger;

import java.util.List;

public final class LottieSupport {
    public static RuntimeDirector m__m;

    @NotNull
    public static final LottieSupport INSTANCE = new LottieSupport();

    public final boolean isLottieAndroidEnabled() {
        RuntimeDirector m__m = LottieSupport.m__m;
        if (m__m != null && m__m.isRedirect("-66be8de3", 0)) {
            return (Boolean) m__m.invocationDispatch("-66be8de3", 0, this, EmptyArgs.EMPTY);
        }
        try {
            // A missing value yields the default "". If parsing throws, or returns null so that
            // contains throws NullPointerException, the catch below turns that into false.
            List list = JsonUtils.fromJsonList(Box.INSTANCE.getString("use_lottie_platforms", ""), String.class);
            Logger.INSTANCE.info("useLottiePlatforms: " + list);
            // contains uses equals, so the match is exact and case-sensitive: ["Android","iOS"]
            // gives true, while ["android"] gives false.
            if (list.contains("Android")) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
