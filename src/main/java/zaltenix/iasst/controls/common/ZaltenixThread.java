/*
 * Adds no behavior; both constructors pass straight through to BaseThread, with or without a
 * runnable.
 */
package zaltenix.iasst.controls.common;

import zaltenix.iasst.device.BaseRunnable;

public class ZaltenixThread extends BaseThread {
	public ZaltenixThread(BaseRunnable baseRunnable){
		super(baseRunnable);
	}	
	public ZaltenixThread(){
		super();
	}	
}
