// Stand-in for the Baidu location SDK's BDLocationListener (the SDK can't be had): receives LocationClient's result.
package com.baidu.location;

public interface BDLocationListener
{
	void onReceiveLocation(BDLocation location);
}
