package com.garleno.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET used by every loader from its worker thread. Failure is not thrown: getHTTP
 * returns the literal string "error", which each caller checks for.
 */
public class Connect {

	/**
	 * Returns the response body as UTF-8 text, or "error" when the request fails or the status is
	 * not 2xx.
	 */
	public String getHTTP(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				return "error";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			System.out.println("getHTTP(): " + e.getMessage());
			return "error";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
