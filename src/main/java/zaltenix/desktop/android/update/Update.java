/*
 * Checks a remote server for a newer app version and offers it to the user. CheckNewVersion runs
 * on its own thread. It first reads the test-user flag from the local settings file, then picks
 * the developer or release version page and fetches it. From the first JSON object it stores the
 * version, download name, path and remark in Config and SystemInfo. When the server's version code
 * exceeds the installed one, doNewVersionUpdate posts a confirm dialog to the UI thread, and the
 * static fields carry the fetched version from the fetch callback to that dialog.
 */
package zaltenix.desktop.android.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.net.Http;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.SystemInfo;

public class Update {
	/**
	 * The context is ignored; every other member is static, so no instance is needed to use this
	 * class.
	 */
	public Update(Context myContext){
		
	}
	/**
	 * Written by the fetch callback and read when the dialog text is built; set to -1 after a
	 * failed parse.
	 */
	static int newVerCode = 0;
	static String newVerName = "";
	static StringBuffer sb = null;
	
	public static void CheckNewVersion() {
		// The settings read and the request run on a new thread, so CheckNewVersion returns at
		// once.
		Thread newThread = new Thread() {
			@Override
			public void run() {
				  // Must run before the URL is chosen, because it sets SystemInfo.IsTestUser,
				  // which picks the Developer or Release page.
				  GetIsTestUser();
				  Config.UPDATE_SERVER = Http.HostName;
                  SystemInfo.UPDATE_SERVER = Config.UPDATE_SERVER;
                  String URL="";
                  URL = Config.UPDATE_SERVER;
	              if(SystemInfo.IsTestUser)
	               	URL += "/update/Android/Developer/Zaltenix.Android.Phone.UpdateVersion.html";
	              else
	               	URL += "/update/Android/Release/Zaltenix.Android.Phone.UpdateVersion.html";
	              Http.GetOld(URL,new BaseRunnable() {
	            	  @Override
	                    public void run() {
	                        String json = data.toString();
	                        // The page wraps the JSON in a bare HTML skeleton; removing exactly
	                        // these two strings leaves the JSON array text.
	                        json=json.replace("<html><head></head><body>","");
	                        json=json.replace("</body></html>","");
	                        if(json !=""){
	                        	try {
	                        		// Only the first element of the array is used, and VerCode
	                        		// arrives as a string that is parsed to an int.
	                        		JSONObject obj = new JSONArray(json).getJSONObject(0);	
	                        		newVerCode = Integer.parseInt(obj.getString("VerCode"));
	                        		newVerName = obj.getString("VerName");
	                        	    Config.UPDATE_APKNAME = obj.getString("ApkName");
	                                Config.UPDATE_SAVENAME = obj.getString("ApkName");
	                                Config.AppDownPath = obj.getString("AppDownPath");
	                                SystemInfo.AppDownPath = Config.AppDownPath;
	                                SystemInfo.UPDATE_SAVENAME = Config.UPDATE_SAVENAME;
	                                SystemInfo.UpdateRemark = obj.getString("Remark");
	                        	}catch (Exception e) {
	                        		// A parse error sets -1, so the comparison below finds no
	                        		// update for any installed code of -1 or more.
	                        		newVerCode = -1;
	                        		newVerName = "";
	                        	}

	                        	
	                            int vercode = Config.getVerCode(Html.activity);
	                            // Example: a server VerCode of "12" against an installed 11 gives
	                            // 12 > 11, so HasUpdate is set and the dialog offered; equal codes
	                            // offer nothing.
	                            if(newVerCode>vercode){
	                            	SystemInfo.HasUpdate = true;
	                            	SystemInfo.UpdateVersionCode = newVerName;
	                            	doNewVersionUpdate();
	                            }
	                        }
	                    }
	                }, new BaseRunnable() {
	                    @Override
	                    public void run() {

	                    }
	                });
			}
		};
		
		newThread.start();

	}
	
	/**
	 * Builds the prompt in the static buffer, then creates the dialog through runOnUiThread,
	 * because Android views must be built on the UI thread and this is reached from the fetch
	 * callback.
	 */
	static void doNewVersionUpdate() {
		int vercode = Config.getVerCode(Html.activity);
		String verName = Config.getVerName(Html.activity);
		sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName+vercode);
		sb.append(", 发现新的版本:");
		sb.append(newVerName);
		sb.append(", 是否更新?");
		Html.activity.runOnUiThread(new BaseRunnable() {
            public void run() {
        		Dialog dialog = new AlertDialog.Builder(Html.activity)  
                .setTitle("软件更新") 
                .setMessage(sb.toString())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {
                    	try {
                            // The install step lives in the other class named Update; any
                            // exception it throws is only logged.
                            zaltenix.iasst.dynamic.Update.updateAction();
                    	}catch (Exception e) {
                    		Log.i("js", "##update click error: "+e.getMessage());
						}

                    }  
                })  
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {  
                    // Declining does nothing beyond closing the dialog.
                    @Override  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    }  
                }).create();// 创建  创建之后要调用show（）方法才能显示一个dialog  
        		dialog.show();         				
            }
         });
	}
	
	/**
	 * Hands the path from Config.GetFilesPath() to the system with the APK MIME type, so a package
	 * installer can open it; failures, such as no activity matching the intent, are only logged.
	 */
	public static void update() {
		Log.i("js", "##update");
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);  
	       	 intent.setDataAndType(Uri.fromFile(new File(Config.GetFilesPath())), "application/vnd.android.package-archive");  
	       	 Html.activity.startActivity(intent);			
		}catch (Exception e) {
			Log.i("js", "##update error: "+e.getMessage());
		}

	}
	
	/**
	 * Sets SystemInfo.IsTestUser from the settings file. When the file is absent it is created
	 * with a flag of 0, and the flag keeps its current value for this run.
	 */
	private static void GetIsTestUser(){
		File file = new File(Config.GetAppSettingFilePath());
   	 	if(!file.exists()){
   	 		try {
               file.createNewFile();
           } catch (IOException e) {
               e.printStackTrace();
           }
   	 		WriteDefultSetting();
   	}else{
   		StringBuffer buffer = new StringBuffer();
   		int ch;
           try {
               FileInputStream fis = new FileInputStream(Config.GetAppSettingFilePath());
               // Decoded as GB2312; the default content written below is plain ASCII, which
               // decodes the same way.
               InputStreamReader isr = new InputStreamReader(fis,"GB2312");
               Reader in = new BufferedReader(isr);
               while ((ch = in.read()) > -1) {
                   buffer.append((char) ch);
               }
               in.close();
               String JsonString = buffer.toString();
               try {
               	int IsTestUserNo = Integer.parseInt(new JSONArray(JsonString).getJSONObject(0).getString("IsTestUser"));
               	// Any nonzero number, such as "2", counts as a test user; an IOException while
               	// reading is swallowed and leaves the flag unchanged.
               	SystemInfo.IsTestUser = (IsTestUserNo==0)?false:true;
               } catch (JSONException e) {
               	e.printStackTrace();
               }
           } catch (IOException e) {

           }
   		
   	}
	}
	
	private static void WriteDefultSetting(){
		// Marks the user as not a test user; the quoted "0" matches the string that GetIsTestUser
		// reads back with getString.
		String json = "[{\"IsTestUser\":\"0\"}]";
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(Config.GetAppSettingFilePath());
			byte[] bytes = json.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
	}
}
