/*
 * Single-method callback that receives three strings once registered through Loaction.Init.
 */
package zaltenix.iasst.device.interfaces;

public interface ILocationListenner {
	public void RunJs(String jd,String wd,String addr);
}
