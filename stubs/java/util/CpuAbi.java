// Stand-in for the plugin engine's ABI helper (the vendor's plugin loader is not rebuilt): the
// device's preferred ABI, whose native libraries a plugin installs.
package util;

import android.os.Build;

public final class CpuAbi {

    private CpuAbi() {
    }

    public static String getAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }
}
