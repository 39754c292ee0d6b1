/*
 * Builds TLS socket factories from certificate and key-store streams. createSslSocketFactory loads
 * the server certificates into a trust store through createTrustManagers and an optional client
 * BKS store through createKeyManagers, then initialises a TLS SSLContext with both. When
 * certificates were loaded, FallbackTrustManager accepts any chain the system store accepts and
 * otherwise asks the custom store; when none were loaded, the system default trust manager is used
 * alone. findX509TrustManager picks the X509 manager out of what a TrustManagerFactory returns.
 */
package app.network.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    /**
     * Same result as findX509TrustManager.
     */
    public static X509TrustManager getX509TrustManager(TrustManager[] trustManagers) {
        return findX509TrustManager(trustManagers);
    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * 证书信任管理器（用于https请求）,双向认证（服务端公钥证书，自己的公钥证书）
     */
    public static SSLSocketFactory createSslSocketFactory(InputStream[] certificates,InputStream agreement,String clientPwd) {
        SSLSocketFactory ssfFactory = null;
        try {
            TrustManager[] trustManagers = createTrustManagers(certificates);
            // Null when agreement or clientPwd is missing or loading fails; SSLContext.init then
            // falls back to the provider's default key managers.
            KeyManager[] keyManagers = createKeyManagers(agreement,clientPwd);
            SSLContext sc = SSLContext.getInstance("TLS");
            // trustManagers is null when no certificates were given or parsing failed, and the
            // system manager is then used alone; otherwise the custom manager is wrapped so
            // servers the system trusts still pass.
            TrustManager[] trustManagerf = new  TrustManager[] {trustManagers!=null?new FallbackTrustManager(findX509TrustManager(trustManagers)): createSystemTrustManager()};
            sc.init(keyManagers, trustManagerf,
                    new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }

        return ssfFactory;
    }

    /**
     * 系统默认的证书信任管理器
     */
    private static X509TrustManager createSystemTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory use the platform's default CA store.
        factory.init((KeyStore) null);
        return getX509TrustManager(factory.getTrustManagers());
    }

    public static class FallbackTrustManager implements X509TrustManager {

        public X509TrustManager systemTrustManager;
        public X509TrustManager customTrustManager;

        public FallbackTrustManager(X509TrustManager customTrustManager)throws KeyStoreException, NoSuchAlgorithmException{
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            systemTrustManager = getX509TrustManager(factory.getTrustManagers());
            this.customTrustManager = customTrustManager;

        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            // The system store is tried first; only when it rejects the chain is the custom store
            // asked, and its CertificateException, if any, propagates to the handshake.
            try {
                systemTrustManager.checkServerTrusted(certs, authType);
            } catch (CertificateException ce) {
                customTrustManager.checkServerTrusted(certs, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }


    /**
     * 加载客户端专用证书
     */
    public static KeyManager[] createKeyManagers(InputStream inputStream, String pwd) {
        KeyManager[] keyManagers = null;
        try{
            // Both the stream and the password are required; if either is missing, the method
            // returns null without reading the stream.
            if(inputStream != null && pwd != null){
                KeyStore keyStore = KeyStore.getInstance("BKS");
                // The same password opens the BKS store here and recovers its private key in
                // kmf.init below.
                keyStore.load(inputStream, pwd.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, pwd.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
        }catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keyManagers;
    }

    public static TrustManager[] createTrustManagers(InputStream... certificates) {
        TrustManager[] trustManagers = null;
        // Null or empty input returns null, and createSslSocketFactory then uses the system trust
        // manager.
        if(certificates != null && certificates.length >0){
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) creates an empty in-memory store to hold the given certificates.
                keyStore.load(null);
                int index = 0;
                for (InputStream inputStream : certificates) {
                    // Each certificate is stored under its position as alias, "0", "1" and so on,
                    // so identical certificates still get separate entries; each stream is closed
                    // once parsed, and a failure to close it is ignored.
                    keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(inputStream));
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return trustManagers;

    }

    public static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        X509TrustManager x509TrustManager = null;
        // Returns the first X509TrustManager in array order, or null when there is none; the array
        // itself must not be null.
        for (TrustManager trustManager1 : trustManagers) {
            if (trustManager1 instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManager1;
                break;
            }
        }
        return x509TrustManager;
    }
}
