/*
 * Thread with a stop flag; Stop sets it and interrupts any blocking wait.
 */
package zaltenix.iasst.device;

public class BaseThread extends Thread
{
	public boolean isStop = false;

	public void Stop()
	{
		this.isStop = true;
		this.interrupt();
	}
}
