// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (the SDK can't be had): makes a MapStatusUpdate.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory
{
	public static MapStatusUpdate zoomTo(float zoom)
	{
		MapStatusUpdate update = new MapStatusUpdate();
		update.zoom = zoom;
		return update;
	}
}
