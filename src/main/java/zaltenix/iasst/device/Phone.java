/*
 * Opens the system dialer or SMS composer with the number filled in; neither places the call nor
 * sends the message, and the user finishes it in the opened app.
 */
package zaltenix.iasst.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Phone
{
	Context context;

	public Phone(Context context)
	{
		this.context = context;
	}

	// 打电话
	public void Call(String number)
	{
		this.context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	// 发短信
	public void SendSMS(String number)
	{
		this.context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
	}
}
