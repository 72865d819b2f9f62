// Stand-in for the HDiffPatch native binding (the native library is not part of this build): the
// patch call goes to the native library when one named "hpatch" can be loaded; without it the call
// answers -1 (not applied), which the callers report as a failed patch.
package com.sytarix.gamesdk.patch;

public final class HPatch {

    private static final boolean LOADED;

    static {
        boolean loaded;
        try {
            System.loadLibrary("hpatch");
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
        LOADED = loaded;
    }

    private HPatch() {
    }

    public static int patch(String oldFile, String diffFile, String outNewFile, long cacheMemory) {
        if (!LOADED) {
            return -1;
        }
        return nativePatch(oldFile, diffFile, outNewFile, cacheMemory);
    }

    private static native int nativePatch(String oldFile, String diffFile, String outNewFile, long cacheMemory);
}
