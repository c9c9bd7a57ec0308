/*
 * Sends form-encoded HTTP POST requests on background threads and reports each result to native
 * code by request id. sendPost increments a shared counter, starts a ReqThread with that id and
 * returns the id at once, so the caller matches later callbacks to requests. Each thread builds
 * its own client, posts the key/value pairs as UTF-8 form data, and calls responseReceived with
 * the body or responseFailed with an error text. The client's connection manager is shut down
 * afterwards in every case.
 */
package com.calrelin.android.engine;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpNetSender {

	/**
	 * Starts at 0, so the first id returned is 1.
	 */
	public static int lastRequestID = 0;
	/**
	 * Refers only to the thread started last.
	 */
	public static ReqThread mThread;

	public native static void responseReceived(int requestId, String responseData);
    public native static void responseFailed(int requestId, String responseData);
    
	public static int sendPost(String url, String[] keysList, String[] valuesList){
		// create new request id
		++lastRequestID;
		mThread = new ReqThread(lastRequestID, url, keysList, valuesList);
		mThread.start();
		return lastRequestID;
	}

	public static class ReqThread extends Thread {
		
		int requestId;
		String url;
		String[] names;
		String[] values;
		
		ReqThread(int _requestId, String _url,String[] _names, String[] _values )
        {
			requestId = _requestId;
			url = _url;
			names = _names;
			values = _values;
        }
		
		public void run()
		{
			HttpClient httpClient;
			// URLs starting with "https" get a client whose registry holds only an https scheme on
			// port 443, using the default SSL socket factory with browser-compatible hostname
			// checks; all other URLs get a default client.
			if (url.startsWith("https"))
			{
			    HttpParams params = new BasicHttpParams();
			
			    SchemeRegistry schemeRegistry = new SchemeRegistry();
			    SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			    
			    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			    
			    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			
			    ClientConnectionManager cm =  new ThreadSafeClientConnManager(params, schemeRegistry);
			    
			    httpClient =  new DefaultHttpClient(cm, params);
			} else {
				httpClient = new DefaultHttpClient();
			}

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// values needs at least as many entries as names, and pairs keep their order;
				// names {a,b} with values {1,2} send a=1&b=2.
				for(int i = 0; i < names.length; ++i){
					nameValuePairs.add(new BasicNameValuePair(names[i], values[i]));
				}
				
				HttpParams httpParams = httpClient.getParams();
				// 20000 ms limits both the connect and the wait for data.
				HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
				HttpConnectionParams.setSoTimeout(httpParams, 20000);
	
				HttpPost httpPost = new HttpPost(url);
	
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8);
				httpPost.setEntity(entity);
					
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseEntity = response.getEntity();
				// A response without an entity counts as a failure and is reported with an empty
				// string.
				final String responseString = responseEntity != null ? EntityUtils.toString(responseEntity) : "";
	
				if (responseEntity != null) {
					// callback response from server
	                responseReceived(requestId, responseString);
				} else {
				   // no response entity, hence failed
					responseFailed(requestId, responseString);
				}
	
			} catch (final Exception e) {
				// Any exception, including a timeout or a values array shorter than names, ends in
				// responseFailed with a fixed message instead of the body.
				e.printStackTrace();
	            responseFailed(requestId, "HTTP_ERROR (see stacktrace)");
	       } finally {
				// Runs after the success, no-entity and error paths alike, releasing this
				// request's connection manager.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	
}
