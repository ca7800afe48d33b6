/*
 * Installs a TLS socket factory as the process-wide default for HttpsURLConnection, using a trust
 * manager that passes server checks to the platform's default trust store. installAsDefault builds
 * a TLS SSLContext from the shared trustManagers array and random source, then sets its socket
 * factory as the default. The initialized flag makes every later call return without doing
 * anything.
 */
package app.ui;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PlatformTrustManager implements X509TrustManager
{
	public static final X509Certificate[] acceptedIssuers = new X509Certificate[0];
	public static final SecureRandom random = new SecureRandom();
	public static boolean initialized = false;
	
	public static TrustManager[] trustManagers = { new PlatformTrustManager() };
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType){
	}
	
	/** Server certificates must chain to one of the platform's trusted authorities. */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			// A new factory is built for every check; init with a null KeyStore loads the
			// platform's default trusted authorities.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			// If the default checker cannot be built, the chain is rejected rather than passed.
			throw new CertificateException(e);
		}
	}
	
	@Override
	public X509Certificate[] getAcceptedIssuers(){
		return acceptedIssuers;
	}
	
	public static void installAsDefault()
	{
		if (initialized)
			return;
		
		SSLContext context = null;
		
		try
		{
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, random);
		}
		catch(NoSuchAlgorithmException e1)
		{
			e1.printStackTrace();
		}
		catch(KeyManagementException e)
		{
			e.printStackTrace();
		}
		
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		// Set only after the factory is installed, so later calls return at once.
		initialized = true;
	}
}
