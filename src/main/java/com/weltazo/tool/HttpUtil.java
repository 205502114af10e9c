/*
 * Holds one AsyncHttpClient and posts a string body through it as UTF-8 form-urlencoded bytes; an
 * instance must come from newHttpsIntance, since client is otherwise null.
 */
package com.weltazo.tool;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ByteArrayEntity;

public class HttpUtil {
	private AsyncHttpClient client;

	/** 可访问 https 的实例 */
	public static HttpUtil newHttpsIntance(Context context) {
		HttpUtil util = new HttpUtil();
		// Ports 80 and 443 are the ones the client uses for http and https URLs.
		util.client = new AsyncHttpClient(false, 80, 443);
		return util;
	}

	/** 以表单方式 POST */
	public void httpsPost(Context context, String url, String body, AsyncHttpResponseHandler handler) {
		client.post(context, url, new ByteArrayEntity(body.getBytes(StandardCharsets.UTF_8)),
				"application/x-www-form-urlencoded", handler);
	}
}
