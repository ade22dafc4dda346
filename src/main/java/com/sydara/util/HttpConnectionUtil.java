/*
 * Wraps one shared static Apache DefaultHttpClient for form POSTs, GETs and multipart uploads,
 * returning the response body as a UTF-8 BufferedReader. Each send method creates the client
 * lazily and then calls getResponseApache, which returns null on a transport error or any status
 * other than 200. sendDataResource and postFile prefix a relative path with a fixed host, while
 * the AddHost variants take full URLs. loginRequest replaces the client first, so cookies held by
 * the earlier client are no longer sent.
 */
package com.sydara.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HttpConnectionUtil {
	
	public static DefaultHttpClient httpClient;
	
	public static BufferedReader sendDataResourceAddHost(String url, List<NameValuePair> params){
		HttpPost httpRequest = new HttpPost(url);
		if (params != null) {
			try {
				// With null params the POST has no body.
				HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
				httpRequest.setEntity(httpEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		HttpParams httpParams =  httpClient.getParams();
		// Turning off expect-continue sends the body at once instead of waiting for a 100 Continue
		// reply; the setting stays on the shared client for later calls.
		httpParams.setParameter("http.protocol.expect-continue", false);
		
		return getResponseApache(httpRequest);	
	}
	
	
	public static BufferedReader sendDataResourceAddHostByGet(String url){
		HttpGet get = new HttpGet(url);
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		HttpParams httpParams =  httpClient.getParams();
		httpParams.setParameter("http.protocol.expect-continue", false);
		
		return getResponseApache(get);	
	}
	
	
	public static BufferedReader sendDataResource(String url, List<NameValuePair> params){
		String httpUrl = "http://mobile.app.example" + url;
		HttpPost httpRequest = new HttpPost(httpUrl);
		if (params != null) {
			try {
				HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
				httpRequest.setEntity(httpEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		HttpParams httpParams =  httpClient.getParams();
		httpParams.setParameter("http.protocol.expect-continue", false);
		
		return getResponseApache(httpRequest);	
	}
	
	
	public static BufferedReader getResponseApache(HttpUriRequest request){
		HttpResponse response = null;
		BufferedReader br = null;
		try {
			response = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			response = null;
		}
		if (response != null) {
			// On 200 the caller gets the open body stream and must close the reader; for other
			// statuses the body is consumed so the connection can be reused, and null is returned.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					Reader r = new InputStreamReader(
							response.getEntity().getContent(), "UTF-8");
					br = new BufferedReader(r);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (response.getEntity() != null) {
				try {
					response.getEntity().consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return br;

	}


	/**
	 * 
	 * <p> 
	 * method name： loginRequest
	 * description： 登录请求
	 * @param url
	 * @param params
	 * @return
	 * return： BufferedReader
	 */
	public static BufferedReader loginRequest(String url,
			List<NameValuePair> params) {
		// A fresh client on every login discards state kept by the earlier one before the request
		// is sent.
		httpClient = new DefaultHttpClient();
		return sendDataResource(url,params);
	}
	
	public static BufferedReader postFile(String url, MultipartEntity mpEntity) {
		String httpUrl = "http://mobile.app.example" + url;
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		HttpParams httpParams =  httpClient.getParams();
		// Only the protocol version is set here; expect-continue keeps whatever value the shared
		// client already holds.
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,  HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(httpUrl);
		httpPost.setEntity(mpEntity);
		
		return getResponseApache(httpPost);
	}
	
	
	
	 public static String GetResponseWithHttpClient(String url,List<NameValuePair> postParams) { 
    	
    	BufferedReader in=sendDataResource(url, postParams);
    	
    	String line="";
    	String result=null;
    	if (in == null) {
    		return result;
    	}
    	StringBuffer sb = new StringBuffer(); 
    	try {
			// A newline is appended after every line, so a non-empty result always ends with one;
			// a null result means no reader was obtained.
			while ((line = in.readLine()) != null) { 
			         sb.append(line); 
			         sb.append("\n"); 
			} 
			in.close(); 
			result = sb.toString(); 
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return result;
    }
}
