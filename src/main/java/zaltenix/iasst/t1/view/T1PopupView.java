/*
 * Builds a shared full-screen pop-up list page. Show inflates the popup layout, hands this object
 * to SystemInfo.ShowNext, and looks up the search bar, list, loading, no-result and done-bar
 * views. Every other method uses those fields, so Show must run first. Callers then opt into
 * features: SetSearch passes typed text to a runnable, SetMulti adds a done bar, SetItemClickEvent
 * passes the tapped position, and the footer methods append rows to the list. The back and done
 * buttons both return through SystemInfo.ShowPrevious.
 */
package zaltenix.iasst.t1.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;

//公共弹出框
public class T1PopupView implements IT1BackView {
	/**
	 * Used inside the anonymous listeners to call this popup's loading and no-result methods.
	 */
	T1PopupView self=this;
	View popupView;
	View popupSearchBar;
	EditText popupSearchText;
	View popupClearButton;
	View popupSearchButton;
	public ListView popupListView;
	View popupLoadingView;
	View popupDoneBar;
	View popupDoneButton;
	
	/**
	 * Public and null until AddMoreLoading runs.
	 */
	public View moreLoadingView;
	TextView popupNoResultText;
	View popupNoResultView;	
	
	public void Show()
	{
		popupView = View.inflate(SystemInfo.context,R.layout.popup, null);
		// popupView is already inflated when ShowNext receives this object, so GetMainView returns
		// a non-null view from here on.
		SystemInfo.ShowNext(this);
		popupSearchBar=popupView.findViewById(R.id.popupViewSearchBar);
		popupSearchText=(EditText)popupView.findViewById(R.id.popupViewSearchText);
		popupClearButton=popupView.findViewById(R.id.popupViewClearButton);
		popupSearchButton=popupView.findViewById(R.id.popupViewSearchButton);
		
		popupListView=(ListView)popupView.findViewById(R.id.popupViewListView);
		popupLoadingView=popupView.findViewById(R.id.popupViewLoadingView);
		
		popupDoneBar=popupView.findViewById(R.id.popupViewDoneBar);
		popupDoneButton=popupView.findViewById(R.id.popupViewDoneButton);
		
		popupNoResultView=popupView.findViewById(R.id.popupViewNoResult);
		popupNoResultText=(TextView)popupView.findViewById(R.id.popupViewNoResultText);
		
		popupView.findViewById(R.id.popupViewBackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemInfo.ShowPrevious();
			}
		});
		
	}
	/**
	 * Each search tap shows the loading panel, hides the no-result panel, then copies the current
	 * text into searchRun.data before running it; nothing here hides loading again, so
	 * ShowNoResult or HideLoading must follow.
	 */
	public void SetSearch(final BaseRunnable searchRun)
	{
		//初始化搜索
		popupSearchBar.setVisibility(View.VISIBLE);
		popupClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupSearchText.setText("");
			}
		});
		popupSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.ShowLoading();
				self.HideNoResult();
				// With a null runnable the panels are still toggled, so the loading panel stays
				// visible.
				if(searchRun!=null)
				{
					searchRun.data=popupSearchText.getText().toString();
					searchRun.run();
				}
			}
		});
	}
	/**
	 * The done tap leaves the page before running doneRun; doneRun is not null-checked, so it must
	 * be non-null.
	 */
	public void SetMulti(final BaseRunnable doneRun ){
		//初始化多选
		popupDoneBar.setVisibility(View.VISIBLE);
		popupDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemInfo.ShowPrevious();
				doneRun.run();
			}
		});
	}
	public void AddMoreLoading()
	{
		moreLoadingView=View.inflate(SystemInfo.context, R.layout.listmoreloading, null);
		// Footer height is 40 dp converted to pixels.
		moreLoadingView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, SystemInfo.dip2px(40)));
		//添加脚部加载更多效果
		popupListView.addFooterView(moreLoadingView);
	}
	/**
	 * Appends a blank 49 dp strip in the background colour after the list rows.
	 */
	public void AddListFooter()
	{
		LinearLayout listViewFoot=new LinearLayout(SystemInfo.context);
		listViewFoot.setBackgroundColor(SystemInfo.getColor(R.color.background));
		listViewFoot.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, SystemInfo.dip2px(49)));
		popupListView.addFooterView(listViewFoot);
	}	
	public void ShowLoading()
	{
		popupLoadingView.setVisibility(View.VISIBLE);
	}
	public void HideLoading()
	{
		popupLoadingView.setVisibility(View.GONE);
	}
	/**
	 * isSearch picks the message: true gives the no-search-results text, false the no-records
	 * text; either way loading is hidden.
	 */
	public void ShowNoResult(boolean isSearch)
	{
		if(isSearch)
			popupNoResultText.setText("搜索无结果！");
		else
			popupNoResultText.setText("无任何记录！");	
		popupNoResultView.setVisibility(View.VISIBLE);
		HideLoading();
	}
	public void HideNoResult()
	{
		popupNoResultView.setVisibility(View.GONE);
	}
	public void SetItemClickEvent(final BaseRunnable itemClickRun)
	{
		// Positions come from the ListView, so a tap on a footer added above also arrives, with a
		// position past the last adapter item.
		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				if(itemClickRun!=null)
				{
					itemClickRun.data=position;
					itemClickRun.run();
				}
			}
		});
	}
	@Override
	public View GetMainView() {
		return popupView;
	}
	@Override
	public boolean ShowBack() {
		return false;
	}
}
