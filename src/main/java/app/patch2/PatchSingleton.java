/*
 * Provides one shared PatchSingleton through InstanceHolder, built when the holder class is first
 * initialized; the byte constructor only chains to the no-argument one.
 */
package app.patch2;

public final class PatchSingleton {

    public PatchSingleton(byte b) {
        this();
    }

    public PatchSingleton() {
    }

    public static final class InstanceHolder {
        public static final PatchSingleton INSTANCE = new PatchSingleton((byte) 0);

        public static PatchSingleton getInstance() {
            return INSTANCE;
        }
    }

}
