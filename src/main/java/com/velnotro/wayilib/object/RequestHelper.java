package com.velnotro.wayilib.object;

import android.os.Handler;
import android.os.Message;

import com.velnotro.wayilib.classdef.ResponseData;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Runs one HTTP request on a background thread and passes the resulting ResponseData to the
 * listener through a Handler, so the callback runs on the thread whose Looper the Handler is bound
 * to.
 */
public final class RequestHelper {
	/**
	 * 0 selects GET and 1 selects POST; each start method sets it before creating its thread,
	 * which keeps its own copy, so a later start does not change an earlier request's method.
	 */
	private int requestType;
	CallbackListener.OnCallbackListener listener;

	/**
	 * 背景執行緒要執行的工作
	 * 
	 */
	final class RequestThread extends Thread {
		private String url, username, password;
		private ArrayList params;
		private final int type = requestType;

		private RequestThread(String url, ArrayList params, String username,
				String password) {
			this.url = url;
			this.params = params;
			this.username = username;
			this.password = password;
		}

		@Override
		public final void run() {
			ResponseData data = null;
			if (type == 0) {
				data = RequestHelper.doGet(this.url);
			} else if (type == 1) {
				// Both empty selects the plain POST; a non-empty username or password sends
				// credentials. startPost passes "" for both.
				if (this.username.equals("") && this.password.equals("")) {
					data = RequestHelper.doPost(this.url, this.params);
				} else {
					data = RequestHelper.doPostWithAuth(this.url, this.params,
							this.username, this.password);
				}
			}
			// The result goes through the Handler rather than straight to the listener, so success
			// and failure run on the Handler's thread, not this worker thread.
			Message m = new Message();
			m.obj = data;
			handler.sendMessage(m);
		}
	}

	public RequestHelper(CallbackListener.OnCallbackListener listener) {
		this.listener = listener;
	}

	/**
	 * 函式庫提供的主執行緒 Handler 物件與方法
	 */
	private Handler handler = new Handler() {
		/**
		 * 主執行緒中，當背景執行緒工作結束，會呼叫這個方法
		 */
		@Override
		public void handleMessage(Message msg) {
			ResponseData data = (ResponseData) msg.obj;
			// Code 1 means status 200 with the body in msg; 999 covers other statuses and
			// exceptions.
			if (data.code == 1) {
				listener.success(data);
			} else {
				listener.failure(data);
			}
		}
	};

	/**
	 * 開啟 RequestThread，連線網路的 method 為 get
	 * 
	 * @param url
	 *            欲連線的 Url 字串
	 */
	public final void startGet(String url) {
		this.requestType = 0;
		RequestThread thread = new RequestThread(url, null, "", "");
		thread.start();
	}

	/**
	 * 開啟 RequestThread，連線網路的 method 為 post
	 * 
	 * @param url
	 *            欲連線的 Url 字串
	 * @param params
	 *            將要輸入的參數存入陣列
	 */
	public final void startPost(String url, ArrayList params) {
		this.requestType = 1;
		RequestThread thread = new RequestThread(url, params, "", "");
		thread.start();
	}

	/**
	 * 開啟 RequestThread，連線網路的 method 為 post
	 * 
	 * @param url
	 *            欲連線的 Url 字串
	 * @param params
	 *            將要輸入的參數存入陣列
	 * @param username
	 *            欲連線之驗證的 username
	 * @param password
	 *            欲連線之驗證的 password
	 */
	public final void startPostWithAuth(String url, ArrayList params,
			String username, String password) {
		this.requestType = 1;
		RequestThread thread = new RequestThread(url, params, username,
				password);
		thread.start();
	}

	/**
	 * 送出網路請求，連線網路的 method 為 get
	 * 
	 * @param url
	 *            欲連線的 Url 字串
	 */
	private static ResponseData doGet(String url) {
		ResponseData data = new ResponseData();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			data.msg = "伺服器連線失敗，請稍後再試。";
			HttpResponse httpResponse = client.execute(httpGet);
			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// gets the fixed failure message.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResponse = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				data.code = 1;
				data.msg = strResponse;
			} else {
				data.code = 999;
				data.msg = "伺服器連線失敗，請稍後再試。";
			}
		} catch (Exception e) {
			e.printStackTrace();
			data.code = 999;
			// Exception messages can be null, so failure() may receive a null msg.
			data.msg = e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return data;
	}

	/**
	 * 送出網路請求，連線網路的 method 為 post
	 * 
	 * @param url
	 *            欲連線的 Url 字串
	 * @param params
	 *            將要輸入的參數存入陣列
	 */
	private static ResponseData doPost(String url, ArrayList params) {
		ResponseData data = new ResponseData();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			// Params are sent as a UTF-8 form body, so elements must be NameValuePair.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			data.msg = "伺服器連線失敗，請稍後再試。";
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResponse = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				data.code = 1;
				data.msg = strResponse;
			} else {
				data.code = 999;
				data.msg = "伺服器連線失敗，請稍後再試。";
			}
		} catch (Exception e) {
			e.printStackTrace();
			data.code = 999;
			data.msg = e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return data;
	}

	/**
	 * 送出網路請求，連線網路的 method 為 post
	 * 
	 * @param url
	 *            欲連線的 Url 字串
	 * @param params
	 *            將要輸入的參數存入陣列
	 * @param username
	 *            欲連線之驗證的 username
	 * @param password
	 *            欲連線之驗證的 password
	 */
	private static ResponseData doPostWithAuth(String url, ArrayList params,
			String username, String password) {
		ResponseData data = new ResponseData();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			BasicCredentialsProvider provider = new BasicCredentialsProvider();
			// AuthScope.ANY offers these credentials to whatever host, port or realm challenges.
			provider.setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(username, password));
			client.setCredentialsProvider(provider);
			data.msg = "伺服器連線失敗，請稍後再試。";
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResponse = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				data.code = 1;
				data.msg = strResponse;
			} else {
				data.code = 999;
				data.msg = "伺服器連線失敗，請稍後再試。";
			}
		} catch (Exception e) {
			e.printStackTrace();
			data.code = 999;
			data.msg = e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return data;
	}
}
