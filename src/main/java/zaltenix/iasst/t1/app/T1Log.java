/*
 * Shows a short Android toast with the given text, using SystemInfo's shared context.
 */
package zaltenix.iasst.t1.app;

import android.widget.Toast;

public class T1Log {
	static public void Show(String info) {
		Toast.makeText(SystemInfo.context, info, Toast.LENGTH_SHORT).show();
	}
}
