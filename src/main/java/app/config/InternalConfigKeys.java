/*
 * Exposes the single key internal_configuration through a singleton getter, which a non-null
 * RuntimeDirector in m__m can answer in its place.
 */
package app.config;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import com.landaren.hotfix.runtime.patch.EmptyArgs;
import org.jetbrains.annotations.NotNull;

public interface InternalConfigKeys {
    @NotNull
    public static final InternalConfigKey holder = InternalConfigKey.INSTANCE;

    final class InternalConfigKey {
        public static RuntimeDirector m__m;

        public static final InternalConfigKey INSTANCE = new InternalConfigKey();

        @NotNull
        public static final String internalConfiguration;

        static {
            // The field is set in a static block instead of an initializer, so it is not a
            // compile-time constant, and readers load it at run time rather than inlining the
            // text.
            internalConfiguration = "internal_configuration";
        }

        @NotNull
        public final String getInternalConfiguration() {
            RuntimeDirector m__m = InternalConfigKey.m__m;
            if (m__m != null && m__m.isRedirect("444eb19a", 0)) {
                return (String) m__m.invocationDispatch("444eb19a", 0, this, EmptyArgs.EMPTY);
            }
            return internalConfiguration;
        }
    }
}
