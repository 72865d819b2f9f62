/*
 * Validates X.509 client and server certificate chains by delegating to the platform's default
 * trust manager, after first rejecting null or empty chains and auth types. Each of the three
 * methods first offers the call to the companion's RuntimeDirector through isRedirect and
 * invocationDispatch, and runs the local check only when the director declines. The default
 * manager is built once, on first use, and shared by later checks on the same instance.
 */
package zennorio.bridge

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trust manager that checks certificates against the platform's default trust store.
 */
class NoopTrustManager : X509TrustManager {

    companion object {
        // Set by the hotfix runtime to redirect calls to patched code.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Passing a null KeyStore makes the factory load the system's default CA store. first() throws
     * NoSuchElementException if the factory yields no X509TrustManager. Because the property is
     * lazy, a redirected call never builds it.
     */
    private val defaultTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(chain: Array<java.security.cert.X509Certificate>?, authType: String?) {
        val m__m = NoopTrustManager.m__m
        if (m__m != null && m__m.isRedirect("374f4fc1", 0)) {
            m__m.invocationDispatch("374f4fc1", 0, this, chain, authType)
            return
        }
        // Rejection is signalled by throwing CertificateException, which aborts the TLS handshake.
        // A null or zero-length chain, or an empty authType, fails here before the default manager
        // is consulted.
        if (chain.isNullOrEmpty() || authType.isNullOrEmpty()) throw CertificateException("Empty certificate chain or auth type")
        defaultTrustManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<java.security.cert.X509Certificate>?, authType: String?) {
        val m__m = NoopTrustManager.m__m
        if (m__m != null && m__m.isRedirect("374f4fc1", 1)) {
            m__m.invocationDispatch("374f4fc1", 1, this, chain, authType)
            return
        }
        if (chain.isNullOrEmpty() || authType.isNullOrEmpty()) throw CertificateException("Empty certificate chain or auth type")
        defaultTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate> {
        val m__m = NoopTrustManager.m__m
        if (m__m != null && m__m.isRedirect("374f4fc1", 2)) {
            @Suppress("UNCHECKED_CAST")
            return m__m.invocationDispatch("374f4fc1", 2, this, *EmptyArgs.EMPTY) as Array<X509Certificate>
        }
        return emptyArray()
    }
}
