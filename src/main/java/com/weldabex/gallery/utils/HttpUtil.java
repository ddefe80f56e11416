package com.weldabex.gallery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/** 网络请求 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	public static final String TOKEN_HEADER = "tokenid";
	/**
	 * Used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10 * 1000;

	public static HttpClient getDefaultHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		return new DefaultHttpClient(params);
	}

	/**
	 * 发送请求
	 * @param method "GET"或"POST"，POST时json为请求体
	 * @param token 登录令牌，放在请求头中
	 * @return 返回的文本，失败时为""
	 */
	public static String sendRequest(String url, String method, String json, String token) {
		HttpRequestBase request;
		if ("POST".equals(method)) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(json, "UTF-8"));
			post.setHeader("Content-Type", "application/json;charset=UTF-8");
			request = post;
		} else {
			request = new HttpGet(url);
		}
		// Sent on GET as well as POST.
		request.setHeader(TOKEN_HEADER, token);
		// A new client per call, shut down in finally so its connections are released on success
		// and failure alike.
		HttpClient client = getDefaultHttpClient(TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Only 200 counts; any other status, even another 2xx, gives "". A 200 with an empty
			// body also gives "", so callers cannot tell the two apart.
			if (status == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			Log.error(TAG, url + " 返回状态 " + status);
		} catch (IOException e) {
			Log.error(TAG, url + " 请求失败 " + e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return "";
	}

	/** 没有可用网络时返回true */
	public static boolean theWayOfNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that is still connecting also counts as none.
		return info == null || !info.isConnected();
	}
}
