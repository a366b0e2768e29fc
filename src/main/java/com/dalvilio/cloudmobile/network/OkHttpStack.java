/*
 * A Volley HTTP stack that opens each connection through OkHttp's URL factory instead of the
 * platform's HttpURLConnection. Static helpers return the platform's default hostname verifier and
 * default X509 trust manager. getStagingStack returns a stack whose connections are set up with an
 * SSL socket factory built from that trust manager, and with the default verifier.
 */
package com.dalvilio.cloudmobile.network;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public class OkHttpStack extends HurlStack {
	public OkHttpStack() {
		this(new OkHttpClient());
	}

	public OkHttpStack(OkHttpClient client) {
		if (client == null) {
			throw new NullPointerException("Client must not be null.");
		}
		mFactory = new OkUrlFactory(client);
	}

	public OkUrlFactory mFactory;

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		return mFactory.open(url);
	}

	public static HostnameVerifier getHostnameVerifier() {
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	public static X509TrustManager getTrustManager() {
		try {
			TrustManagerFactory factory =
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			// Returns the first X509 manager; if there is none, the exception below is thrown.
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	public static OkHttpStack getStagingStack() {
		return new OkHttpStack() {
			@Override
			public HttpURLConnection createConnection(URL url) throws IOException {
				// The cast requires https URLs; a plain http connection fails here.
				HttpsURLConnection conn = (HttpsURLConnection) super.createConnection(url);
				try {
					TrustManager[] trustManagers = new TrustManager[]{getTrustManager()};
					SSLContext sc = SSLContext.getInstance("SSL");
					sc.init(null, trustManagers, new SecureRandom());
					conn.setSSLSocketFactory(sc.getSocketFactory());
					conn.setHostnameVerifier(getHostnameVerifier());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return conn;
			}
		};
	}
}
