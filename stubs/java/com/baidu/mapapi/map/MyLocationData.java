// Stand-in for the Baidu map SDK's MyLocationData (the SDK can't be had): keeps what its Builder is given.
package com.baidu.mapapi.map;

public class MyLocationData
{
	public float accuracy;
	public double latitude, longitude;

	public static class Builder
	{
		MyLocationData data = new MyLocationData();

		public Builder accuracy(float accuracy) { data.accuracy = accuracy; return this; }
		public Builder latitude(double latitude) { data.latitude = latitude; return this; }
		public Builder longitude(double longitude) { data.longitude = longitude; return this; }
		public MyLocationData build() { return data; }
	}
}
