package zaltenix.iasst.controls.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The A-Z index of the list reports the letter under the finger, once per letter
@RunWith(RobolectricTestRunner.class)
public class ZaltenixLetterViewTest {
	@Test
	public void reportsTheLetterUnderTheFinger() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZaltenixLetterView v = new ZaltenixLetterView(activity, null);
		activity.setContentView(v, new FrameLayout.LayoutParams(30, 260));
		v.layout(0, 0, 30, 260);
		final List<String> letters = new ArrayList<String>();
		v.setOnTouchingLetterChangedListener(new ZaltenixLetterView.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) { letters.add(s); }
		});
		// 26 letters, 10 px each
		float[] ys = { 25, 28, 35, 255 };
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 15, ys[i], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 255, 0));
		assertEquals(Arrays.asList("C", "D", "Z"), letters);
	}
}
