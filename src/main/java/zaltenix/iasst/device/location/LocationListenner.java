/*
 * Receives Baidu location results asynchronously and hands them to the static
 * Loaction.locationListenner through RunJs(longitude, latitude, address) as strings. GPS and
 * network fixes include the address; the three offline types pass a null address; any other type
 * passes three nulls. Every branch that handles a non-null location calls Loaction.Stop() before
 * invoking the callback, while the null-location path calls the callback without stopping.
 */
package zaltenix.iasst.device.location;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

//实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取定位结果  
public class LocationListenner implements BDLocationListener {
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// With no registered listener the result is only logged and dropped, and Loaction.Stop()
		// is not called.
		if(Loaction.locationListenner==null)
			Log.i("js", "locationListenner is null");
		else if(location == null){
			Log.i("js", "location is null");
			// A null location reaches the callback as three nulls without calling Loaction.Stop().
			Loaction.locationListenner.RunJs(null,null,null);
		}
		else{  
			double latitude; // 获取纬度信息
			double longitude; // 获取经度信息
	        int LocType = location.getLocType();
	        location.getNetworkLocationType();
			String Address;
            if (LocType == BDLocation.TypeGpsLocation) {
            	Log.i("js", "GPS\ufffd\ufffd\u03bb\ufffd\ufffd\ufffd");
        		latitude = location.getLatitude();
    			longitude = location.getLongitude();
    			Address=location.getAddrStr();
    			Loaction.Stop();
    			// Longitude comes first in the callback; for example, latitude 39.9 and longitude
    			// 116.4 become RunJs("116.4", "39.9", address).
    			Loaction.locationListenner.RunJs(Double.toString(longitude), Double.toString(latitude), Address);
            } else if (LocType == BDLocation.TypeNetWorkLocation) {
            	Log.i("js", "\ufffd\ufffd\ufffd\u7da8\u03bb\ufffd\ufffd\ufffd");
    			latitude = location.getLatitude();
    			longitude = location.getLongitude();
    			Address=location.getAddrStr();
    			
    			Loaction.Stop();
    			Log.i("js", "#Loaction.locationListenner.RunJs");
    			Loaction.locationListenner.RunJs(Double.toString(longitude), Double.toString(latitude), Address);
            } else if (LocType == BDLocation.TypeOffLineLocation) {
    			latitude = location.getLatitude();
    			longitude = location.getLongitude();
            	Log.i("js", "\ufffd\ufffd\ufffd\u07f6\ufffd\u03bb\ufffd\ufffd\ufffd " + longitude+" "+latitude);
    			Loaction.Stop();
    			Loaction.locationListenner.RunJs(Double.toString(longitude), Double.toString(latitude), null);
            }else if (LocType == BDLocation.TypeOffLineLocationFail) {
    			latitude = location.getLatitude();
    			longitude = location.getLongitude();
            	Log.i("js", "TypeOffLineLocationFail " + longitude+" "+latitude);
    			Loaction.Stop();
    			Loaction.locationListenner.RunJs(Double.toString(longitude), Double.toString(latitude), null);
            }else if (LocType == BDLocation.TypeOffLineLocationNetworkFail) {
    			latitude = location.getLatitude();
    			longitude = location.getLongitude();
            	Log.i("js", "TypeOffLineLocationNetworkFail " +  longitude+" "+latitude);
    			Loaction.Stop();
    			Loaction.locationListenner.RunJs(Double.toString(longitude), Double.toString(latitude), null);
            }else{
            	// 服务端、网络或条件错误：停止定位，回调空值
    			Loaction.Stop();
    			Loaction.locationListenner.RunJs(null,null,null);
            }
        }
	}
}
