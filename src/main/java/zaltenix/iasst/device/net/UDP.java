/*
 * Sends one request datagram on a new thread and waits for a single reply, which is parsed into a
 * UDPData and handed to run. Any I/O failure, including the 10-second receive timeout, goes to
 * errorRun instead. Both callbacks run on that background thread.
 */
package zaltenix.iasst.device.net;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.BaseThread;

public class UDP
{
	// UDP连接信息
	public static String HostName = "192.168.1.13";
	public static int HostPort = 5026;

	// 发一个数据报：0，code，数据（isGZip时压缩）；收到回复交给run，超时或出错交给errorRun
	public static void SendData(final int code, final String data, final boolean isGZip, final BaseRunnable run, final BaseRunnable errorRun)
	{
		BaseThread thread = new BaseThread() {
			@Override
			public void run()
			{
				DatagramSocket sk = null;
				try
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bos.write(0);
					bos.write(code);
					// The 0 and the low byte of code are already in bos, so they stay
					// uncompressed; only data goes through GZIP.
					OutputStream out = isGZip ? new GZIPOutputStream(bos) : bos;
					out.write(data.getBytes());
					// Closing the GZIP stream writes its trailer into bos, so it must happen
					// before toByteArray.
					out.close();
					byte[] sendbytes = bos.toByteArray();

					sk = new DatagramSocket();
					sk.setSoTimeout(10000);
					sk.send(new DatagramPacket(sendbytes, sendbytes.length, InetAddress.getByName(HostName), HostPort));
					// 65536 bytes fits any UDP payload; the reply is trimmed to its real length
					// before parsing.
					DatagramPacket reply = new DatagramPacket(new byte[65536], 65536);
					sk.receive(reply);

					UDPData udpData = new UDPData();
					udpData.GetData(Arrays.copyOf(reply.getData(), reply.getLength()), isGZip);
					run.data = udpData;
					run.run();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Log.i("js", "udp send data error " + e.getMessage());
					errorRun.run();
				}
				finally
				{
					if (sk != null)
						sk.close();
				}
			}
		};
		thread.start();
	}

	// 解压；尾部的0填充忽略
	public static byte[] unGZip(byte[] data)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// On a read error, whatever was inflated so far is returned.
		return bos.toByteArray();
	}
}
