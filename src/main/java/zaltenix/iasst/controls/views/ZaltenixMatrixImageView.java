/*
 * Shows a paged picture that is fitted to the view, zoomed with two fingers up to MaxZoom times
 * the fitting scale, and dragged while zoomed. Every change goes through one Matrix: resetSize
 * sets the fitting scale, onTouchEvent post-scales or post-translates it, and Fix shifts it after
 * each change. The shift centres a picture smaller than the view and leaves no empty border around
 * a larger one. The listener gets startDrag while the view uses the gesture, and stopDrag when the
 * gesture ends or a drag reaches the picture's edge, so the parent can page.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**翻页图片：双指缩放，放大后可拖动*/
public class ZaltenixMatrixImageView extends ImageView {
	/**拖动开始/结束的回调，结束后父控件可以翻页*/
	public interface OnMovingListener {
		void startDrag();

		void stopDrag();
	}

	static final int NONE = 0;// 初始
	static final int DRAG = 1;// 拖动
	static final int ZOOM = 2;// 缩放
	static final float MaxZoom = 4;// 最大放大倍数

	private OnMovingListener moveListener;
	private Matrix matrix = new Matrix();
	/**
	 * Set by resetSize. It is the floor for zooming and the reference for "zoomed": a scale more
	 * than 1% above it counts as zoomed.
	 */
	private float baseScale = 1;// 未缩放时的比例
	private int mode = NONE;
	private float lastX, lastY, lastDist;

	public ZaltenixMatrixImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setOnMovingListener(OnMovingListener listener) {
		moveListener = listener;
	}

	/**回到未缩放、居中的图片*/
	public void resetSize() {
		matrix.reset();
		Drawable d = getDrawable();
		// Without a drawable, or before layout when the width is 0, the matrix stays the identity;
		// onSizeChanged calls this again once the view has a size.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			// Takes the smaller ratio so the whole picture shows. Example: a 1080×1920 view and a
			// 2160×1080 picture give min(0.5, 1.78) = 0.5, a 1080×540 picture that Fix moves down
			// by (1920 − 540) / 2 = 690.
			baseScale = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
			matrix.postScale(baseScale, baseScale);
			Fix();
		}
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			// Only a zoomed picture claims the gesture at once; at the fitting scale no startDrag
			// is sent, so the parent can page.
			if (GetScale() > baseScale * 1.01f)
				Moving(true);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = Spacing(event);
			// Fingers closer than 10 px start no zoom, which keeps lastDist, the divisor below,
			// away from zero.
			if (lastDist > 10) {
				mode = ZOOM;
				Moving(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指继续拖动
			int i = event.getActionIndex() == 0 ? 1 : 0;
			mode = DRAG;
			lastX = event.getX(i);
			lastY = event.getY(i);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM && event.getPointerCount() > 1) {
				float dist = Spacing(event);
				// Clamps the target scale to [baseScale, baseScale * MaxZoom]. Example: baseScale
				// 0.5 and scale 1.8, with the fingers going from 200 to 300 px apart, give 2.7,
				// clamped to 2.0.
				float scale = Math.max(baseScale, Math.min(baseScale * MaxZoom, GetScale() * dist / lastDist));
				// postScale multiplies the current scale, so the factor is target over current
				// (2.0 / 1.8 in that example), applied around the fingers' midpoint.
				float s = scale / GetScale();
				matrix.postScale(s, s, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				lastDist = dist;
				Fix();
			} else if (mode == DRAG && GetScale() > baseScale * 1.01f) {
				// Keeps the horizontal offset from before the move to see whether Fix took the
				// move back.
				float x = GetTransX();
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				Fix();
				// 到了图片边缘，交给父控件翻页
				Moving(Math.abs(GetTransX() - x) >= 0.5f || event.getX() == lastX);
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			Moving(false);
			break;
		}
		// Every other event records pointer 0's position as the start of the next drag step.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	private void Moving(boolean start) {
		if (moveListener == null)
			return;
		if (start)
			moveListener.startDrag();
		else
			moveListener.stopDrag();
	}

	private float GetScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		// Only uniform scales and translations are applied, so the X scale is the picture's scale.
		return v[Matrix.MSCALE_X];
	}

	private float GetTransX() {
		float[] v = new float[9];
		matrix.getValues(v);
		return v[Matrix.MTRANS_X];
	}

	private static float Spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 图片比控件小时居中，否则不留空边
	private void Fix() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the picture's bounds through the matrix to find where it is drawn now.
		matrix.mapRect(r);
		matrix.postTranslate(Offset(r.left, r.width(), getWidth()), Offset(r.top, r.height(), getHeight()));
	}

	/**
	 * Example for a view 1080 wide: a picture 800 wide at 0 gets 140 and is centred; one 1500 wide
	 * at 100 gets −100, putting its left edge at 0; one 1500 wide at −600 ends at 900 and gets
	 * +180, so its right edge meets 1080.
	 */
	private static float Offset(float start, float size, float view) {
		if (size <= view)
			return (view - size) / 2 - start;
		if (start > 0)
			return -start;
		if (start + size < view)
			return view - start - size;
		return 0;
	}
}
