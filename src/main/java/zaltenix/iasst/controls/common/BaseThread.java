/*
 * Runs taskBody once on its own thread (by default the given runnable). terminate clears the
 * running flag, interrupts and joins, so cleanUp runs only if termination came before the body
 * finished.
 */
package zaltenix.iasst.controls.common;

import zaltenix.iasst.device.BaseRunnable;

public class BaseThread extends Thread
{
	private boolean running=false;
	private Runnable runnable=null;
	public BaseThread()
	{
		
	}
	public BaseThread(BaseRunnable baseRunnable)
	{
		super(baseRunnable);
		runnable=baseRunnable;
	}

	public final void run()
	{
		running=true;
		try{
			if(!Thread.interrupted())
			{
				taskBody();
			}	
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// run sets running true at start, so only a terminate call can make it false here.
			if(!running)
			{
				cleanUp();
				// once terminated, any pending exception is discarded
				return;
			}
		}
	}
	protected void cleanUp()
	{
		
	}
	
	protected void taskBody() throws InterruptedException
	{
		if(runnable!=null)
			runnable.run();
	}

	public void terminate()
	{
		running=false;
		this.interrupt();
		try 
		{
			this.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
