/*
 * Callback handed an int index through Click; returns nothing.
 */
package zaltenix.iasst.controls.interfaces;

public interface IZaltenixImagesViewClick{
	void Click(int index);
}
