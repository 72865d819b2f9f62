// Stand-in for the plugin engine's signature reader (the vendor's plugin loader is not rebuilt):
// the certificates that signed the APK's manifest entry (v1 signature).
package util;

import android.content.pm.Signature;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class SignatureUtils {

    private SignatureUtils() {
    }

    public static Signature[] readSignatures(String apkPath) {
        try (JarFile jar = new JarFile(apkPath)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            try (InputStream in = jar.getInputStream(entry)) {
                while (in.read(buf) > 0) {
                    // the certificates are known only after the entry was read to its end
                }
            }
            Certificate[] certs = entry.getCertificates();
            if (certs == null || certs.length == 0) {
                return null;
            }
            Signature[] signatures = new Signature[certs.length];
            for (int i = 0; i < certs.length; i++) {
                signatures[i] = new Signature(certs[i].getEncoded());
            }
            return signatures;
        } catch (Exception e) {
            return null;
        }
    }
}
