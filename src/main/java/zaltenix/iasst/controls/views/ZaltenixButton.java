/*
 * Button that fills its parent, can take its background from an image in the app's assets, and can
 * copy itself. SetSrc moves to the UI thread, makes the button visible and calls SetBackgroud.
 * SetBackgroud opens Images/<src> from assets, decodes it to a bitmap and hands the drawable to
 * ZaltenixViewAdapter. CloneView runs the shared copy in ZaltenixBaseView.Clone and then copies
 * text, size, colours and gravity.
 */
package zaltenix.iasst.controls.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import zaltenix.iasst.controls.common.ZaltenixViewAdapter;
import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;

public class ZaltenixButton extends Button implements IZaltenixBaseView {
    public ZaltenixButton(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        setLayoutParams(params);
    }


    /**
     * The context must be an Activity, because the update is posted through runOnUiThread.
     */
    public void SetSrc(final String src) {
        final ZaltenixButton button = this;
        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(VISIBLE);
                ZaltenixButton.SetBackgroud(button, src);
            }
        });
    }

    public View CloneView() {
        ZaltenixButton v = new ZaltenixButton(this.getContext());
        ZaltenixBaseView.Clone(v, this);
        v.setText(this.getText());
        // getTextSize returns pixels, so the unit must be PX. With the default sp unit, a 16sp
        // size at scaled density 2 would read as 32 and be set to 64 pixels.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize());
        v.setTextColor(this.getTextColors());
        v.setGravity(this.getGravity());
        return v;
    }

    @SuppressLint("NewApi")
    public static void SetBackgroud(View but, String src) {
        try {
            // load the image from the app's assets
            InputStream is = but.getResources().getAssets().open("Images/" + src);

            if (is != null) {
                Bitmap b = BitmapFactory.decodeStream(is);
                ZaltenixViewAdapter.SetBackGround(but, new BitmapDrawable(b));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("SetDefaultImage", "error");
        }
    }
}
