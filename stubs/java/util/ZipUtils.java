// Stand-in for the plugin engine's APK helper (the vendor's plugin loader is not rebuilt): reads
// one entry of an APK and extracts the native libraries of the device's ABI.
package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {

    private ZipUtils() {
    }

    public static InputStream readEntry(File apk, String entryName) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                throw new IOException(entryName + " not found in " + apk);
            }
            try (InputStream in = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return new ByteArrayInputStream(out.toByteArray());
            }
        }
    }

    public static void extractLibs(File apk, String libDir) throws IOException {
        String prefix = "lib/" + CpuAbi.getAbi() + "/";
        File dir = new File(libDir);
        dir.mkdirs();
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".so")) {
                    continue;
                }
                File out = new File(dir, name.substring(prefix.length()));
                try (InputStream in = zip.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
                out.setReadable(true, false);
                out.setExecutable(true, false);
            }
        }
    }

    static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
