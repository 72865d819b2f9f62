/*
 * Holds SDK-wide state in one lazily created shared instance: the activity, data and font paths,
 * the env, accounts at three stages, game resource maps and the init config. An account moves from
 * temp to current through temp2Current, or is stored directly by setCurrentAccount.
 * setCurrentAccount also writes login_status false and clears LoginManager's account, while
 * clearing the account writes true by default. Several methods read the activity through
 * getInstance(), so setActivity should run before parseGameRes, getInitConfig and the account
 * setters.
 */
package com.landaRen.sdk.platform.config;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.utils.FrameworkTools;
import com.torvinor.support.base.Tools;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.InitConfig;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.PathUtils;
import com.landaRen.support.utils.PreferenceTools;

import java.util.HashMap;
import java.util.Map;

public class MDKConfig {

    /**
     * The shared instance, created on first use by getInstance.
     */
    public static MDKConfig mInstance;
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n";

    public static final String TAP_TAP_KEY = "tp";

    /**
     * Preference key under which getInitConfig looks for an init config stored as JSON.
     */
    public static final String SP_INIT_KEY = "mdk_init_config";

    public static final String WEIXIN_REFERER = "https://sdk-referer.example";

    public Map<String, Map<String, String>> gameResource;

    public InitConfig initConfig;
    public String dataPath;
    public String fontsPath;
    /**
     * Stays "0" until setEnv(String) is called.
     */
    public String env = "0";
    public Activity mActivity;
    public Account tempAccount;
    public Account currentAccount;

    public Account loggingAccount;

    /** The uid of the account the last login response was for. */
    public String accountId;
    public GameConfig mGameConfig;

    /**
     * initConfig starts non-null and setInitConfig ignores null, so getInitConfig's fallback runs
     * only if the public field is set to null directly.
     */
    public MDKConfig() {
        initConfig = new InitConfig();
        gameResource = new HashMap<>();
    }

    /**
     * The second null test inside the lock keeps two threads that both passed the first test from
     * each creating an instance.
     */
    public static MDKConfig getInstance() {
        if (mInstance == null) {
            synchronized (MDKConfig.class) {
                if (mInstance == null) {
                    mInstance = new MDKConfig();
                }
            }
        }
        return mInstance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getEnv() {
        return env;
    }

    /**
     * The field is written before MdkDomain.setEnv() runs, so any read of getEnv() during that
     * call sees the new value.
     */
    public void setEnv(String env) {
        this.env = env;
        MdkDomain.setEnv();
    }

    /** Applies the stored env to the domains again. */
    public void setEnv() {
        MdkDomain.setEnv();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setTempAccount(Account tempAccount) {
        this.tempAccount = tempAccount;
    }

    public Account getTempAccount() {
        return tempAccount;
    }

    /**
     * Each call writes login_status as false and asks LoginManager to clear its account, then
     * stores the given account, which may be null.
     */
    public void setCurrentAccount(Account account) {
        PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(),"login_status",false);
        LoginManager.getInstance().clearAccount();
        currentAccount = account;
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setLoggingAccount(Account loggingAccount) {
        this.loggingAccount = loggingAccount;
    }

    public Account getLoggingAccount() {
        return loggingAccount;
    }

    public void clearCurrentAccount() {
        clearCurrentAccount(true);
    }

    /**
     * Only nulls currentAccount; when saveLoginState is true it writes login_status as true, the
     * opposite of what setCurrentAccount writes, and when false it leaves the preference as it is.
     */
    public void clearCurrentAccount(boolean saveLoginState) {
        currentAccount = null;
        if(saveLoginState){
            PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(),"login_status",true);
        }

    }

    /**
     * Needs mActivity to be set. dataPath becomes the data file root plus a fixed subfolder, and
     * the resource map is replaced as a whole by the one read from config_mdk.json.
     */
    public void parseGameRes() {
        String mPathRoot = PathUtils.getDataFilePath(mActivity);
        dataPath = mPathRoot + "mihoyo_sdk/";
        gameResource = Tools.INSTANCE.getConfigListJson(mActivity, "config_mdk.json");
    }

    public Map<String, Map<String, String>> getGameResource() {
        return gameResource;
    }

    /**
     * Skips the preference write and LoginManager clearing that setCurrentAccount does;
     * tempAccount becomes null, so a second call sets the current account to null.
     */
    public void temp2Current() {
        currentAccount = tempAccount;
        tempAccount = null;
    }

    /**
     * A missing key returns a new empty map, so the result is never null, but edits to that map
     * are not kept in gameResource.
     */
    public Map<String, String> getCurrentGameResource(String key) {
        Map<String, String> map = gameResource.get(key);
        return map != null ? map : new HashMap<>();
    }

    public void setGameResource(Map<String, Map<String, String>> gameResource) {
        this.gameResource = gameResource;
    }

    /**
     * Takes the activity from SDKConfig rather than from this class, passing "0.0.0" as a default.
     */
    public String getVersion() {
        return FrameworkTools.INSTANCE.getSdkVersion(SDKConfig.Companion.getInstance().getActivity(), "0.0.0");
    }

    public void setGameConfig(GameConfig gameConfig) {
        this.mGameConfig = gameConfig;
    }

    public GameConfig getGameConfig() {
        return mGameConfig;
    }

    /**
     * When initConfig is null and an activity is set, it loads the init config from the JSON under
     * SP_INIT_KEY, or uses a new InitConfig if that string is empty; with no activity it returns
     * null.
     */
    public InitConfig getInitConfig() {
        if (initConfig == null) {
            if (MDKConfig.getInstance().getActivity() != null) {
                String initConfigStr = PreferenceTools.getString(MDKConfig.getInstance().getActivity(), SP_INIT_KEY);
                if (!TextUtils.isEmpty(initConfigStr)) {
                    setInitConfig(GsonUtils.toBean(initConfigStr, InitConfig.class));
                } else {
                    setInitConfig(new InitConfig());
                }
            }
        }
        return initConfig;
    }

    /**
     * A null argument is ignored, so the field keeps its previous value.
     */
    public void setInitConfig(InitConfig initConfig) {
        if (initConfig != null) {
            this.initConfig = initConfig;
        }
    }

    public void setFontsPath(String fontsPath) {
        this.fontsPath = fontsPath;
    }

    public String getFontsPath() {
        return fontsPath;
    }
}
