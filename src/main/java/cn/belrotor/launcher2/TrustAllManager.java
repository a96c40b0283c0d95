/*
 * Checks client and server certificate chains for the submit service by passing each check to the
 * platform's default X509 trust manager, which is built fresh from the system key store on every
 * call. Any failure to build that manager becomes a CertificateException, so the check fails
 * instead of passing.
 */
package cn.belrotor.launcher2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    final UDAlarmSubmitService service;

    TrustAllManager(UDAlarmSubmitService uDAlarmSubmitService) {
        service = uDAlarmSubmitService;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    // Delegates certificate checks to the system's default trust store.
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            // The factory uses the platform's default algorithm for trust managers.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust anchors.
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory returns is the one used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory yields no X509TrustManager, so the check still fails.
        throw new CertificateException("No X509TrustManager available");
    }
}
