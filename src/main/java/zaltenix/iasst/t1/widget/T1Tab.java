/*
 * Builds a horizontal tab bar. Each tab is a button with an underline view, inflated from a
 * layout. The first three tabs share one screen-wide page in equal parts, and each later tab takes
 * a third of the screen width in a row that scrolls sideways. A tap or SetSelected clears the
 * highlight on the last selected tab, highlights the new one, and runs the task registered for it.
 * The task and button lists are filled in step, so the same index refers to the same tab in both.
 */
package zaltenix.iasst.t1.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;

public class T1Tab extends LinearLayout {

	/**
	 * Holds the click task of each tab, kept at the same index as its layout in buttons.
	 */
	private List<BaseRunnable> tasks = new ArrayList<BaseRunnable>();
	private List<LinearLayout> buttons = new ArrayList<LinearLayout>();
	private LinearLayout buttonsview = null;
	/**
	 * Created on the first AddTabButton call; it holds tabs 0 to 2.
	 */
	private LinearLayout firstPage = null;
	Context mContext;
	/**
	 * The currently highlighted button, shared by the click handler and SetSelected so only one
	 * tab stays highlighted.
	 */
	private Button lastclickbtn = null;
	/**
	 * Underline color of a tab that is not selected.
	 */
	final int backColor = SystemInfo.getColor(R.color.background);
	final int clickBackColor = Color.parseColor("#28afd3");
	final int fontColor = Color.parseColor("#606060");
	final int clickFontColor = Color.parseColor("#000000");

	public T1Tab(Context context) {
		super(context);
		mContext = context;
		Init();

	}

	private void Init() {
		HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
		scrollView.setHorizontalScrollBarEnabled(false);
		addView(scrollView,new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		buttonsview = new LinearLayout(mContext);
		buttonsview.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(buttonsview);

	}

	public void AddTabButton(String name, final BaseRunnable clickRun) {
		tasks.add(clickRun);
		// The first three tabs share one screen-wide page; further tabs scroll
		if(buttons.size()==0){
			firstPage = new LinearLayout(mContext);
			firstPage.setOrientation(LinearLayout.HORIZONTAL);
			buttonsview.addView(firstPage,new LayoutParams(SystemInfo.width, LayoutParams.MATCH_PARENT));
		}
		LinearLayout	buttonLayout = (LinearLayout) SystemInfo.inflater.inflate(
				R.layout.tecultabbutton, null); 
		Button b = (Button) buttonLayout.findViewById(R.id.button);
		
		// Width 0 with weight 1 splits the page evenly: one tab fills it, two get half each, three
		// get a third each. From the fourth tab on, each tab gets width / 3, for example 360 px
		// when the width is 1080.
		if(buttons.size()<3){
			firstPage.addView(buttonLayout,new LayoutParams(0,LayoutParams.MATCH_PARENT,1));
		}else{
			buttonsview.addView(buttonLayout,new LayoutParams(SystemInfo.width/3,LayoutParams.MATCH_PARENT));
		}
		
		b.setText(name);
		b.setTextColor(fontColor);
		
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				final Button but=(Button)v;
				// Posts the update to the UI thread; an Activity runs it at once when the caller
				// is already on that thread.
				SystemInfo.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if (lastclickbtn != null) { 					
							// The button's parent is its inflated tab layout, which also holds the
							// underline view.
							LinearLayout lastLayout=(LinearLayout) lastclickbtn.getParent();
							lastLayout.findViewById(R.id.line).setBackgroundColor(backColor);
							lastclickbtn.setTextColor(fontColor);
						} 						
						LinearLayout layout=(LinearLayout) but.getParent();
						layout.findViewById(R.id.line).setBackgroundColor(clickBackColor);
						but.setTextColor(clickFontColor);
						lastclickbtn = but;
						// The task runs after the highlight changes, and it runs again even when
						// the tab was already selected.
						clickRun.run();
					}
				});
			}
		});

		buttons.add(buttonLayout);

	}

	public void SetSelected(final int index) {
		// An index at or past the count is ignored; a negative index makes buttons.get throw.
		if (index < buttons.size()) {
			final LinearLayout layout = buttons.get(index);
			if (layout != null) {
				SystemInfo.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (lastclickbtn != null) {
							LinearLayout lastLayout=(LinearLayout) lastclickbtn.getParent();
							lastLayout.findViewById(R.id.line).setBackgroundColor(backColor);
							lastclickbtn.setTextColor(fontColor);
						}
						layout.findViewById(R.id.line).setBackgroundColor(clickBackColor);
						Button but =(Button) layout.findViewById(R.id.button);
						but.setTextColor(clickFontColor);
						
						lastclickbtn =but;
						
						// Runs the task at the same index, matching the click path without a tap.
						tasks.get(index).run();
					}
				});

			}

		}
	}

	/**
	 * Counts the tabs added.
	 */
	public int GetCount() {
		return buttons.size();
	}
}
