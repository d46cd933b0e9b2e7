/*
 * An ImageView that moves and resizes itself from touch input: one finger drags it while it is
 * larger than the screen area passed to the constructor, two fingers pinch it larger or smaller in
 * 4% steps, and a horizontal single-finger swipe is passed to the fling listener. mode records
 * which gesture is under way between events. On release the view is pulled back within the screen
 * bounds, grown until it nearly fills the width, and slid into place with a short translate
 * animation.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**可缩放、拖动的图片控件*/
public class ZaltenixScaleImageView extends ImageView {
	static final int NONE = 0;// 初始
	static final int DRAG = 1;// 拖动
	static final int ZOOM = 2;// 缩放
	/**
	 * Flags for setScale, separate from the gesture modes above.
	 */
	static final int BIGGER = 3;
	static final int SMALLER = 4;

	static final int TRANS_DURATION = 400;// 动画运动时间

	/**
	 * Swipe directions handed to FlingListenner.doFling.
	 */
	public static final int LEFT = 20;
	public static final int RIGHT = 30;
	public static final int NO = 40;
	/**
	 * 手机拖拉图片过程中,X坐标偏移量
	 * */
	private int start_x;
	/**
	 * 手机拖拉图片过程中,Y坐标偏移量
	 * */
	private int start_y;
	/**
	 * 手机拖拉图片前,X坐标偏移量
	 * */
	private int stop_x;
	/**
	 * 手机拖拉图片前,Y坐标偏移量
	 * */
	private int stop_y;
	/**
	 * 手机屏幕宽度
	 * */
	private int screenW;
	/**
	 * 手机屏幕高度
	 * */
	private int screenH;

	// 两点的初始距离
	private float beforeLenght;
	// 两点的最后距离
	private float afterLenght;
	// 初始状态
	private int mode = NONE;
	// 缩放比例
	private float scale = 0.04f;
	// 动画过度对象
	private TranslateAnimation trans;

	/**
	 * Set when a pinch leaves the view wider than the screen; while set, a release is not read as
	 * a swipe.
	 */
	boolean isZoom = false;
	/**
	 * Cleared when a second finger goes down so a pinch is not read as a swipe; reset on each
	 * release.
	 */
	boolean isSingle = true;
	float toX, toY;
	float moveX, moveY;
	int direction = NO;

	/**
	 * Growing stops once either size is above these caps.
	 */
	float MaxWigth = 1800, MaxHeight = 2600;

	/**
	 * Leaves screenW and screenH at 0; the drag, bounds and growth logic below all compare against
	 * them.
	 */
	public ZaltenixScaleImageView(Context context) {
		super(context);
	}

	public ZaltenixScaleImageView(Context context, int w, int h) {
		super(context);
		this.setPadding(0, 0, 0, 0);

		screenW = w;
		screenH = h;
		setLongClickable(true);

	}

	// 计算2点的距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// 主点按下

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			// 图片超出屏幕时才可拖动
			if (getWidth() > screenW || getHeight() > screenH) {
				mode = DRAG;
			}

			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			// Offset from the view's edges to the touch point, held fixed during a drag so the
			// view follows the finger.
			start_x = stop_x - getLeft();
			start_y = stop_y - getTop();

			if (event.getPointerCount() == 2) {
				beforeLenght = spacing(event);
			}

			moveX = event.getX();
			moveY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 计算2点的距离
			if (spacing(event) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}

			isSingle = false;

			break;
		case MotionEvent.ACTION_UP:

			// 判断图片上下边距,左右边距,大小是否需要调整.
			int disX = 0;
			int disY = 0;
			int Y1;
			int Y2;
			int X1;
			int X2;

			if (getWidth() < screenW) {

				// A view narrower than the screen is first centred in both directions.
				setPosition((screenW - getWidth()) / 2,
						(screenH - getHeight()) / 2,
						(screenW - getWidth()) / 2 + getWidth(),
						(screenH - getHeight()) / 2 + getHeight());
			}
			toX = event.getX();
			toY = event.getY();

			if (event.getPointerCount() == 1) {
				if (isSingle == true && isZoom == false) {
					// A swipe needs more than 60 px of horizontal travel; down at x 300 and up at
					// x 200 gives a positive 100, so LEFT. A fling listener must be set.
					if (Math.abs(moveX - toX) > 60) {
						if ((moveX - toX) > 0) {
							direction = LEFT;
							flistenner.doFling(direction);
						} else {
							direction = RIGHT;
							flistenner.doFling(direction);

						}
					}

				}

			}
			isSingle = true;
			direction = NO;
			// For a view no taller than the screen, an edge outside the screen is pulled in and
			// disY keeps the distance; height 400, screen 800 and top 500 give disY 100 and a new
			// top of 400.
			if (getHeight() <= screenH) {

				if (getTop() < 0) {
					disY = getTop();
					layout(getLeft(), 0, getRight(), 0 + getHeight());

				} else if (getBottom() >= screenH) {
					disY = getHeight() - screenH + getTop();
					layout(getLeft(), screenH - getHeight(), getRight(), screenH);

				}

			} else {

				// For a taller view, a gap above the top (Y1 > 0) or below the bottom (Y2 < 0) is
				// closed by aligning that edge with the screen.
				Y1 = getTop();
				Y2 = getHeight() - screenH + getTop();

				if (Y1 > 0) {

					disY = Y1;
					layout(getLeft(), 0, getRight(), 0 + getHeight());

				} else if (Y2 < 0) {

					disY = Y2;
					layout(getLeft(), screenH - getHeight(), getRight(), screenH);

				}

			}

			if (getWidth() <= screenW) {
				if (getLeft() < 0) {
					disX = getLeft();
					layout(0, getTop(), 0 + getWidth(), getBottom());

				} else if (getRight() > screenW) {
					disX = getWidth() - screenW + getLeft();
					layout(screenW - getWidth(), getTop(), screenW, getBottom());

				}

			} else {

				X1 = getLeft();
				X2 = getWidth() - screenW + getLeft();

				if (X1 > 0) {

					disX = X1;
					layout(0, getTop(), 0 + getWidth(), getBottom());

				} else if (X2 < 0) {

					disX = X2;
					layout(screenW - getWidth(), getTop(), screenW, getBottom());

				}

			}

			// Grows in steps until the width reaches 96% of screenW, e.g. 960 px on a 1000 px
			// screen.
			while (getWidth() < screenW - 2 * (screenW * 0.02)) {
				int w = getWidth();
				setScale(scale, BIGGER, 0);
				// past the size caps (or too small to grow by a step) it grows no more
				if (getWidth() == w)
					break;
			}

			if (disX != 0 || disY != 0) {
				// 图片回弹
				trans = new TranslateAnimation(disX, 0, disY, 0);
				trans.setDuration(TRANS_DURATION);
				startAnimation(trans);
			}

			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 多点松开
			mode = NONE;

			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {

				if ((getTop() >= 0) && (getBottom() <= screenH)) {
					// While the view lies fully inside the screen vertically, only its horizontal
					// position follows the finger.
					setPosition(stop_x - start_x,
							getTop(),
							stop_x + getWidth() - start_x,
							getBottom());

				} else {
					setPosition(stop_x - start_x,
							stop_y - start_y,
							stop_x + getWidth() - start_x,
							stop_y - start_y + getHeight());

				}

				// Stored after the layout, so each move places the view using the previous event's
				// point.
				stop_x = (int) event.getRawX();
				stop_y = (int) event.getRawY();

			} else {
				// 多点触控
				if (mode == ZOOM) {
					// 计算2点的距离
					if (spacing(event) > 10f) {
						// 多点触控移动
						afterLenght = spacing(event);
						// A step is taken only when the change exceeds 5 px and the view is wider
						// than 70 px, and beforeLenght advances only then, so small changes add
						// up: spacing 200 then 203 does nothing, 207 gives a step and becomes the
						// new base.
						float gapLenght = afterLenght - beforeLenght;
						if (gapLenght == 0.0f) {
							// 移动的距离为0
						} else if (Math.abs(gapLenght) > 5f
								&& getWidth() > 70) {
							if (gapLenght > 0) {
								// 多点触控放大,多点之间的距离变大
								setScale(scale, BIGGER, 1);
							} else {
								// 多点触控缩小,多点之间的距离变小
								setScale(scale, SMALLER, 1);
							}
							beforeLenght = afterLenght;
						}
					}
				}
			}
			break;
		}

		return handled;

	}

	ZoomListenner zlistenner;

	public interface ZoomListenner {
		void doZoom(int newWidth, int newHeight);
	}

	public ZoomListenner getZlistenner() {
		return zlistenner;
	}

	public void setZlistenner(ZoomListenner zlistenner) {
		this.zlistenner = zlistenner;
	}

	FlingListenner flistenner;

	public interface FlingListenner {
		void doFling(int direction);
	}

	public FlingListenner getFlistenner() {
		return flistenner;
	}

	public void setFlingListenner(FlingListenner flistenner) {
		this.flistenner = flistenner;
	}

	/**
	 * 图片缩放
	 * */
	private void setScale(float temp, int flag, int zoom) {

		if (flag == BIGGER) {
			if (!(getWidth() > MaxWigth) && !(getHeight() > MaxHeight)) {
				// Each side moves out by temp of the current size, so a 500 px width at 0.04 gains
				// 20 px per side and becomes 540, after which the view is recentred on the screen.
				setFrame(getLeft() - (int) (getWidth() * temp), getTop()
						- (int) (getHeight() * temp), getRight()
						+ (int) (getWidth() * temp), getBottom()
						+ (int) (getHeight() * temp));

				setPosition((screenW - getWidth()) / 2,
						(screenH - getHeight()) / 2,
						(screenW - getWidth()) / 2 + getWidth(),
						(screenH - getHeight()) / 2 + getHeight());
			}
		} else if (flag == SMALLER) {
			// Shrinking moves each side in by the same fraction and does not recentre.
			setFrame(getLeft() + (int) (getWidth() * temp), getTop()
					+ (int) (getHeight() * temp), getRight()
					- (int) (getWidth() * temp), getBottom()
					- (int) (getHeight() * temp));
		}

		// During a pinch the zoom listener must be set; it receives the new size after each step.
		if (mode == ZOOM) {
			zlistenner.doZoom(getWidth(), getHeight());

		}

		// The growth loop on release passes 0, so only pinch steps update isZoom.
		if (zoom != 0) {

			if (getWidth() > screenW) {
				isZoom = true;
			} else
				isZoom = false;
		}

	}

	/**
	 * 设置控件位置
	 * */
	private void setPosition(int left, int top, int right, int bottom) {
		layout(left, top, right, bottom);
	}

}
