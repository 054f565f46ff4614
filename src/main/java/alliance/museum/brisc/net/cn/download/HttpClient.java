/*
 * Wraps an Apache DefaultHttpClient built on a thread-safe connection manager, for GET requests
 * that return a body string or the raw response, and for form-encoded POSTs to a fixed API path
 * that return a "status" field. Each constructor sets port and timeOut before calling init(), so
 * the scheme registry and timeouts use those values. URL and mGet are overwritten by every GET.
 * clear() shuts down the shared connection manager, so it belongs after the last request on this
 * instance.
 */
package alliance.museum.brisc.net.cn.download;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *Http消息处理
 */
public class HttpClient
{
	private static final String TAG = "HttpClient";
	protected static Context       context;
	public ClientConnectionManager conMgr;
	public HttpGet                 mGet;
	public DefaultHttpClient mHttpClient;
	public String URL;
	public String pass;
	public String token;
	public String user;
	private String                 info;
	private SoftReference<String>  softRef;
	
	/**
	 * Milliseconds, used as both the connect timeout and the socket read timeout; the default
	 * 20000 is 20 seconds.
	 */
	public  int                   timeOut;
	/**
	 * Port given to both registered schemes; the no-argument constructor uses 443.
	 */
	public int                    port;

	public HttpClient()
	{
		port = 443;
		timeOut = 20000;
		init();
	}

	/**
	 * 连接超时时间的设置
	 */
	public HttpClient(int port, int time_out)
	{
		this.port = port;
		this.timeOut = time_out;
		init();
	}
	private void init()
	{
		SchemeRegistry schReg = new SchemeRegistry();

		HttpParams params = new BasicHttpParams();
		schReg.register(new Scheme("http", SSLSocketFactory
				.getSocketFactory(), port));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), port));
		
		// The client keeps this same params object, so the timeouts set on it below still apply to
		// requests it sends.
		conMgr = new ThreadSafeClientConnManager(params, schReg);
		mHttpClient = new DefaultHttpClient(conMgr, params);
		HttpConnectionParams.setConnectionTimeout(params, timeOut); // 设置连接时间
		HttpConnectionParams.setSoTimeout(params, timeOut); // 设置请求超时
		
	}

	/**
	 * Errors are only printed. The result is this response's body, or "" when the request failed
	 * or the response has no entity.
	 */
	public String GetResponse(String url, Context context)
	{
		URL = url;
		mGet = new HttpGet(URL);
		String body = "";
		try
		{
			// Any ClientProtocolException or IOException is printed and body stays "", so callers
			// cannot tell a failed request from an empty response.
			HttpResponse response = mHttpClient.execute(mGet);
			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				body = EntityUtils.toString(entity);
				// Consuming the entity and aborting the GET release the connection so the pooled
				// manager can hand it to the next request.
				entity.consumeContent();
				mGet.abort();
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return body;
	}

	public void clear()
	{
		 mHttpClient.getConnectionManager().shutdown(); 
		 System.gc();
		 System.runFinalization();
	}

	/**
	 * Returns null when execute throws; otherwise the caller owns the response and must read or
	 * consume its entity to free the connection.
	 */
	public HttpResponse GetInputStream(String url)
	{
		HttpResponse response = null;
		URL = url;
		mGet = new HttpGet(URL);
		try
		{
			response = mHttpClient.execute(mGet);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return response;
	}



	
	public  String uploadStatue(String urlServer,JSONArray arr,String token,String method)
	{
		 String status="";
         // Concatenating a null urlServer yields a string starting with "null" rather than
         // throwing, so building url before the check is harmless.
         String url=urlServer+"/tess/api/ips.php";
	     if (urlServer==null||urlServer.equals(""))
		 {
			 status="";
		 }
		 else
		 {	
			 Map<String, String> map = new HashMap<String, String>();
	   		  // Only these five methods send the array as a "data" field; an empty arr makes
	   		  // get(0) throw a JSONException, which is printed and the upload still goes ahead.
	   		  if (method.equals("submitfeedback")||method.equals("submitreply")||method.equals("submitlog")
	   				  ||method.equals("submitcomment")||method.equals("submitcontact"))
	   		  {
	   			try
	   			{
	   				System.out.println(method+"，json="+arr.get(0));
	   			}
	   			catch (JSONException e1)
	   			{
	   				e1.printStackTrace();
	   			}
	   			map.put("data",arr.toString());
	   		  }
		   		// Every request carries method=1 and token; for example method "submitlog" posts
		   		// data=<array JSON>, submitlog=1 and token, in HashMap order, which is
		   		// unspecified.
		   		map.put(method, "1");
				map.put("token", token);
				HttpPost mPost= new HttpPost(url); 
				
				System.out.println("order_upload="+url);
				
				  // 输入项
				 ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				 // 迭代Map
				 Iterator it = map.entrySet().iterator();
				 while (it.hasNext())
				{        
					@SuppressWarnings("unchecked")
					Map.Entry<String, String> entry = (Map.Entry) it.next();
					// 把值对用postData保存起来
					postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));	
				}
				 UrlEncodedFormEntity entity;
				try
				{
					// If UTF-8 encoding fails, no entity is set and the POST is sent with an empty
					// body.
					entity = new UrlEncodedFormEntity(postData, "UTF-8");
					mPost.setEntity(entity);
				}
				catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
		 try
		   { 
			 // 获得反馈 InputStream
			  InputStream is;
			  // The reply is read line by line with line breaks dropped, then parsed as one JSON
			  // object.
			  HttpResponse response=mHttpClient.execute(mPost);
				try
				{
					is = response.getEntity().getContent();
					 StringBuffer out = new StringBuffer();  
			    	 BufferedReader br = new BufferedReader(new InputStreamReader(is));
			         String read;  
			        
			         while ((read = br.readLine())!= null) 
			         {  
			        	 out.append(read);
			         }  
			         System.out.println("uploadInfo="+out.toString());
			  	      try
					  {
			    	     JSONObject jsonobject=new JSONObject(out.toString());
			    	     // status changes from "" only when the reply parses and has a "status"
			    	     // key; any other failure leaves "" as the result.
			    	     status=jsonobject.getString("status");	
					  } catch (JSONException e)
					  {
						e.printStackTrace();
					  } 
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				} 
		   }
		   catch (ClientProtocolException e)
		    { 
		      e.printStackTrace();
		    }
		   catch (IOException e)
		    { 
		      e.printStackTrace();
		    }
		 }
		 return status;
	  }
}
