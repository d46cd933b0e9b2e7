/*
 * Full-size layout that lazily builds one Baidu MapView and shows a fixed position on it. Start
 * records the coordinates, enables the location layer in following mode, zooms to level 17 and
 * posts adding the map to the UI thread. Stop only disables that layer. Repeated Start calls reuse
 * the same MapView.
 */
package zaltenix.iasst.device.location;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;

public class ZaltenixMapMainView extends LinearLayout {
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	/**
	 * Static, so every instance shares the last coordinates passed to Start.
	 */
	static double JD=0,WD=0;
	private Context context=null;
	
	public ZaltenixMapMainView(Context cntext){
		super(cntext);
		Init(cntext);
	}
	
	public void Init(Context cntext){
		  this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}

	public void Start(float jd,float wd) {
		Log.i("js", "ZaltenixMapMainView Start jd = "+jd+", wd = "+wd+", childview = "+getChildCount());
		try{
			JD=jd;
			WD=wd;
			
			context=this.getContext();
			if(mMapView==null) {
				Log.i("js", "mMapView is null");
				mMapView = new MapView(context);
			}
			mBaiduMap = mMapView.getMap();
			mBaiduMap.setMyLocationEnabled(true);
			
			// WD becomes latitude and JD longitude: Start(116.4f, 39.9f) plots latitude 39.9,
			// longitude 116.4.
			MyLocationData locData = new MyLocationData.Builder()
				.accuracy(0)
				.latitude(WD)
				.longitude(JD)
			  .build();
		    mBaiduMap.setMyLocationData(locData);
		    MyLocationConfiguration config=new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false, null);
		    mBaiduMap.setMyLocationConfigeration(config);
		    MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.zoomTo(17.0f);  //设置地图缩放级别
		    mBaiduMap.animateMapStatus(mapstatusupdate);
		    
		    //地图显示
			final ZaltenixMapMainView view=this;
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The child check stops a repeated Start from adding the view twice.
					if(view.getChildCount()==0)
						view.addView(mMapView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
			Log.i("js", "Start"+ex.getMessage());
		}
		
	}
	
	public void Stop() {
		Log.i("js", "ZaltenixMapMainView Stop");
		if(mBaiduMap!=null)
			mBaiduMap.setMyLocationEnabled(false);
	}
}
