/*
 * CheckBox that can copy itself: CloneView builds a new box in the same context, applies the
 * shared view copy from ZaltenixBaseView.Clone, then copies text, pixel text size, colours,
 * gravity and checked state.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;

public class ZaltenixCheckBox extends CheckBox implements IZaltenixBaseView {

    public ZaltenixCheckBox(Context context) {
        super(context);
    }

    public View CloneView() {
        ZaltenixCheckBox v = new ZaltenixCheckBox(this.getContext());
        ZaltenixBaseView.Clone(v, this);
        v.setText(this.getText());
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize());
        v.setTextColor(this.getTextColors());
        v.setGravity(this.getGravity());
        v.setChecked(this.isChecked());
        return v;
    }
}
