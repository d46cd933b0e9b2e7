// Stand-in for the Baidu location SDK's LocationClient (the SDK can't be had). start() hands on to Android's
// LocationManager (last known position of the gps provider, else the network one) and Geocoder (the address) and
// reports to the registered listeners a BDLocation of type 61 (gps) or 161 (network), or null when there is no position.
// Coordinates stay as Android gives them (no bd09ll conversion).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
	Context context;
	LocationClientOption option = new LocationClientOption();
	List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context)
	{
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }
	public void unRegisterLocationListener(BDLocationListener listener) { listeners.remove(listener); }
	public void setLocOption(LocationClientOption option) { this.option = option; }
	public void stop() { }

	public void start()
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gps = option.openGps ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		Location loc = gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		BDLocation bd = null;
		if (loc != null)
		{
			bd = new BDLocation();
			bd.locType = gps != null ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
			bd.networkLocationType = loc.getProvider();
			bd.latitude = loc.getLatitude();
			bd.longitude = loc.getLongitude();
			if (option.needAddress)
			{
				try
				{
					List<Address> list = new Geocoder(context).getFromLocation(bd.latitude, bd.longitude, 1);
					if (list != null && list.size() > 0)
						bd.addrStr = list.get(0).getAddressLine(0);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			listener.onReceiveLocation(bd);
	}
}
