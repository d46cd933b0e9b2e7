// Stand-in for the Baidu map SDK's MyLocationConfiguration (the SDK can't be had): keeps what it is given.
package com.baidu.mapapi.map;

public class MyLocationConfiguration
{
	public enum LocationMode { FOLLOWING }

	public LocationMode locationMode;
	public boolean enableDirection;
	public Object customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Object customMarker)
	{
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
