// Stand-in for the Baidu map SDK's MapView (the SDK can't be had): a plain View holding its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View
{
	BaiduMap map = new BaiduMap();

	public MapView(Context context)
	{
		super(context);
	}

	public BaiduMap getMap() { return map; }
}
