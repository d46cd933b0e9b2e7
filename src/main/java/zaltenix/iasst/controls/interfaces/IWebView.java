/*
 * Single-method callback: Run takes no arguments and returns nothing.
 */
package zaltenix.iasst.controls.interfaces;

public interface IWebView {
	void Run();
}
