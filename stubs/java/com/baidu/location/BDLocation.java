// Stand-in for the Baidu location SDK's BDLocation (the SDK can't be had): a position as LocationClient found it.
package com.baidu.location;

public class BDLocation
{
	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeOffLineLocationFail = 67;
	public static final int TypeOffLineLocationNetworkFail = 68;
	public static final int TypeNetWorkLocation = 161;

	int locType;
	double latitude, longitude;
	String addrStr, networkLocationType;

	public int getLocType() { return locType; }
	public String getNetworkLocationType() { return networkLocationType; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getAddrStr() { return addrStr; }
}
