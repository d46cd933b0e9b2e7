/*
 * Draws A to Z in equal-height bands and maps a touch position to a letter. While the finger
 * moves, each newly entered letter is highlighted and reported once, and the highlight clears when
 * the touch ends or is cancelled.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**列表右侧的字母索引条，按住时报告手指下的字母*/
public class ZaltenixLetterView extends View {
	/**字母改变时的回调*/
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	// 与列表数据"Letter"的取值一致
	static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;// 当前按住的字母
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZaltenixLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a 520px-tall view each band is 20px, so the text size is 16px when the view is at
		// least 20px wide.
		float h = getHeight() / (float) letters.length;
		paint.setTextSize(Math.min(h, getWidth()) * 0.8f);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#24a8ce") : Color.GRAY);
			canvas.drawText(letters[i], (getWidth() - paint.measureText(letters[i])) / 2, h * (i + 1) - h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else {
			// Y is scaled to a band: with height 520, y=130 gives 130/520*26=6.5, cast to 6, which
			// is G; touches above or below the view fall outside 0..25 and are ignored.
			int i = (int) (event.getY() / getHeight() * letters.length);
			// Only a change of letter notifies, so dragging within one band repeats nothing.
			if (i != choose && i >= 0 && i < letters.length) {
				choose = i;
				if (listener != null)
					listener.onTouchingLetterChanged(letters[i]);
			}
		}
		invalidate();
		return true;
	}
}
