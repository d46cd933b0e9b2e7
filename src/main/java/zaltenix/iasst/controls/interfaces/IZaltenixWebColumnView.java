/*
 * Callback that receives the current page index and the total page count when the page changes.
 */
package zaltenix.iasst.controls.interfaces;

public interface IZaltenixWebColumnView  {
    void OnPageChanged(int index, int count);
}
