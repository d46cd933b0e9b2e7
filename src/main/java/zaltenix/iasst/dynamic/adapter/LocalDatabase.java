/*
 * Static key-value store on SharedPreferences, one private preferences file per table name. The
 * static context must be set before any call. The Root helpers take the key first and delegate to
 * GetItem and SetItem.
 */
package zaltenix.iasst.dynamic.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import zaltenix.iasst.dynamic.DynamicForm;

/**
 * 本地键值存储：每个表一个SharedPreferences文件，页面对象名 ZaltenixLocalDatabase
 */
public class LocalDatabase {
	public static Context context;

	public LocalDatabase(DynamicForm form) {
	}

	static SharedPreferences Table(String table) {
		return context.getSharedPreferences(table, Context.MODE_PRIVATE);
	}

	/**
	 * 读取，无此键时返回def本身
	 */
	@JavascriptInterface
	public static String GetItem(String table, String key, String def) {
		String value = Table(table).getString(key, null);
		// A stored value wins; otherwise def is returned, and a null def gives an empty string.
		return value != null ? value : def != null ? def : "";
	}

	@JavascriptInterface
	public static void SetItem(String table, String value, String key, String type) {
		// type is not used; commit writes synchronously before returning.
		Table(table).edit().putString(key, value).commit();
	}

	public static String GetItemInRoot(String key, String table) {
		return GetItem(table, key, "");
	}

	public static void SetItemInRoot(String key, String value, String table) {
		SetItem(table, value, key, "");
	}
}
