/*
 * Callback handed an int position through onScroll; returns nothing.
 */
package zaltenix.iasst.controls.interfaces;

public  interface IZaltenixScrollPageView{
	void onScroll(int position);
}
