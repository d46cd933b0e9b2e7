/*
 * Sends asynchronous HTTP requests through one shared AsyncHttpClient and turns each outcome into
 * a call on one of the caller's BaseRunnable callbacks. In the JSON variants, a 200 reply is
 * wrapped in a T1HttpDatabaseResult and stored in srun.data before srun runs. Other statuses and
 * failures run erun, except connect and socket timeouts, which run torun when it is given. The
 * text Get puts the raw body string in srun.data and has no timeout callback. Init must run before
 * the requests it should affect.
 */
package zaltenix.iasst.t1.database;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;

public class HttpDatabase {
	//每个请求用自己的上下文（其上为客户端共用的上下文）：httpclient把请求的连接记在上下文中，共用时并发的请求会拿到别的请求已释放的连接
	public static AsyncHttpClient httpClient = new AsyncHttpClient(){
		// The new BasicHttpContext takes the shared context as its parent, so reads still fall
		// back to shared attributes while anything this request writes stays in its own context.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context){
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	/**
	 * Both values are milliseconds, so a connect or a read may wait up to 100 seconds; requests
	 * sent before Init use the client's defaults.
	 */
	public static void Init(){
		httpClient.setTimeout(100000);
		httpClient.setConnectTimeout(100000);
	}
	//日志中隐藏token的值
	private static String Redact(String text){
		if(text==null)
			return null;
		// The group keeps "token=" and [^&]* stops at the next parameter, so "a?token=abc&id=5" is
		// logged as "a?token=***&id=5".
		return text.replaceAll("(token=)[^&]*", "$1***");
	}
	public static void Get(final String url,final BaseRunnable srun, final BaseRunnable erun,final BaseRunnable torun){
		Get(url,null,srun,erun,torun);
	}
	//params的值编码后接在url的查询串后
	public static void Get(final String url,final RequestParams params,final BaseRunnable srun, final BaseRunnable erun,final BaseRunnable torun){
		
		// The params text is joined to the URL before Redact, so a token held in params is masked
		// too.
		Log.i("http",Redact(params==null?url:url+" "+params));
		httpClient.get(url, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Log.i("http",Redact(url));
				Log.i("http",response.toString());
				// onSuccess covers any 2xx status, so a 2xx other than 200 runs erun, and
				// erun.data is left untouched on that path.
				if(statusCode==200){
					if(srun!=null){
						srun.data = new T1HttpDatabaseResult(response);
						srun.run();
					}
				}else{
					if(erun!=null){
						erun.run();
					}
				}
			}
			 @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			 {
				 Log.i("http",Redact(url+" error "+errorResponse));
				 // A timeout runs only torun; with torun null it falls through to erun, so callers
				 // passing null get timeouts reported as ordinary errors.
				 if((throwable instanceof ConnectTimeoutException||throwable instanceof SocketTimeoutException)&&torun!=null){
					torun.run(); 
				 }else{
					 if(erun!=null)
							erun.run(); 
				 }
				
			}
			 @Override
	            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			 {
				 Log.i("http",Redact(url+" error "+responseString));
				 if((throwable instanceof ConnectTimeoutException||throwable instanceof SocketTimeoutException)&&torun!=null){
					torun.run(); 
				 }else{
					 if(erun!=null)
							erun.run(); 
				 }
			}
		});
	}
	
	public static void Post(final String url,final RequestParams values,final BaseRunnable srun, final BaseRunnable erun,final BaseRunnable torun){
		// Unlike Get, values is dereferenced here, so it must not be null.
		Log.i("http",Redact(url+" "+values.toString()));
		httpClient.post(url, values,new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Log.i("http",Redact(url+" "+values.toString()));
				Log.i("http",response.toString());
				if(statusCode==200){
					if(srun!=null){
						srun.data = new T1HttpDatabaseResult(response);
						srun.run();
					}
				}else{
					if(erun!=null){
						erun.run();
					}
				}
			}
			 @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			 {
				 Log.i("http",Redact(url+" error "+errorResponse));
				 if((throwable instanceof ConnectTimeoutException||throwable instanceof SocketTimeoutException)&&torun!=null){
					torun.run(); 
				 }else{
					 if(erun!=null)
							erun.run(); 
				 }
			}
			 @Override
	            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			 {
				 Log.i("http",Redact(url+" error "+responseString));
				 if((throwable instanceof ConnectTimeoutException||throwable instanceof SocketTimeoutException)&&torun!=null){
					torun.run(); 
				 }else{
					 if(erun!=null)
							erun.run(); 
				 }
				}
		});
	}
	
	public static void Get(final String url,final BaseRunnable srun, final BaseRunnable erun){
		Log.i("http",Redact(url));
		httpClient.get(url,new TextHttpResponseHandler(){


			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Failures are not logged and timeouts have no separate callback here, so every
				// failure runs erun.
				if(erun!=null)
					erun.run();
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.i("http",responseString);
				if(statusCode==200){
					if(srun!=null){
						// srun gets the body as a String, not a T1HttpDatabaseResult, so its
						// handler must not cast data.
						srun.data=responseString;
						srun.run();
					}
				}else{
					if(erun!=null){
						erun.run();
					}
				}
			}
		});
	}
}
