/*
 * Reports connectivity changes to script in every page through Html.AllRunJS. When GetNetworkType
 * finds mobile or wifi, an HTTP GET to Http.HostName confirms reachability: success posts the type
 * and starts TCP background work, failure posts 0. With no connection 0 is posted at once; nothing
 * runs while SystemInfo.context is null.
 */
package zaltenix.desktop.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import zaltenix.iasst.dynamic.SystemInfo;

public class ZaltenixNetworkReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, Intent intent)
    {
    	if (intent == null) {
    		return;
		}
    	
    	Log.i("js", "network onReceive, action = " + intent.getAction());
    	
    	if (SystemInfo.context == null) {
    	  return;
		}
    	
        // Final so the success callback below can capture it.
        final int type = GetNetworkType(context);
        if (type > 0){
        	zaltenix.iasst.device.net.Http.Get(zaltenix.iasst.device.net.Http.HostName, new zaltenix.iasst.device.BaseRunnable(){public void run(){
        		Log.i("js", "network onReceive http get callback");
        		zaltenix.iasst.dynamic.Html.AllRunJS("iAsst.Event.NetworkChanged(" + type + ");");
        		
        		// Background TCP starts only after the GET succeeds, never on the error path.
        		zaltenix.iasst.dynamic.net.TCP.BeginBackground();
        	}}, new zaltenix.iasst.device.BaseRunnable(){public void run(){
        		Log.i("js", "network onReceive http get errorcallback");
        		zaltenix.iasst.dynamic.Html.AllRunJS("iAsst.Event.NetworkChanged(0);");
        	}});
		}else {
			Log.i("js", "network onReceive type is 0");
			zaltenix.iasst.dynamic.Html.AllRunJS("iAsst.Event.NetworkChanged(0);");
		}
    }
    
    /**
     * Mobile is checked first, so with both mobile and wifi connected the result is 1; 2 means
     * only wifi is connected, 0 neither.
     */
    public static int GetNetworkType(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED)
            return 1;
        else if (wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED)
            return 2;

        return 0;
    }
}
