// Stand-in for the Baidu location SDK's LocationClientOption (the SDK can't be had): keeps the options it is given.
package com.baidu.location;

public class LocationClientOption
{
	boolean openGps, needAddress, disableCache, ignoreKillProcess;
	String coorType;
	int scanSpan, timeOut;

	public void setOpenGps(boolean openGps) { this.openGps = openGps; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public void disableCache(boolean disableCache) { this.disableCache = disableCache; }
	public void setTimeOut(int timeOut) { this.timeOut = timeOut; }
	public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
	public void setIgnoreKillProcess(boolean ignoreKillProcess) { this.ignoreKillProcess = ignoreKillProcess; }
}
