/*
 * Static HTTP helpers that report response text through BaseRunnable callbacks by setting data and
 * then calling run(). Get and Post use an AsyncHttpClient with a TextHttpResponseHandler. GetOld
 * runs a blocking DefaultHttpClient request on a new thread. Post turns a "k=v&k2=v2" string into
 * form parameters. The async error callbacks receive the response body, or the literal
 * two-character string "''" when there is none.
 */
package zaltenix.iasst.device.net;

import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import zaltenix.iasst.device.BaseRunnable;

public class Http {

	/**
	 * Connection timeout in milliseconds (100000 ms = 100 s), applied by GetOld alone.
	 */
	public static int timeout = 100000;
	static public String HostName = "http://192.168.0.109";
	static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Asynchttp进行GET数据获取
	 * 
	 * @param url
	 * @param run
	 * @param errorRun
	 */
	public static void Get(final String url, final BaseRunnable run, final BaseRunnable errorRun) {
		// Each call builds its own client.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new TextHttpResponseHandler() {
			// 没有Looper的线程（后台任务）在线程池中回调
			{ setUsePoolThread(Looper.myLooper() == null); }
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i("http", "error url:" + url + " " + responseString);

				if (responseString != null) {
					Log.i("AsyncHttp", "error len:" + responseString.length() + " get url:" + url);
				}

				if (errorRun != null) {
					// A failure without a body is reported as the literal "''", so errorRun.data
					// is never null here; a null errorRun is skipped silently.
					if (responseString == null) {
						errorRun.data = "''";
					} else {
						errorRun.data = responseString;
					}
					errorRun.run();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String result) {
				Log.i("http", "url:" + url + " result:" + result);
				Log.i("AsyncHttp", "len:" + result.length() + " get url:" + url);

				if (run != null) {
					run.data = result;
					run.run();
				}
			}
		});
	}

	/**
	 * 使用旧的线程方式进行GET数据获取
	 * 
	 * @param url
	 * @param run
	 * @param errorRun
	 */
	public static void GetOld(final String url, final BaseRunnable run,
			final BaseRunnable errorRun) {
		// Each call starts a fresh thread, so run and errorRun execute on that background thread,
		// not the caller's.
		new Thread() {
			@Override
			public void run() {
				Log.i("http", url);
				HttpClient httpClient = null;
				try {
					HttpGet request = new HttpGet(url);
					HttpParams httpParameters = new BasicHttpParams();
					// Only the connection timeout is set here, from timeout.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeout);
					httpClient = new DefaultHttpClient(httpParameters);
					// Asks the server to close the connection after this single response.
					request.setHeader("Connection", "close");
					HttpResponse response = httpClient.execute(request);

					// Only status 200 counts as success; any other status reads and logs the body,
					// then reports a fixed message to errorRun.
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						Log.i("http", "url:" + url + " result:" + result);

						// Unlike Get and Post, this method calls run and errorRun without null
						// checks, so both must be non-null.
						run.data = result;
						run.run();
					} else {
						String result = EntityUtils.toString(response
								.getEntity());
						Log.e("http", "url:" + url + result);
						errorRun.data = "http\ufffd\ufffd\ufffd\ufffd";
						errorRun.run();
					}
				} catch (Exception e) {
					errorRun.data = "\ufffd\u1f7b\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\ufffd";
					errorRun.run();
				} catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
					Log.i("js", "http get OutOfMemoryError " + e.getMessage());
					errorRun.data = "OutOfMemoryError";
					errorRun.run();
				}

				// The connection manager is shut down after success and after each caught failure,
				// and exceptions from the shutdown are swallowed.
				if (httpClient != null) {
					try {
						httpClient.getConnectionManager()
								.shutdown();
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Post数据提交，提交完成后返回网页数据
	 * 
	 * @param url
	 *            提交地址
	 * @param data
	 *            提交的表单数据
	 * @param run
	 *            提交完成后，成功的返回
	 * @param errorRun
	 *            提交完成后，发生错误的返回
	 */
	public static void Post(final String url, String data,
			final BaseRunnable run, final BaseRunnable errorRun) {

		Log.i("js", "Post " + url + " data " + data);

		RequestParams values = new RequestParams();
		// data must be non-null. Empty segments such as those produced by "&&" are skipped. "a=1"
		// gives a→"1", and "c=" splits to ["c"], so c→"". "b=x=y" has three parts, so the "b="
		// prefix is stripped and b→"x=y".
		String[] datas = data.split("&");
		for (int i = 0; i < datas.length; i++) {
			if (datas[i].length() > 0) {
				String[] tempdata = datas[i].split("=");
				String key = tempdata[0];
				String value = "";
				if (tempdata.length > 1) {
					if (tempdata[1].length() > 0)
						value = tempdata[1];
				}
				if (tempdata.length > 2)
					value = datas[i].replace(key + "=", "");
				
				// Only these three escapes are decoded, so "k=a%26b%20c" yields "a&b c"; any other
				// percent sequence is sent unchanged.
				value=value.replace("%3D", "=");
				value=value.replace("%26", "&");
				value=value.replace("%20", " ");
				
				
				
				values.put(key, value);
			}
		}
		// The response handling matches Get, including the "''" placeholder for a missing error
		// body.
		new AsyncHttpClient().post(url, values, new TextHttpResponseHandler() {
			{ setUsePoolThread(Looper.myLooper() == null); }

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i("http", "error post url:" + url + " " + responseString);

				if (responseString != null) {
					Log.i("AsyncHttp", "error len:" + responseString.length() + " post url:" + url);
				}

				if (errorRun != null) {
					if (responseString == null) {
						errorRun.data = "''";
					} else {
						errorRun.data = responseString;
					}
					errorRun.run();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String result) {
				Log.i("http", "url:" + url + " result:" + result);
				Log.i("AsyncHttp", "len:" + result.length() + " post url:" + url);

				if (run != null) {
					run.data = result;
					run.run();
				}
			}
		});
	}
}
