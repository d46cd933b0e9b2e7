/*
 * Reads and writes strings in one preferences file, T1LocalDatabase, through SystemInfo.context,
 * which must be set first.
 */
package zaltenix.iasst.t1.database;

import android.content.Context;
import android.content.SharedPreferences;

import zaltenix.iasst.t1.app.SystemInfo;

//本地数据库：T1的模板、创建数据、应用列表等按键保存在SharedPreferences中
public class LocalDatabase {
	static SharedPreferences GetStore() {
		return SystemInfo.context.getSharedPreferences("T1LocalDatabase", Context.MODE_PRIVATE);
	}

	//没有该键时返回null
	public static String GetValue(String key) {
		return GetStore().getString(key, null);
	}

	public static void SetValue(String key, String value) {
		// commit writes synchronously before returning.
		GetStore().edit().putString(key, value).commit();
	}
}
