/*
 * Wraps one static Baidu LocationClient: Init creates the client and registers a listener,
 * GetLocation applies options and starts it, and Stop unregisters and discards both. All state
 * lives in static fields, so Init must run before GetLocation, which does nothing while the client
 * is null. After Stop, Init is needed again before locating.
 */
package zaltenix.iasst.device.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import zaltenix.iasst.device.interfaces.ILocationListenner;

public class Loaction {
	public static Context context=null;
    public static LocationClient mLocationClient = null;
    private static LocationListenner myLocationListenner =null;
    public static ILocationListenner locationListenner=null;
    public static String TAG = "MainActivity";
    public static final String MapKey="YOUR_BAIDU_MAP_KEY";
    
	public static void Init(Context Context, ILocationListenner locationlistenner) {
		// 声明LocationClient类
		context=Context;
		locationListenner=locationlistenner;
		mLocationClient = new LocationClient(context);
		myLocationListenner = new LocationListenner();
		// 注册监听函数
		mLocationClient.registerLocationListener( myLocationListenner );
	}
	
	public static void GetLocation(){
		if(mLocationClient!=null){
			// Options are set again on every call, right before start.
			setLocationOption( mLocationClient );
			mLocationClient.start();
		}
	}
	
	public static void setLocationOption( LocationClient mLocationClient ){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps( true );// 打开gps
		option.setCoorType( Constants.bd09ll );// 设置坐标类型
		option.setScanSpan( Constants.ScanLocationTime );
		option.disableCache( true );
		option.setTimeOut( Constants.Tiemout );
		option.setIsNeedAddress( true );
		option.setIgnoreKillProcess( false );
		mLocationClient.setLocOption( option );
	}
	
	public static void Stop()
	{
		Log.i("js", "Location Stop");
		if( mLocationClient != null ){
			if( myLocationListenner != null ){
				mLocationClient.unRegisterLocationListener( myLocationListenner );
				// Nulling both fields means a second Stop skips all of this.
				myLocationListenner = null;
			}
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
}
