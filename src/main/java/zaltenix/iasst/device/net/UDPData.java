/*
 * Parses a received datagram: byte 1 becomes Code, and the bytes from index 2 on become the text
 * in Data, which is gunzipped first when isGZip is set and Code is not 4; byte 0 is never read.
 */
package zaltenix.iasst.device.net;

import android.util.Log;

public class UDPData
{
	public String Data;
	public int Code;
	
	public void GetData(byte[] datas,boolean isGZip)
	{
		// Input with fewer than two bytes yields Code 0 and an empty Data.
		if(datas==null || datas.length<2)
		{
			Code=0;
			Data="";
			return;
		}
		
		// The buffer is at least 4096 bytes, and the zero padding it leaves is removed by trim(),
		// which strips characters up to and including space.
		byte[] data=new byte[Math.max(4096, datas.length-2)];
		
		System.arraycopy(datas, 2, data, 0, datas.length-2);
		
		// Code is taken from a signed byte, so values above 127 come out negative.
		Code=datas[1];
		
		if(Code==4)
		{
			Data=new String(data).trim();
			Log.i(" UDPData Code = 4", "data:" + Data);
		}
		else
		{
			if(isGZip)
			{
				data=UDP.unGZip(data);
				Data=new String(data).trim();
			}
			else
				Data=new String(data).trim();
		}
	}
}
