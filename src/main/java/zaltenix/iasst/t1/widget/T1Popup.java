/*
 * Builds a vertical list of text buttons and shows it as a drop-down popup below an anchor view.
 * AddButton appends buttons, putting a thin grey line between them. The first Show builds the
 * PopupWindow and sizes its height from the button count, capped so a long list scrolls. Later
 * Show calls reuse that window, so buttons added afterwards do not change its height.
 * RemoveAllButtons clears the list and drops the window, so the next Show builds it again.
 */
package zaltenix.iasst.t1.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import zaltenix.iasst.controls.common.ZaltenixViewAdapter;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;

/**
 * 弹出式按钮列表.
 */
public class T1Popup {

	/** The Constant PopupHeightMax. */
	private final static int PopupHeightMax = SystemInfo.height
			- SystemInfo.dip2px(100);

	/** The Constant PopupWidth. */
	private final static int PopupWidth = SystemInfo.dip2px(200);

	/** The Constant PopupButtonHeight. */
	private final static int PopupButtonHeight = SystemInfo.dip2px(40);

	/** The Constant PopupLineHeight. */
	private final static int PopupLineHeight = SystemInfo.dip2px(1);

	/** The Constant PopupLayoutPadding. */
	private final static int PopupLayoutPadding = SystemInfo.dip2px(20);

	/** The buttons view. */
	private LinearLayout buttonsView;

	/** The button num. */
	private int buttonNum = 0;

	/** The popup window. */
	private PopupWindow popupWindow;

	/** The scroll view. */
	private ScrollView scrollView;

	/** The m context. */
	Context mContext;

	/**
	 * Instantiates a new t1 popup.
	 * 
	 * @param context
	 *            the context
	 */
	public T1Popup(Context context) {
		// The ScrollView and button list are created here but only joined on the first Show.
		mContext = context;
		scrollView = new ScrollView(context);
		buttonsView = new LinearLayout(context);
		buttonsView.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Adds the button.
	 * 
	 * @param name
	 *            the button name
	 * @return the button
	 */
	public Button AddButton(String name) {
		// A separator goes in only when a child already exists, so lines sit between buttons and
		// never before the first one.
		if (buttonsView.getChildCount() > 0) {
			LinearLayout line = new LinearLayout(mContext);
			line.setBackgroundColor(Color.parseColor("#e5e5e5"));
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					PopupLineHeight));
			buttonsView.addView(line);
		}
		Button button = new Button(mContext);
		// Passes null as the background, so the buttons look like plain text rows.
		ZaltenixViewAdapter.SetBackGround(button, null);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		button.setTextColor(Color.parseColor("#4d4d4d"));
		button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		button.setSingleLine();
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setText(name);
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				PopupButtonHeight));
		buttonsView.addView(button);
		// Counts buttons only, not separators; Show uses this count to size the window.
		buttonNum++;
		return button;
	}

	/**
	 * Show.
	 * 
	 * @param anchor
	 *            the anchor
	 */
	public void Show(View anchor) {
		if (popupWindow == null) {
			// Allows one line per button plus padding. For example, three buttons at a density of
			// 1 give (40 + 1) * 3 + 20 = 143 px.
			int h = (PopupButtonHeight + PopupLineHeight) * buttonNum
					+ PopupLayoutPadding;
			// Caps the height at the screen height minus 100 dp; a longer list scrolls inside the
			// ScrollView.
			if (h > PopupHeightMax) {
				h = PopupHeightMax;
			}

			scrollView.setLayoutParams(new ViewGroup.LayoutParams(PopupWidth,
					h));
			// A ScrollView holds only one child, which is why RemoveAllButtons detaches the list
			// before a rebuild.
			scrollView.addView(buttonsView);
			// The final true makes the window focusable, so it can take key and touch focus while
			// open.
			popupWindow = new PopupWindow(scrollView, PopupWidth, h, true);
			popupWindow.setBackgroundDrawable(SystemInfo.activity
					.getResources().getDrawable(R.drawable.popup_background));
			popupWindow.setTouchable(true);
			// Together with the background drawable, this lets a touch outside the popup dismiss
			// it.
			popupWindow.setOutsideTouchable(true);
		}

		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * Hide.
	 */
	public void Hide() {
		// Calling Hide before any Show does nothing.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Removes the all buttons.
	 */
	public void RemoveAllButtons() {
		// The list is also removed from the ScrollView, so the next Show can add it again without
		// the ScrollView already having a child.
		buttonsView.removeAllViews();
		scrollView.removeAllViews();
		buttonNum = 0;
		// Dropping the window forces the next Show to recompute its height from the new buttons.
		popupWindow = null;
	}

}
