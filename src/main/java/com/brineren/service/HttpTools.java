/*
 * Static HTTPS helpers: toString drains a stream into text, and two nested classes can be plugged
 * into HttpsURLConnection as hostname verifier and trust manager. Both nested classes hand every
 * decision to the JVM's default implementations, so they accept exactly what the platform accepts.
 * The trust manager walks each presented certificate chain before delegating, and looks up the
 * default X509 trust manager afresh on every call instead of caching it.
 */
package com.brineren.service;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpTools {

	/**
	 * Decodes with the platform default charset and appends the system line separator after every
	 * line, including the last, so input "a\nb" gives "a" + sep + "b" + sep; an empty stream gives
	 * "", and any exception is printed and null returned.
	 */
	public static String toString(InputStream is) {

		String result = null;
		try {
			InputStreamReader ir = new InputStreamReader(is);// 转换字符输入流
			BufferedReader bf = new BufferedReader(ir);// 创建字符缓冲输入流
			StringBuilder sb = new StringBuilder();// StringBuilder对象用来保存获得数据
			while (bf != null) {
				String temp = bf.readLine();
				if (temp == null) {
					break;
				}
				sb.append(temp).append(System.getProperty("line.separator"));
			}
			result = sb.toString();// 最终转换为字符串
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class MyHostnameVerifier implements HostnameVerifier {

		/**
		 * Captured once at class initialization, so a later change to the default verifier is not
		 * seen here.
		 */
		private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
				.getDefaultHostnameVerifier();

		public boolean verify(String hostname, SSLSession session) {

			return PLATFORM_VERIFIER.verify(hostname, session);

		}

	}

	public static class MyX509TrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if (chain != null) {

				for (int k = 0; k < chain.length; k++) {
					X509Certificate cer = chain[k];
					print(cer);
				}
			}
			platformTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if (chain != null) {

				for (int k = 0; k < chain.length; k++) {
					X509Certificate cer = chain[k];
					print(cer);
				}
			}
			platformTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			try {
				// Falls back to an empty issuer list when no platform trust manager can be
				// obtained.
				return platformTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}

		private static X509TrustManager platformTrustManager()
				throws CertificateException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the JVM's default trust store.
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				// Wraps algorithm or key store errors so callers only see CertificateException.
				throw new CertificateException(e);
			}
			throw new CertificateException("No X509TrustManager available");
		}

		private void print(X509Certificate cer) {

			int version = cer.getVersion();
			String signature = cer.getSigAlgName();
			String type = cer.getType();
			PublicKey key = cer.getPublicKey();
			String kG = key.getAlgorithm();
			BigInteger sN = cer.getSerialNumber();
			Principal pn = cer.getIssuerDN();
			String n = pn.getName();
		}

	}

}
