/*
 * Builds a horizontally scrolling tab strip: the first three tabs share one page as wide as the
 * view, and each later tab is a third of that width, so extra tabs scroll into view. Clicking or
 * selecting a tab moves the highlight line to it, restores the previous tab's line and passes the
 * taskid registered for its text to the listener. The view width is known only in onLayout, which
 * resizes tabs added earlier. Setters store style values for later tabs and apply them on the UI
 * thread, so the context must be an Activity.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.interfaces.IZaltenixTabView;

public class ZaltenixTabView extends LinearLayout {
	/**
	 * Maps tab text to taskid; a repeated text keeps only the latest taskid, which both tabs then
	 * report.
	 */
	private Map<String, String> taskids = new HashMap<String, String>();
	private List<LinearLayout> buttons = new ArrayList<LinearLayout>();
	private LinearLayout buttonsview = null;
	private int width = 0;
	private LinearLayout firstPage = null;

	private float fontsize = 0;

	private int fontcolor = 0;

	private int color = 0;
	
	private int clickcolor = Color.parseColor("#24a8ce");

	private IZaltenixTabView iZaltenixTabView;

	/**
	 * The button whose line currently shows clickcolor; it stays null until the first click or
	 * selection.
	 */
	private Button lastclickbtn = null;

	private static final int btncolor = Color.parseColor("#f1f1f1");


	public ZaltenixTabView(Context context) {
		super(context);
		Init();
	}

	public ZaltenixTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	private void Init() {
		HorizontalScrollView hscrollView = new HorizontalScrollView(
				getContext());
		hscrollView.setHorizontalScrollBarEnabled(false);
		addView(hscrollView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		buttonsview = new LinearLayout(getContext());
		buttonsview.setOrientation(LinearLayout.HORIZONTAL);
		hscrollView.addView(buttonsview);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only once: after width is set, later size changes do not resize the tabs.
		if (width == 0) {
			width = r - l;
			// tabs added before the first layout got no width: give them theirs
			for (int i = 0; i < buttonsview.getChildCount(); i++)
				buttonsview.getChildAt(i).getLayoutParams().width = i == 0 ? width : width / 3;
			// Posted so that the changed widths are measured in a fresh layout pass.
			post(new Runnable() { public void run() { buttonsview.requestLayout(); } });
		}
				Log.i("js", "#width=" + width);
	}

	public void AddTabButton(String text, String taskid,
			IZaltenixTabView iZaltenixTabView) {
		final ZaltenixTabView self = this;
				Log.i("js", "#AddTabButton " + text );
		taskids.put(text, taskid);

		// One listener serves all tabs, and each call replaces it.
		this.iZaltenixTabView = iZaltenixTabView;
		if (buttons.size() == 0) {
			firstPage = new LinearLayout(getContext());
			firstPage.setOrientation(LinearLayout.HORIZONTAL);
			// Uses width 0 if called before the first layout; onLayout corrects it afterwards.
			buttonsview.addView(firstPage, new LayoutParams(width,
					LayoutParams.MATCH_PARENT));
		}
		LinearLayout linearLayout = (LinearLayout) inflate(getContext(),
				R.layout.tecultabbutton, null);
		Button btn = (Button) linearLayout.findViewById(R.id.button);
		// With width 900 and five tabs, tabs 1 to 3 get 300 each by equal weight and tabs 4 and 5
		// get 300 each, so the strip is 1500 wide and scrolls.
		if (buttons.size() < 3) {
			firstPage.addView(linearLayout,
					new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,
							1));
		} else {
			buttonsview.addView(linearLayout, new LinearLayout.LayoutParams(
					width / 3, LayoutParams.MATCH_PARENT));
		}

		btn.setText(text);
		// Zero means unset, so values given to earlier setter calls carry over to new tabs.
		if (fontsize != 0) {
			btn.setTextSize(fontsize);
		}
		if (fontcolor != 0) {
			btn.setTextColor(fontcolor);
		}
		if (color != 0) {
			btn.setBackgroundColor(color);
		}

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (self.iZaltenixTabView != null) {
					final Button but = (Button) v;
					((Activity) self.getContext()).runOnUiThread(new Runnable() {
						public void run() {
							if(lastclickbtn != null  ) {
								// The previous tab's line reverts to the strip color, or to
								// btncolor when no strip color is set.
								int color = self.color != 0 ? self.color : btncolor;
								LinearLayout ll = (LinearLayout) lastclickbtn
										.getParent();
								View view1 = ll.findViewById(R.id.line);
								view1.setBackgroundColor(color);
							}
							LinearLayout ll = (LinearLayout) but.getParent();
							View view = ll.findViewById(R.id.line);
							view.setBackgroundColor(clickcolor);
							lastclickbtn = but;
						}
					});
					// The taskid is looked up by the button's text, not by its position.
					String taskid = taskids.get(but.getText().toString());
					self.iZaltenixTabView.OnClick(taskid);
				}
			}
		});

		// List order is insertion order, which is what SetSelected indexes.
		buttons.add(linearLayout);
	}

	public void setTextSize(final float size) {
		fontsize = size;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				for (LinearLayout ll : buttons) {
					Button btn = (Button) ll.findViewById(R.id.button);
					btn.setTextSize(size);
				}
			}
		});
	}

	public void setTextColor(final float color) {
		fontcolor = (int) color;

		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				for (LinearLayout ll : buttons) {
					Button btn = (Button) ll.findViewById(R.id.button);
					btn.setTextColor((int) color);
				}
			}
		});
	}

	public void setColor(final float color) {
		// Also becomes the reset color for highlight lines and the background of tabs added
		// afterwards.
		this.color = (int) color;
		final ZaltenixTabView self = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				self.buttonsview.setBackgroundColor(self.color);
			}
		});
	}
	
	public void setClickColor(int color) {
		this.clickcolor = color;
	}

	public void SetSelected(int index) {
		// Does nothing until a tab has been added, since the listener comes from AddTabButton;
		// unlike a click, this runs on the calling thread.
		if (this.iZaltenixTabView != null) {

			try{
				LinearLayout ll = buttons.get(index);
				if (ll != null) {
					
					if (lastclickbtn != null) {
						int color = this.color != 0 ? this.color : btncolor;
						LinearLayout ll1 = (LinearLayout) lastclickbtn
								.getParent();
						View view1 = ll1.findViewById(R.id.line);
						view1.setBackgroundColor(color);
					}
					View view = ll.findViewById(R.id.line);
					view.setBackgroundColor(clickcolor);
					Button but = (Button) ll.findViewById(R.id.button);
					lastclickbtn = but;
					String taskid = taskids.get(but.getText().toString());
					this.iZaltenixTabView.OnClick(taskid);
				}
			}catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}
		}
	}

}
