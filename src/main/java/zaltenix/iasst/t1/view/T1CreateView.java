/*
 * Builds a form screen with two tab areas: an upper set of field-group tabs and a lower,
 * collapsible set of entry-list tabs. Show must run first, since it inflates the layout and fills
 * every view field the other methods use. Each tab add appends a tab button and a page to a frame.
 * The button's callback shows the page at its index and hides the rest, so an index must match the
 * order in which pages were added. Menu actions go into a popup behind a more button that appears
 * on the first add.
 */
package zaltenix.iasst.t1.view;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.model.T1DetailModel;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.widget.T1Popup;
import zaltenix.iasst.t1.widget.T1Tab;

public class T1CreateView implements IT1View,IT1BackView{
	View mainView;
	TextView titleView;
	View moreButton;
	T1Popup popup;
	LinearLayout firstTab,secondTab;
	FrameLayout firstTabVf,secondTabVf;
	T1Tab firstTabWidget,secondTabWidget;
	View backButton;
	View doneButton;
	View doneLoading;
	TextView hideViewText;
	View hideView;
	View secondTabView;
	public View contentLoadingView;
	public View loadingView;
	
	@Override
	public void Show() {
		mainView = SystemInfo.inflater.inflate(R.layout.create, null);
		// mainView is assigned before ShowNext, which receives this screen and can read it through
		// GetMainView.
		SystemInfo.ShowNext(this);
		
		firstTab = (LinearLayout) mainView.findViewById(R.id.createViewFirstTab);
		secondTab = (LinearLayout) mainView.findViewById(R.id.createViewSecondTab);
		
		firstTabVf = (FrameLayout) mainView.findViewById(R.id.createViewFirstTabVF);
		secondTabVf = (FrameLayout) mainView.findViewById(R.id.createViewSecondTabVF);
		secondTabView = mainView.findViewById(R.id.createViewSecondTabView);
		
		backButton = mainView.findViewById(R.id.createViewBackButtonView);
		doneButton = mainView.findViewById(R.id.createViewDoneButton);
		doneLoading = mainView.findViewById(R.id.createViewDoneLoading);
		moreButton = mainView.findViewById(R.id.createViewMoreButton);
		hideView = mainView.findViewById(R.id.createViewHideView);
		hideViewText = (TextView) mainView.findViewById(R.id.createViewHideViewText);
		contentLoadingView = mainView.findViewById(R.id.createViewContentLoadingView);
		loadingView = mainView.findViewById(R.id.createViewLoadingView);
		
		titleView = (TextView) mainView.findViewById(R.id.createViewTitle);
		
		// An empty click handler makes the content-loading overlay consume taps, so views beneath
		// it can't be pressed while it shows.
		contentLoadingView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {}});
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SystemInfo.ShowPrevious();
			}});
		
		popup = new T1Popup(SystemInfo.context);
		
		// Toggles the entry-list area. Expanding sets the "tap to collapse" label in grey,
		// collapsing sets "tap to expand" in white, and the background drawable is swapped to
		// match.
		hideView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(secondTabView.getVisibility()==View.GONE){
					secondTabView.setVisibility(View.VISIBLE);
					hideViewText.setText("点击收起");
					hideViewText.setTextColor(Color.parseColor("#6b6b6b"));
					hideView.setBackgroundResource(R.drawable.hideviewselector);
				}else{
					secondTabView.setVisibility(View.GONE);
					hideViewText.setText("点击展开");
					hideViewText.setTextColor(Color.parseColor("#ffffff"));
					hideView.setBackgroundResource(R.drawable.showviewselector);
				}
			}});
		// The lower tab bar stays hidden until an entry tab with index above zero is added.
		secondTab.setVisibility(View.GONE);
		
		firstTabWidget = new T1Tab(SystemInfo.context);
		firstTab.addView(firstTabWidget,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		secondTabWidget = new T1Tab(SystemInfo.context);
		secondTab.addView(secondTabWidget,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				
	}
	/**
	 * Reveals the more button and binds its popup only on the first call; later calls see it
	 * visible and skip rebinding.
	 */
	public void ShowMoreButtonsView(){
		if(moreButton.getVisibility()!=View.VISIBLE){
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {						
					popup.Show(v);
				}});
		}
	}
	@Override
	public void AddMoreButton(String name,final Runnable run) {
		ShowMoreButtonsView();
		Button button = popup.AddButton(name);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popup.Hide();
				if(run!=null)
					run.run();
			}});
	}
	@Override
	public void SetContentLoadingViewVisible(int visible) {
		contentLoadingView.setVisibility(visible);
	}
	@Override
	public void SetLoadingViewVisible(int visible) {
		loadingView.setVisibility(visible);
	}
	/**
	 * The index must equal the number of pages already in firstTabVf, because the tab callback
	 * finds its page with getChildAt(index).
	 */
	@Override
	public LinearLayout AddFirstTab(String name, final int index) {
		// The count is read before this tab is added. So the first call leaves the bar as laid
		// out, and the second call (count 1) makes it visible.
		if(firstTabWidget.GetCount()>0)
			firstTab.setVisibility(View.VISIBLE);
		firstTabWidget.AddTabButton(name, new BaseRunnable(){

			@Override
			public void run() {
				firstTabVf.getChildAt(index).setVisibility(View.VISIBLE);
				for(int i=0;i<firstTabVf.getChildCount();i++){
					if(i!=index)
						firstTabVf.getChildAt(i).setVisibility(View.GONE);
				}
			}});
		View v = SystemInfo.inflater.inflate(R.layout.createviewfirsttabview, null);
		// Only page 0 starts visible; later pages wait for their tab to be pressed.
		if(index>0){
			v.setVisibility(View.GONE);
		}
		firstTabVf.addView(v);
		final LinearLayout mv = (LinearLayout) v.findViewById(R.id.createViewFirstTabViewMainView);	
		final View firstTabHideView = v.findViewById(R.id.createViewFirstTabViewHideView);
		final TextView firstTabHideViewText = (TextView) v.findViewById(R.id.createViewFirstTabViewHideViewText);
		// Collapse toggle for this page, with the same labels and colours as the lower area's
		// toggle.
		firstTabHideView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mv.getVisibility()==View.GONE){
					mv.setVisibility(View.VISIBLE);
					firstTabHideViewText.setText("点击收起");
					firstTabHideViewText.setTextColor(Color.parseColor("#6b6b6b"));
					firstTabHideView.setBackgroundResource(R.drawable.hideviewselector);
				}else{
					mv.setVisibility(View.GONE);
					firstTabHideViewText.setText("点击展开");
					firstTabHideViewText.setTextColor(Color.parseColor("#ffffff"));
					firstTabHideView.setBackgroundResource(R.drawable.showviewselector);
				}
			}});
		// Only the first tab is marked selected; later tabs are added unselected.
		if(index==0)
			firstTabWidget.SetSelected(index);
		// Callers put field cells into this inner layout, which the page's collapse toggle hides.
		return mv;
	}
	@Override
	public IT1CellView CreateCellView(T1Controller c, T1FieldModel fm,BaseRunnable changeRun) {
		return new T1CreateCellView(c,fm,changeRun);
	}
	@Override
	public void SetDoneButton(final Runnable run) {
		doneButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(run!=null)
					run.run();
			}});
	}
	@Override
	public void SetDoneButtonLoadingViewVisible(int visible) {
		doneLoading.setVisibility(visible);
	}
	@Override
	public void SetDoneButtonVisible(int visible) {
		doneButton.setVisibility(visible);
	}	
	
	@Override
	public T1EntryListView AddEntryTab(T1DetailModel dm,final int index, final Runnable clickRun) {
		hideView.setVisibility(View.VISIBLE);
		secondTabWidget.AddTabButton(dm.title, new BaseRunnable(){
			@Override
			public void run() {
				secondTabVf.getChildAt(index).setVisibility(View.VISIBLE);
				for(int i=0;i<secondTabVf.getChildCount();i++){
					if(i!=index)
						secondTabVf.getChildAt(i).setVisibility(View.GONE);
				}
			}});
		T1EntryListView entryListView = new T1EntryListView();		
		// Pages after the first start hidden and reveal the lower tab bar, so a single entry list
		// shows no tab bar.
		if(index>0){
			entryListView.mainView.setVisibility(View.GONE);
			secondTab.setVisibility(View.VISIBLE);
		}
		secondTabVf.addView(entryListView.mainView);
		// Goes through the overridable ShowEntryAddButton so subclasses can suppress the add
		// button.
		ShowEntryAddButton(entryListView.mainView,clickRun);
		if(index==0)
			secondTabWidget.SetSelected(index);
		return entryListView;
	}
	public void ShowEntryAddButton(View v, final Runnable clickRun){
		v.findViewById(R.id.createViewSecondTabViewAddButton).setVisibility(View.VISIBLE);
		v.findViewById(R.id.createViewSecondTabViewAddButton).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(clickRun!=null)
					clickRun.run();
			}});
	}
	@Override
	public View GetMainView() {
		return mainView;
	}
	@Override
	public boolean ShowBack() {
		return false;
	}
}
