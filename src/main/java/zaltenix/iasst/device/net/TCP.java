/*
 * Implements the client side of a length-prefixed TCP protocol. Each framed request and reply is a
 * 4-byte big-endian length counting the rest of the frame, then a 4-byte length of a text part,
 * the text, and optionally raw file bytes. SendData, SendFileData and SendImage each open a fresh
 * connection to the static HostName/HostPort on a BaseThread. They write one or more frames, parse
 * the reply text into the success BaseRunnable's data field and run it, or run the error
 * BaseRunnable on failure. ReceiveData instead blocks its caller and keeps delivering reply frames
 * until the peer closes or isReceiveData is cleared. SendFileData splits large uploads and
 * downloads into chunks, chains each request to the previous reply, and reports progress through
 * the static mHandler, so all callers share one host, flag set and handler.
 */
package zaltenix.iasst.device.net;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.BaseThread;
import zaltenix.iasst.device.FileUtils;
import zaltenix.iasst.device.MD5;

public class TCP{
	// TCP连接信息
	public static String HostName = "192.168.0.109";  
	/**
	 * Together with HostName, this is the endpoint used by ReceiveData, the no-argument Connect,
	 * ReConnect and every SendData, SendFileData and SendImage call, so changing it redirects all
	 * later connections.
	 */
	public static int HostPort = 5019;
	/**
	 * Set by the first ReceiveData overload and by the no-argument Connect, where a ReConnect
	 * result replaces it.
	 */
	public static Socket socket;
	/**
	 * Assigned by Connect(ip, port); SendData(data, run, errorrun) creates it only if it is still
	 * null.
	 */
	public static Socket socket1;
	/**
	 * ReceiveData sets this true on entry. Clearing it ends the receive loop only after the next
	 * frame or end of stream arrives, because the check follows the blocking read.
	 */
	public static boolean isReceiveData = true;
	/**写数据的最大字节数*/ 
	public static int WriteMaxSize = 61440;
	/**读数据的最大字节数*/ 
	public static int ReadMaxSize = 262144;
	public static HashMap<Integer, String> waitList = new HashMap<Integer, String>();
	/**
	 * Gets SendFileData progress only for multi-chunk transfers: what 0 with arg1 as percent done
	 * after each non-final chunk, and what 1 after the last.
	 */
	public static Handler mHandler;

	/**
	 * Stores sk in the shared socket field before delegating, so the socket in use stays reachable
	 * through that field while the loop blocks.
	 */
	public static void ReceiveData(String data, final BaseRunnable run, final BaseRunnable errorrun, Socket sk){
		socket=sk;
		ReceiveData(data,socket,run,errorrun);
	}

	/**
	 * Runs on the calling thread and blocks. It connects sk with a 10 s timeout, so sk must not
	 * already be connected. It sends data as one frame, then keeps reading reply frames, putting
	 * each text into run.data and running run. errorrun runs from finally on every exception path
	 * except a SocketException on a socket already closed on this side.
	 */
	public static void ReceiveData(final String data, final Socket sk,final BaseRunnable run, BaseRunnable errorrun){
		Log.i("js","begin ReceiveData"); 
		isReceiveData = true;
		  
		try {

			SocketAddress sockaddr = new InetSocketAddress(HostName, HostPort);
			sk.connect(sockaddr, 10000);

			// Encodes with the platform default charset, unlike SendFileData and SendImage, which
			// use UTF-8.
			byte[] databytes = data.getBytes();

			DataInputStream in = new DataInputStream(sk.getInputStream());
			OutputStream out = sk.getOutputStream();

			// Example: for a 5-byte text, byte1 is 9 (the inner length field plus the text) and
			// byte2 is 5, so 13 bytes go out.
			byte[] byte1 = intToByteArray(databytes.length + 4);
			byte[] byte2 = intToByteArray(databytes.length);

			ByteBuffer bb = ByteBuffer.allocate(8 + databytes.length);
			bb.put(byte1);
			bb.put(byte2);
			bb.put(databytes);
			byte[] mybytearray = new byte[8 + databytes.length];

			byte[] sendbytes = bb.array();
			out.write(sendbytes);
 

			while (true){
				String result=""; 
				byte[] receivebytes = new byte[4];
				// 接收服务器发回的字节数据信息
				// 存储在字节数组receivebytes中
				int len = in.read(receivebytes);
				// read returns 1 to 4 bytes or -1. ReadFrame completes a partial header and reads
				// the body, whose own first 4 bytes give the text length; any bytes after the text
				// are ignored here.
				if(len>=0){
					Log.i("js","tcp receive data "+len+" "+sk.getLocalPort());
					receivebytes = ReadFrame(in, receivebytes, len);
					byte[] len1 = getBytes(receivebytes,0,4);
					int length1=byteArrayToInt(len1);
					result = new String(getBytes(receivebytes,4,length1));
					Log.i("js","result: "+result+" "+sk.hashCode());
				}
				// The stop check comes after the read, so a frame that arrives while the flag is
				// clear is read but never passed to run. Clearing errorrun keeps the finally block
				// from reporting a normal end as an error.
				if(len==-1 || !isReceiveData){
					Log.i("js","tcp disconnect");  
					// 正常断开时不回调 errorrun
					errorrun = null;
					sk.close();  
					break;
				}
				run.data = result;
				run.run();
			}
		} catch (ConnectException e) {
			e.printStackTrace();
			Log.e("js","receive data ConnectException "+data+" "+e.getMessage());
		}catch (SocketException e) {
			e.printStackTrace();
			Log.e("js","receive data SocketException "+data+" "+e.getMessage());
			// 本端关闭连接时不回调 errorrun
			if(sk.isClosed())
				errorrun = null;
		}catch (SocketTimeoutException e) {
			// Covers the 10 s connect timeout. The thread sleeps 60 s before finally runs
			// errorrun, so the error callback arrives about a minute late.
			e.printStackTrace();
			Log.e("js","receive data SocketTimeoutException "+data+" "+e.getMessage());
			try {
				// 暂停60s
				Thread.sleep(60000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}catch (OutOfMemoryError e) {
			// Requests a collection after a frame allocation fails; errorrun still runs.
			System.gc();
			e.printStackTrace();
			Log.i("js", "receive data OutOfMemoryError "+e.getMessage());  
		}catch (IOException e) {
			e.printStackTrace();
			Log.e("js","receive data error111 "+e.getMessage());
		}catch (ArrayIndexOutOfBoundsException ex) {
			// Raised by getBytes when the inner text length exceeds the frame that was read.
			ex.printStackTrace();
			Log.e("js","receive data error222 "+ex.getMessage());
		}catch (Exception ex) {
			ex.printStackTrace();
			Log.e("js","receive data error333 "+ex.getMessage());
		}finally{
			Log.e("js","try finally "+data);
			if(errorrun!=null){
				errorrun.run();
			}
		}
	}

	/**
	 * Opens a separate connection to the given address rather than HostName. It uses socket1, a 3
	 * s timeout and a worker thread. port must parse as an int.
	 */
	public static void Connect(final String ip,final String port,final BaseRunnable run, final BaseRunnable errorrun){
		Log.v("TCP","getdata:begin");
		BaseThread thread = new BaseThread() {  
            @Override  
            public void run(){
            	 socket1 = new Socket();
                 SocketAddress sockaddr = new InetSocketAddress(ip, Integer.parseInt(port));
     			 try {
     				socket1.connect(sockaddr, 3000);
     				// run fires as soon as the connection exists, before any data is read, so it
     				// signals connection only.
     				run.run();
     				InputStream inputStream = socket1.getInputStream();
     				DataInputStream input = new DataInputStream(inputStream);
     				
	    			byte[] buffer = new byte[10000];
	    			int length ;
	        		// Reads chunks of up to 10000 bytes, decodes each as GB2312 and only logs it.
	        		// End of stream ends the thread without a callback; an IOException from
	        		// connect or read runs errorrun.
	        		while ( ( length = input.read( buffer ) ) != -1 ) {  
	        			String Msg = new String(buffer,0,length,"gb2312");  
	        			Log.v("TCP","getdata:"+Msg);
	        		}  
	       			} catch (IOException e) {
		       			Log.v("TCP","getdataerr:"+e.getMessage());
		       			errorrun.run();
     			  }
                   	
 				}
            }; 
		thread.start();
	}

	/**
	 * Connects the shared socket to HostName:HostPort on a worker thread with a 3 s timeout. On
	 * failure, ReConnect makes up to 3 fresh attempts and its result replaces socket. isConnected
	 * then picks run or errorrun.
	 */
	public static void Connect(final BaseRunnable run, final BaseRunnable errorrun){
		Log.i("TCP","connect:"+HostName+" "+HostPort);
		BaseThread thread = new BaseThread() {  
            @Override  
            public void run(){  
            	   
			try {
				socket = new Socket();
				SocketAddress sockaddr = new InetSocketAddress(HostName, HostPort);
				socket.connect(sockaddr, 3000);
				if(socket.isConnected()){
					run.run();
				}else{
					Log.i("js",  "connect error " );
					socket=ReConnect(3,socket);
					if(socket.isConnected()){
						run.run();
					}else{
						errorrun.run();
					}
				}
			} catch (UnknownHostException e) {
				socket=ReConnect(3,socket);
				if(socket.isConnected()){
					run.run();
				}else{
					errorrun.run();
				}
				Log.i("js",  "connect error 111 "+e.getMessage());
			}catch (IOException e) {
				socket=ReConnect(3,socket);
				if(socket.isConnected()){
					run.run();
				}else{
					errorrun.run();
				}
				Log.i("js",  "connect error 222 "+e.getMessage());
			}
		}
		};
		thread.start();
	}

	/**
	 * Makes sure socket is non-null, then delegates with no file path and no error callback, so a
	 * failure is only logged.
	 */
	public static void SendData(final String data, final BaseRunnable run){
		if(socket==null){
			socket = new Socket();
		}
		SendData(data, "", run, null, new Socket());
	}

	/**
	 * Creates socket1 if it is still null, then delegates with no file path.
	 */
	public static void SendData(final String data, final BaseRunnable run, final BaseRunnable errorrun){
		if(socket1==null){
			socket1 = new Socket();
		}
		SendData(data,"", run, errorrun,socket1);
	}

	public static void SendData(final String data, final String path, final BaseRunnable run, final BaseRunnable errorrun){
		SendData(data,path, run, errorrun,socket);
	}
	
	/**
	 * Makes up to num attempts, each with a fresh Socket and a 3 s timeout, and stops at the first
	 * success. It returns the last socket tried, connected or not, and returns sk unchanged when
	 * num is 0 or less. Example: num 3 with all attempts timing out takes about 9 s and returns an
	 * unconnected socket, so callers fall through to errorrun.
	 */
	public static Socket ReConnect(int num,Socket sk){
		while(num>0){
			SocketAddress sockaddr = new InetSocketAddress(HostName, HostPort);
			try {
				Log.i("js", "try connect "+num);
				sk = new Socket();
				sk.connect(sockaddr, 3000);
				if(sk.isConnected()){
					break;
			    }
			} catch (IOException e) {
				e.printStackTrace();
			} 
			num=num-1;
		}
		return sk;
	}
	
	public static void SendData(final String data, final BaseRunnable run, final BaseRunnable errorrun,final Socket sk){
		SendData(data,"",run,errorrun,sk);
	}

	/**
	 * On a worker thread, opens its own connection to HostName:HostPort with a 3 s timeout. It
	 * sends one frame holding data and, optionally, the file at path, reads one reply frame,
	 * passes its text to run and closes. A non-null errorrun runs on IOException (including
	 * connect failure and early end of stream), on a malformed reply and on out-of-memory.
	 */
	public static void SendData(final String data, final String path, final BaseRunnable run, final BaseRunnable errorrun,final Socket sendSocket){ 
		Log.i("TCP","data:"+data);
		BaseThread thread = new BaseThread() {  
            @Override  
            public void run(){
        		try{ 
        			SocketAddress sockaddr = new InetSocketAddress(HostName, HostPort);
        			Socket sk = new Socket();
        			sk.connect(sockaddr, 3000);

        			byte[] databytes = data.getBytes();

        			DataInputStream in = new DataInputStream(sk.getInputStream());
        			OutputStream out = sk.getOutputStream();
 
        			byte[] byte1 = intToByteArray(databytes.length + 4);
        			byte[] byte2 = intToByteArray(databytes.length);
        			
        			int leng = 8 + databytes.length;

					byte[] filebytes = null;
					// When the file exists, its bytes follow the text and the outer length grows
					// to cover them. Example: 10 text bytes and a 100-byte file give leng 118,
					// byte1 114 and byte2 10.
					if (path != ""){
						File file = new File(path);
						if(file.exists()){
							filebytes = FileUtils.getBytesFromFile(file);
							// ISO-8859-1 maps each of the 256 byte values to one char and back, so
							// this round trip yields the same bytes.
							filebytes = new String(filebytes, "ISO8859-1").getBytes("ISO8859-1");
							leng = leng + filebytes.length;
							byte1 = intToByteArray(leng - 4);
							Log.i("js","file size:"+filebytes.length);
						}
					}

        			// The buffer is sized exactly to leng and filled completely, so array()
        			// returns the whole frame.
        			ByteBuffer bb = ByteBuffer.allocate(leng);
        			bb.put(byte1);
        			bb.put(byte2);
        			bb.put(databytes);
					if(filebytes!=null){
						bb.put(filebytes);
					}
        			byte[] mybytearray = new byte[leng];

        			byte[] sendbytes = bb.array();

        			out.write(sendbytes);

        			byte[] receivebytes = new byte[4];
        			// 接收服务器发回的字节数据信息
        			// 存储在字节数组receivebytes中

        			int len = in.read(receivebytes);
        			String result = "";
        			// Same header completion and text extraction as in ReceiveData.
        			if(len>=0){
        				receivebytes = ReadFrame(in, receivebytes, len);

        				byte[] len1 = getBytes(receivebytes,0,4);
        				int length1=byteArrayToInt(len1);

        				result = new String(getBytes(receivebytes,4,length1));
						Log.i("js","result: "+result);
        			}
            		
        			// If the peer closes before sending any reply byte, neither run nor errorrun
        			// runs; the socket is just closed.
        			if (len != -1) {
            			if(run!=null){
            				run.data = result;run.run();
            			}
        			}
        			
        			sk.close();
        			
            	}catch (IOException e) {
					e.printStackTrace();
					Log.i("js", "send data error "+e.getMessage());
					if(errorrun!=null){
						errorrun.run(); 
					}
				}catch (ArrayIndexOutOfBoundsException ex) {
					ex.printStackTrace();
					Log.i("js", "send data error "+ex.getMessage());
					if(errorrun!=null){
						errorrun.run(); 
					}
				}catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
					Log.i("js", "send data error "+e.getMessage()); 
					if(errorrun!=null){
						errorrun.run(); 
					}
				}
            }
        };
          
        thread.start();
	}
	
	
	/**
	 * Sends with no file and no save path. A download described by Start and Length larger than
	 * ReadMaxSize is still fetched in chunks but not written to disk.
	 */
	public static void SendFileData(final String data,final BaseRunnable run, final BaseRunnable errorrun){
		SendFileData(data, "", "", "",run,errorrun);
	}
	
	/**
	 * Upload form: path names the file to send in chunks, and nothing is saved.
	 */
	public static void SendFileData(final String data,final String path,final BaseRunnable run, final BaseRunnable errorrun){
		SendFileData(data, path, "", "",run,errorrun);
	}
	
	//发送文件数据
	public static void SendFileData(final String data,final String path,final String savePath,final String fileName,final BaseRunnable run, final BaseRunnable errorrun){ 
		Log.i("TCP","#data:"+data); 
		Log.i("TCP","#path:"+path);
		// The whole exchange runs on one worker thread over one connection. Each chunk is a
		// request frame followed by a full reply frame, and the next request is built only after
		// the previous reply is parsed.
		BaseThread thread = new BaseThread() {  
            @Override  
            public void run(){ 
        		try{
        			SocketAddress sockaddr = new InetSocketAddress(HostName, HostPort); 
         			Socket sk = new Socket();
        			sk.connect(sockaddr, 3000);
        			if(sk.isConnected()){
        			InputStream in = sk.getInputStream();
        			OutputStream out = sk.getOutputStream();
        			JSONObject json = null;
        			JSONObject jsondata = null;
        			String newdata = data;
        			int m = 0;
        			int re = 1;
        			byte[] filebytes = null;
        			byte[] mybytearray = null;
        			String transac = null;
        			String newTransaction = null;
        			byte[] result1 = new byte[2000000];
        			String re1 = null;
        			int FileSize = 0;
        			try {
        				// Expects data to be JSON whose "data" object holds Start and Length as
        				// strings. If parsing fails, FileSize stays 0 and transac may be null, so
        				// no download chunking happens and mybytearray is empty.
        				json = new JSONObject(data);
        				jsondata = json.getJSONObject("data");
        				transac = jsondata.getString("Start");
        				FileSize = Integer.parseInt(jsondata.getString("Length"));
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        			
        			// Collects downloaded file bytes at their offsets; a reply carrying more bytes
        			// than FileSize allows raises ArrayIndexOutOfBoundsException and runs
        			// errorrun.
        			mybytearray = new byte[FileSize];
        			if (path != ""){
        				File file = new File(path);
        				if(file.exists()){
		        			filebytes = FileUtils.getBytesFromFile(file);
		        			// Chunk count for upload. Example: a 150000-byte file gives
		        			// 150000/61440 = 2 with remainder 27120, so re is 3 and the chunks are
		        			// 61440, 61440 and 27120 bytes.
		        			re = filebytes.length/WriteMaxSize;
		        			m = filebytes.length%WriteMaxSize;
		        			if(m!=0){
		        				re+=1;
		        			}
        				}
        			} else if(transac != null && FileSize > ReadMaxSize){
    					// Chunk count for download. Example: FileSize 600000 gives 2 with
    					// remainder 75712, so re is 3.
    					re = FileSize/ReadMaxSize;
	        			m = FileSize%ReadMaxSize;
	        			if(m!=0){
	        				re+=1;
	        			}
        			}
        			for(int j = 0;j<re;j++){
        				byte[] sendbytes = null;
	        			int leng = 0;
        				if (filebytes != null){
	        				int writesize = WriteMaxSize;
	        				// Only the last chunk shrinks to the remainder m; when m is 0, every
	        				// chunk is full size.
	        				if (m!=0 && j==re-1){
	        					writesize=m;
	        				}
	        		
	        				byte[] sendbytes1 = new byte[writesize];
		        			for(int i = 0;i<writesize;i++){
		    					// Chunk j starts at WriteMaxSize*j in the file.
		    					sendbytes1[i] = filebytes[WriteMaxSize*j+i];
		    				}
		        			sendbytes = sendbytes1;
		        			leng = sendbytes.length;
		        			// Each upload chunk carries the MD5 of its own bytes in the "MD5"
		        			// field, overwriting the previous chunk's value in the shared
		        			// jsondata.
		        			String check=MD5.getMD5String(sendbytes);
	        				try {
								jsondata.put("MD5", check);
							} catch (JSONException e) {
								e.printStackTrace();
							}
	        				// From the second chunk on, Stamp is the "data" string of the previous
	        				// reply, which is why chunks must go strictly in order.
	        				if(j>0){
	        					try {
		        					jsondata.put("Stamp", newTransaction);
		        				} catch (JSONException e) {
		        					e.printStackTrace();
		        				}
	        				}
	        				
	        				newdata = json.toString();
        				}else{
        					if(transac != null && FileSize > ReadMaxSize){
	        					int writesize = ReadMaxSize;
			        			if (m!=0 && j==re-1){
			        				writesize=m;
			        			}
			        			try {
				        			// Rewrites the request to fetch one slice. Continuing the
				        			// 600000 example, the three requests ask for Start 0, 262144
				        			// and 524288 with Length 262144, 262144 and 75712.
				        			jsondata.put("Start", Integer.toString(ReadMaxSize*j));
									jsondata.put("Length", Integer.toString(writesize));
				        		} catch (JSONException e) {
									e.printStackTrace();
								}
			        			newdata = json.toString();
        					}
        				}
        				
	        			byte[] databytes = (newdata.getBytes("utf-8"));
	        			// leng covers both length fields, the JSON text and the chunk; byte1
	        			// counts everything after itself.
	        			leng = leng + databytes.length + 8;
	        			 
	        			byte[] byte1 = intToByteArray(leng - 4);
	        			byte[] byte2 = intToByteArray(databytes.length);
	        			 
	        			ByteBuffer bb = null;
	        			
	        			bb = ByteBuffer.allocate(leng); 
	        			bb.put(byte1); 
	        			bb.put(byte2);
	        			bb.put(databytes);
	        			if (filebytes != null){
	        				bb.put(sendbytes);
	        			}
	        			
	        			byte[] bs = new byte[leng];
		        			
	        			byte[] sendbytes1 = bb.array();
	        			
	        			out.write(sendbytes1);
	
	        			int totalBytesRcvd = 0; // Total bytes received so far  
        				int bytesRcvd; // Bytes received in last read  
        				 
        				bytesRcvd =  in.read(result1,totalBytesRcvd,result1.length-totalBytesRcvd);
        				totalBytesRcvd += bytesRcvd;
        				// A first read of fewer than 9 bytes counts as failure; that includes -1
        				// at end of stream, which makes the total -1. The method then runs
        				// errorrun, closes and returns without running run.
        				if (totalBytesRcvd <9){
        					Log.i("js","receive data error:"+totalBytesRcvd);
        					errorrun.run();
        					sk.close();
        					return;
        				}
        				byte[] len1 = new byte[4];
        				for(int i = 0;i<4;i++){
        					len1[i] = result1[i];
        				}
        				int length1=byteArrayToInt(len1);
        				// Rejects outer lengths beyond the 2,000,000-byte buffer minus its 4
        				// header bytes, so the fill loop below cannot overrun it.
        				checkLength(length1, result1.length - 4);
        				// Keeps reading into the same buffer until the whole frame (length1 plus
        				// its 4 header bytes) is in; end of stream throws and runs errorrun.
        				while (totalBytesRcvd < length1+4) {
        					bytesRcvd =  in.read(result1,totalBytesRcvd,result1.length-totalBytesRcvd);
        					if (bytesRcvd < 0) {
        						throw new IOException("connection closed");
        					}
        					totalBytesRcvd += bytesRcvd;
        					 
        				} 
        				Log.i("js","#data "+data+" "+result1.length+" "+totalBytesRcvd);
        				len1 = new byte[4];
        				for(int i = 4;i<8;i++){
        					len1[i-4] = result1[i];
        				}
        				int length2=byteArrayToInt(len1);
        				// The text length must fit inside what was actually received after the 8
        				// header bytes.
        				checkLength(length2, totalBytesRcvd - 8);
        				
        				byte[] result = new byte[length2];
        				for(int i = 8;i<(8+length2);i++){
        					result[i-8] = result1[i];
        				}
        				re1 = new String(result);
        				try {
							JSONObject json1 = new JSONObject(re1);
							// Kept as the Stamp for the next upload chunk; if the reply is not
							// JSON with "data", the previous value stays.
							newTransaction = json1.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Bytes after the text are file data for slice j. Example: with j 1 and a
						// 40-byte text, buffer index 48 lands in mybytearray[262144].
						if(totalBytesRcvd-8-length2>0){
		        			for(int i = 8+length2;i<totalBytesRcvd;i++){
		        				mybytearray[ReadMaxSize*j+i-8-length2] = result1[i];
		        			}
						}
						// Example with re 3: percentages 33 and 66 after the first two chunks,
						// then what 1 after the third.
						if(mHandler!=null && re > 1){
							if(j+1 < re){
								mHandler.obtainMessage(0,(j+1)*100/re,0).sendToTarget();
							}else{
								mHandler.obtainMessage(1,0,0).sendToTarget();
							}
						}
        			}
        			// getFile joins savePath and fileName with no separator, so savePath must end
        			// with one to place the file inside that directory.
        			if(savePath != ""){
						getFile(mybytearray,savePath,fileName);
					}
        			// run receives only the final reply's text and runs once after all chunks.
        			run.data = re1;run.run();
					sk.close();
            	}
            	}catch (IOException e) {
					e.printStackTrace();
					Log.i("js", "send data error "+e.getMessage());
					errorrun.run();
				}catch (ArrayIndexOutOfBoundsException ex) {
					ex.printStackTrace();
					Log.i("js", "send data error "+ex.getMessage());
					errorrun.run();
        		}
            }
        };
        
        thread.start();
        
	}
	
	/**
	 * On a worker thread, sends data as UTF-8 plus the image file at path in one frame. It then
	 * reads one reply frame and passes its text to run; errorrun runs for an oversize file, a
	 * short or malformed reply, or an IOException.
	 */
	public static void SendImage(final String data,final String path,final BaseRunnable run, final BaseRunnable errorrun){ 
		 
		BaseThread thread = new BaseThread() {
            @Override  
            public void run() {
        		try{
        			SocketAddress sockaddr = new InetSocketAddress(HostName, HostPort);
         			Socket sk = new Socket();
        			sk.connect(sockaddr, 3000);
        			if(sk.isConnected()){
        			InputStream in = sk.getInputStream();
        			OutputStream out = sk.getOutputStream();
        			byte[] filebytes = null;
        			byte[] result1 = new byte[2000000];
        			String re1 = null;
        			if (path != ""){
        				File file = new File(path);
        				if(file.exists()){
		        			filebytes = FileUtils.getBytesFromFile(file);
		        			// The limit is 1,048,576 bytes and is checked before anything is
		        			// written; a missing file just sends the text alone.
		        			if (filebytes.length > 1024*1024){
		        				Log.i("js","图片文件过大:"+filebytes.length);
		        				errorrun.run();
		        				sk.close();
		        				return;
		        			}
        				}
        			}
        			int leng = 0;
        			if (filebytes != null){
	        				leng = filebytes.length;
        			}
        			byte[] databytes = (data.getBytes("utf-8"));
        			int byte2leng = databytes.length;
        			// Example: a 200-byte text with a 1000-byte image gives an outer length of
        			// 1204 and a frame of 1208 bytes.
        			byte[] byte1 = intToByteArray(leng+byte2leng+8 - 4);
        			byte[] byte2 = intToByteArray(byte2leng);

        			ByteBuffer bb = null;

        			bb = ByteBuffer.allocate(leng+databytes.length+8); 
        			bb.put(byte1); 
        			bb.put(byte2);
        			bb.put(databytes);
        			if (filebytes != null){
        				bb.put(filebytes);
        			}
        			byte[] sendbytes1 = bb.array();
   
        			out.write(sendbytes1);

	        			int totalBytesRcvd = 0; // Total bytes received so far  
        				int bytesRcvd; // Bytes received in last read  
        				 
        				bytesRcvd =  in.read(result1,totalBytesRcvd,result1.length-totalBytesRcvd);
        				totalBytesRcvd += bytesRcvd;

        				// Same rule as SendFileData: fewer than 9 bytes on the first read, or end
        				// of stream, fails without running run.
        				if (totalBytesRcvd <9){
        					Log.i("js","receive data error:"+totalBytesRcvd);
        					errorrun.run();
        					sk.close();
        					return;
        				}
        				byte[] len1 = new byte[4];
        				for(int i = 0;i<4;i++){
        					len1[i] = result1[i];
        				}
        				int length1=byteArrayToInt(len1);
        				checkLength(length1, result1.length - 4);
        				while (totalBytesRcvd < length1+4) {
        					bytesRcvd =  in.read(result1,totalBytesRcvd,result1.length-totalBytesRcvd);
        					if (bytesRcvd < 0) {
        						throw new IOException("connection closed");
        					}
        					totalBytesRcvd += bytesRcvd;
        					 
        				} 
        				len1 = new byte[4];
        				for(int i = 4;i<8;i++){
        					len1[i-4] = result1[i];
        				}
        				int length2=byteArrayToInt(len1);
        				checkLength(length2, totalBytesRcvd - 8);
        				
        				byte[] result = new byte[length2];
        				for(int i = 8;i<(8+length2);i++){
        					result[i-8] = result1[i];
        				}
        				re1 = new String(result);
       
					run.data = re1;
					run.run();
					
					sk.close();
            	}
        		}catch (IOException e) {
        		e.printStackTrace(); 
        		Log.i("js", "send data error "+e.getMessage());
        		errorrun.run();
        		}catch (ArrayIndexOutOfBoundsException ex) {
        		ex.printStackTrace();
        		Log.i("js", "send data error "+ex.getMessage());
        		errorrun.run();
        		}
            }
        };

        thread.start();
	}
	
	/**
	 * Big-endian encoding of all four bytes; for example 300 becomes {0, 0, 1, 44}.
	 */
	public static byte[] intToByteArray(int a){
		return new byte[] {
			(byte) ((a >> 24) & 0xFF),
			(byte) ((a >> 16) & 0xFF),
			(byte) ((a >> 8) & 0xFF),
			(byte) (a & 0xFF)
			};
	
	}

	/**
	 * Reads the first 4 bytes of b as an unsigned big-endian value, adding 256 to each negative
	 * signed byte. Example: {0, 0, 1, 0x80} gives 1*256 + (-128 + 256) = 384. A first byte of 0x80
	 * or more wraps the result to a negative int.
	 */
	public static int byteArrayToInt(byte[] b){
		int a = 0;
		for(int i = 0;i< 4 ;i++){
			a = a * 256;
			a = a+b[i];
			if(b[i]<0){
				a=a+256;
	  		}
		}
		return a;
	}

	// 读满长度字段（已读 len 字节），再读其后的整帧
	static byte[] ReadFrame(DataInputStream in, byte[] head, int len) throws IOException{
		// read may have delivered only part of the header. Example: with len 2, this reads the 2
		// missing bytes into head[2..3]; with len 4, it reads nothing.
		in.readFully(head, len, 4 - len);
		// The returned frame excludes the 4 header bytes. A negative header makes the allocation
		// throw, and readFully throws EOFException if the peer closes early.
		byte[] frame = new byte[byteArrayToInt(head)];
		in.readFully(frame);
		return frame;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException so callers' existing catch for it runs errorrun.
	 */
	private static void checkLength(int length, int limit){
		if(length < 0 || length > limit){
			throw new ArrayIndexOutOfBoundsException("length " + length + " exceeds " + limit);
		}
	}

	public static byte[] getBytes(byte[] b,int star,int leng){
		// Testing b.length - star < leng after star >= 0 avoids computing star + leng, which could
		// overflow; a star beyond b.length fails here too.
		if(star < 0 || leng < 0 || b.length - star < leng){
			Log.i("js"," out of "+b.length+" "+star+" "+leng);
			throw new ArrayIndexOutOfBoundsException("out of " + b.length + " " + star + " " + leng);
		}
		byte[] a = new byte[leng];
		int x = 0;
		for(int i = star;i<star+leng;i++){
			a[x]=b[i];
			x++;
		}
		return a;
	}

    /**
    * 根据byte数组，生成文件
    */
    public static void getFile(byte[] bfile, String filePath,String fileName) {
            // Creates missing directories, then writes bfile as the whole file. Any exception is
            // printed and swallowed, so the caller cannot tell whether the write succeeded.
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {
                    File dir = new File(filePath);
                    if (!dir.exists()) {// 判断文件目录是否存在
                            dir.mkdirs();
                    }
                    File file = new File(filePath + fileName);
                    fos = new FileOutputStream(file);
                    bos = new BufferedOutputStream(fos);
                    bos.write(bfile);
            } catch (Exception e) {
                    e.printStackTrace();
            } finally {
                    // The buffered stream is closed first so its pending bytes are flushed to fos
                    // before fos itself is closed.
                    if (bos != null) {
                            try {
                                    bos.close();
                            } catch (IOException e1) {
                                    e1.printStackTrace();
                            }
                    }
                    if (fos != null) {
                            try {
                                    fos.close();
                            } catch (IOException e1) {
                                    e1.printStackTrace();
                            }
                    }
            }
    }
}
