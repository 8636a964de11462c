/*
 * Reads an HTTP response body as UTF-8 text and parses it as a JSON object, or GETs a URL and
 * parses the body as a JSON array. Status codes aren't checked, so a non-JSON error page surfaces
 * as JSONException.
 */
package com.dm.paybox.utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctions {

	public static JSONObject getJSONfromResponse(HttpResponse response) throws IOException, JSONException {
		return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}

	public static JSONArray getJSONArrayfromURL(String url) throws IOException, JSONException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		return new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}
}
