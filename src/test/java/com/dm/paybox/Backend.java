package com.dm.paybox;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

/** Talks to the back-end stand-in directly, as another device or the test's own check would. */
public class Backend {

	static final Random random = new Random();

	public static String newMobile() {
		return "9" + (100000000 + random.nextInt(900000000));
	}

	public static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		return new JSONObject(read(c));
	}

	public static String read(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		return bytes.toString("UTF-8");
	}

	/** Registers a new user and returns the stand-in's answer ("Otp", "User id"). */
	public static JSONObject register(String mobile, String email) throws Exception {
		return post("https://wallet-app.example/ajax_data1.php", "pg", "registration", "mnum", mobile, "email", email);
	}

	/** What the stand-in holds for the user. */
	public static JSONObject state(String userid) throws Exception {
		return post("https://wallet-app.example/state.php", "userid", userid);
	}

	/** Whether the stand-in holds the value for the user; for awaiting what the app sends in the background. */
	public static boolean holds(String userid, String key, String value) {
		try {
			return state(userid).getString(key).equals(value);
		} catch (Exception e) {
			return false;
		}
	}

	/** Earns the offer for the user the way the app does: a click, then the install. */
	public static JSONObject earn(String userid, String offerid, String packagename) throws Exception {
		post("https://service.example/ajax_data1.php", "pg", "offer_click", "userid", userid, "offerid", offerid);
		return post("https://offers-host.example/ajax_data1.php", "pg", "offer_install", "userid", userid,
				"packagename", packagename, "offerid", offerid);
	}
}
