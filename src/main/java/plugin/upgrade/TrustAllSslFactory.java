/*
 * Provides a lazily created, process-wide instance that builds SSL socket factories around a
 * single trust manager. Despite its name, TrustAllManager forwards both client and server
 * certificate checks to the platform's default X509 trust manager. That manager is looked up
 * afresh on every check, from a TrustManagerFactory initialised with the default key store.
 * Acceptance therefore follows the system's trusted roots.
 */
package plugin.upgrade;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllSslFactory {

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    public static volatile TrustAllSslFactory instance;
    public TrustManager trustManager;

    public TrustAllSslFactory() {
        trustManager = new TrustAllManager();
    }

    public static TrustAllSslFactory getInstance() {
        // The unlocked check skips synchronizing once the instance exists; the second check inside
        // the lock stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (TrustAllSslFactory.class) {
                if (null == instance) {
                    instance = new TrustAllSslFactory();
                }
            }
        }
        return instance;
    }

    public static final class TrustAllManager implements X509TrustManager {

        @Override
        public final void checkClientTrusted(final X509Certificate[] chain,
                                             final String authType) throws CertificateException {
            systemTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public final void checkServerTrusted(final X509Certificate[] chain,
                                             final String authType) throws CertificateException {
            systemTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            // Advertises no accepted issuers, even though validation itself is delegated.
            return new X509Certificate[0];
        }

        // 交给系统默认的证书校验
        private static X509TrustManager systemTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Lookup errors surface as CertificateException, so the chain being checked is
                // rejected.
                throw new CertificateException(e);
            }
            // If the platform offers no X509 manager, every check fails.
            throw new CertificateException("no system X509TrustManager");
        }
    }

    public final SSLSocketFactory getSocketFactory() {
        // Each call creates a new SSLContext around the shared trust manager instance.
        final TrustManager[] tm = { trustManager };
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, tm, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sslContext.getSocketFactory();
    }
}
