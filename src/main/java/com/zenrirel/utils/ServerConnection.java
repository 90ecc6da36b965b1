/*
 * Sends one HTTP request with an optional JSON body and bearer token and reads the whole reply as
 * UTF-8 text. Android forbids network calls on the main thread, so this must be called from
 * background work.
 */
package com.zenrirel.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON call to the messenger server. Returns the response body whatever the HTTP status,
 * or "" when the request fails, so callers check the length before parsing it.
 */
public class ServerConnection {

	public String postData(String token, String url, String json, String method) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Content-Type", "application/json");
			// A null or empty token sends no Authorization header, as for the login call made with
			// a null token.
			if (token != null && token.length() > 0) {
				connection.setRequestProperty("Authorization", "Bearer " + token);
			}
			// A null json sends no body at all, for requests such as GET.
			if (json != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			// Statuses of 400 and up are read from the error stream, which can be null when the
			// reply carries no body.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) >= 0) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
