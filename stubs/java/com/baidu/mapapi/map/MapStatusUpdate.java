// Stand-in for the Baidu map SDK's MapStatusUpdate (the SDK can't be had): keeps the zoom level it is made with.
package com.baidu.mapapi.map;

public class MapStatusUpdate
{
	public float zoom;
}
