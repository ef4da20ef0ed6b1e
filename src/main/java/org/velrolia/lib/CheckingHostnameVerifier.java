package org.velrolia.lib;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates every check to the platform verifier captured at class load. Changing the default
 * verifier later does not affect it.
 */
public final class CheckingHostnameVerifier implements HostnameVerifier {

	// captured at class initialisation so that installing this verifier as the default cannot recurse
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return platformVerifier.verify(hostname, session);
	}

}
