/*
 * Single-method callback: Show takes no arguments and returns nothing.
 */
package zaltenix.iasst.controls.interfaces;

public interface IZaltenixTextView {
    void Show();
}
