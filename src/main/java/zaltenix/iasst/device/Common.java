/*
 * Keeps one static Context that other code reads as Common.context once SetContext has run.
 */
package zaltenix.iasst.device;

import android.content.Context;

public class Common
{
	// 调用扫描页面的当前Activity
	public static Context context;

	public static void SetContext(Context context)
	{
		Common.context = context;
	}
}
