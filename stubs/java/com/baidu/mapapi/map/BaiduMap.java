// Stand-in for the Baidu map SDK's BaiduMap (the SDK can't be had): keeps what it is given.
package com.baidu.mapapi.map;

public class BaiduMap
{
	public boolean myLocationEnabled;
	public MyLocationData myLocationData;
	public MyLocationConfiguration myLocationConfiguration;
	public MapStatusUpdate mapStatus;

	public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
	public void setMyLocationData(MyLocationData data) { myLocationData = data; }
	public void setMyLocationConfigeration(MyLocationConfiguration config) { myLocationConfiguration = config; }
	public void animateMapStatus(MapStatusUpdate update) { mapStatus = update; }
}
