package zaltenix.iasst.dynamic;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.dynamic.adapter.LocalDatabase;

/**
 * 所有本地数据存储的的一层
 */
public class LocalData {
	/**
	 * 取当前用户的 UID
	 * @return UID
	 */
	public static String GetCurrentUID(){
		return LocalDatabase.GetItem("users", "currentuid", "");
	}
	/**
	 * 取当前用户的 Persons
	 * @return Persons
	 */
	public static String GetPersons(){
		return LocalDatabase.GetItem(GetCurrentUID(), "Persons", "");
	}
	/**
	 * 获取当前用户的消息提醒设置
	 * @return
	 * [0]sound,[1]vibrate。是否在收到消息时扬声器发出声音提示和是否让手机震动
	 */
	public static boolean[] GetSettingNotification(){
		boolean[] settingNotification ={true,true};
		String item = LocalDatabase.GetItem(GetCurrentUID(), "SettingNotification", "");
		if (item.length() > 0) {
			try {
				JSONObject json = new JSONObject(item);
				settingNotification[0] = json.getInt("sound") == 1;
				settingNotification[1] = json.getInt("vibrate") == 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return settingNotification;
	}
	/**
	 * 取离线任务列表
	 * @return 离线任务json string
	 */
	public static String GetOffLineTasks() {
		return LocalDatabase.GetItem(GetCurrentUID(), "OffLineTasks", "");
	}
	/**
	 * 取当前用户的 DynamicData
	 * @return DynamicData
	 */
	public static String GetT1Data(){
		return LocalDatabase.GetItem(GetCurrentUID(), "T1Data", "");
	}
	/**
	 * 取T1数据检查标记
	 * @return Flag
	 */
	public static String GetT1TaskLastFlag(){
		return LocalDatabase.GetItem(GetCurrentUID(), "T1TaskLastFlag", "");
	}
	/**
	 * 取T1消息数量检查标记
	 * @return Flag
	 */
	public static String GetT1MessageCountLastFlag(){
		return LocalDatabase.GetItem(GetCurrentUID(), "T1TaskGetMessageCountLastFlag", "");
	}
	/**
	 * 取通知信息历史
	 * @return Notification
	 */
	public static String GetNotification(){
		return LocalDatabase.GetItem(GetCurrentUID(), "Notification", "");
	}
	/**
	 * 取聊天圈最后阅读时间
	 * @param circleID
	 * @return
	 */
	public static String GetChatCircleTime(String circleID){
		return LocalDatabase.GetItem(GetCurrentUID(), circleID + "_end","");
	}
	/**
	 * 设置聊天圈最后阅读时间
	 * @param circleID 聊天圈ID
	 * @param time 当前时间字符串
	 */
	public static void SetChatCircleTime(String circleID,String time){
		LocalDatabase.SetItem(GetCurrentUID(), time, circleID + "_end","");
	}
	/**
	 * 从本地取网页数据
	 * @param htmlname 网页名称
	 * @param name 本地key
	 * @return Html 数据
	 */
	public static String GetHtml(String htmlname, String name){
		return LocalDatabase.GetItem(GetCurrentUID(), "T1Html_" + htmlname + "_" + name, "");
	}
	/**
	 * 从本地取网页数据
	 * @param name 本地key
	 * @return Html 数据
	 */
	public static String GetHtml(String name){
		return LocalDatabase.GetItem(GetCurrentUID(), name, "");
	}
	/**
	 * 获取与指定人的聊天记录
	 * @param name UID
	 * @return Html 数据
	 */
	public static String GetPersonChatData(String name){
		return LocalDatabase.GetItem(GetCurrentUID(), name, "");
	}
	/**
	 * 保存与指定人的聊天记录
	 * @param name UID
	 * @param data 数据json string
	 */
	public static void SetPersonChatData(String name,String data){
		LocalDatabase.SetItem(GetCurrentUID(), data, name, "");
	}
	/**
	 * 获取工作圈聊天记录
	 * @param name CircleID
	 * @return Html 数据
	 */
	public static String GetCircleChatData(String name){
		return LocalDatabase.GetItem(GetCurrentUID(), name, "");
	}
	/**
	 * 保存与工作圈的聊天记录
	 * @param name CircleID
	 * @param data 数据json string
	 */
	public static void SetCircleChatData(String name,String data){
		LocalDatabase.SetItem(GetCurrentUID(), data, name, "");
	}
	/**
	 * 取启动信息
	 * @return StartInfo
	 */
	public static String GetStartData(){
		return LocalDatabase.GetItem(GetCurrentUID(), "StartData", "");
	}
	/**
	 * 保存启动信息
	 * @param data was saved
	 */
	public static void SetStartData(String data){
		LocalDatabase.SetItem(GetCurrentUID(), data, "StartData", "");
	}
	/**
	 * 取下载文件信息
	 * @param fileID DownloadFileID
	 * @return DownloadFileInfo
	 */
	public static String GetDownloadFileData(long fileID){
		return LocalDatabase.GetItem(GetCurrentUID(), "DownloadFile_" + fileID, "");
	}
	/**
	 * 保存下载的文件信息
	 * @param fileID DownloadFileID
	 * @param data DownloadFileInfo
	 */
	public static void SetDownloadFileData(long fileID, String data){
		LocalDatabase.SetItem(GetCurrentUID(), data, "DownloadFile_" + fileID, "");
	}
}
