/*
 * Callback that receives a text field's editable content after that content changes.
 */
package zaltenix.iasst.controls.interfaces;

import android.text.Editable;

public interface IZaltenixEditTextValueChanged {
    void AfterTextChanged(Editable s);
}
