/*
 * Callback handed the int index of a click; returns nothing.
 */
package zaltenix.iasst.controls.interfaces;

public interface IZaltenixActionSheetClickEvent {
   void RunClickEvent(int index);
}
