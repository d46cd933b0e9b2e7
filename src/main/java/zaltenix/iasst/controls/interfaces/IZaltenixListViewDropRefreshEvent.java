/*
 * Single-method callback: onRefresh takes no arguments and returns nothing.
 */
package zaltenix.iasst.controls.interfaces;

public interface IZaltenixListViewDropRefreshEvent {
	   public void onRefresh();
	    
}
