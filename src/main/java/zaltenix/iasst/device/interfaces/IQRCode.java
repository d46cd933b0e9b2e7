/*
 * Callback interface whose one method, Run, takes a single result string.
 */
package zaltenix.iasst.device.interfaces;

public interface IQRCode {
	public void Run(String result);
}
