/*
 * Fetches a URL, reads the whole body into memory and parses it as a UTF-8 JSON object; any
 * failure, including an HTTP error status or malformed JSON, is logged and gives null, so callers
 * must check for null.
 */
package kr.valbevan.market02;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JSONParser {

	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			is.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", "getJSONFromUrl " + url, e);
			return null;
		}
	}
}
