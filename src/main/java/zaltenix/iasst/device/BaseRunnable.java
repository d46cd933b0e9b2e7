/*
 * Empty Runnable that carries an arbitrary payload and a view, for subclasses to use in run.
 */
package zaltenix.iasst.device;

import android.view.View;

public class BaseRunnable implements Runnable
{	
	public Object data;
	public View runView;
	public BaseRunnable()
	{	
	}
	
	public BaseRunnable(Object data)
	{
		this.data=data;
	}

	@Override
	public void run()
	{
	}
}
