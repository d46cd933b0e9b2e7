/*
 * Callback handed an int index through Move; returns nothing.
 */
package zaltenix.iasst.controls.interfaces;

public  interface IZaltenixImageViewMove {
	void Move(int index);
}
