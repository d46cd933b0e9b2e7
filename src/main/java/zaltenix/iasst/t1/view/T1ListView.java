/*
 * Builds and drives a list screen. Show inflates the layout, hands this view to
 * SystemInfo.ShowNext, caches the child views and wires the search, add and back buttons.
 * InitFinish later attaches the adapter and item clicks, and shows add or remove only when the
 * model allows them. Binding runs after a data load: it sets up or drops scroll-to-end paging and
 * toggles the empty-result view. isLoadingMore is shared by the scroll listener and Binding, so
 * one page request fires per load. Show must run first, because every view field stays null until
 * it does.
 */
package zaltenix.iasst.t1.view;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.adapter.T1ListViewAdapter;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.model.T1Model;
import zaltenix.iasst.t1.widget.T1Popup;

//列表
public class T1ListView implements IT1ListView, IT1BackView {
	View mainView;
	public View contentView;
	public View loadingView;
	public View noResultView;
	public View backButton;
	public View searchButton;
	public View addButton;
	public View removeButton;
	public View moreButton;
	public ListView listView;
	public View moreLoadingView;
	public TextView noResultText;
	public View errorView;
	public View errorText;
	public T1Popup popup;
	String name;
	public boolean isLoadingMore=false;
	LinearLayout listViewFoot;
	
	public void Show(String name,String title,final Runnable addRun,final Runnable searchRun)
	{
		this.name=name;
		mainView=SystemInfo.inflater.inflate(R.layout.list, null);
		SystemInfo.ShowNext(this);
		contentView=mainView.findViewById(R.id.listViewContentView);
		loadingView=mainView.findViewById(R.id.listViewLoadingView);
		noResultView=mainView.findViewById(R.id.listViewNoResult);
		backButton=mainView.findViewById(R.id.listViewBackButton);
		searchButton=mainView.findViewById(R.id.listViewSearchButton);
		moreButton=mainView.findViewById(R.id.listViewMoreButton);
		removeButton=mainView.findViewById(R.id.listViewDeleteButton);
		addButton=mainView.findViewById(R.id.listViewAddButton);
		
		listView=(ListView)mainView.findViewById(R.id.listViewListView);
		noResultText=(TextView)mainView.findViewById(R.id.listViewNoResultText);
		noResultText.setText("无任何记录！");
		moreLoadingView=SystemInfo.inflater.inflate(R.layout.listmoreloading, null);
		// Footer shown while the next page is being fetched, 40dp tall.
		moreLoadingView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, SystemInfo.dip2px(40)));
		errorView=mainView.findViewById(R.id.listViewErrorView);
		errorText=mainView.findViewById(R.id.listViewErrorText);
		popup=new T1Popup(SystemInfo.context);
		listViewFoot=new LinearLayout(SystemInfo.context);
		listViewFoot.setBackgroundColor(SystemInfo.getColor(R.color.background));
		// Blank 49dp footer in the background colour, always kept below the loading footer.
		listViewFoot.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, SystemInfo.dip2px(49)));
		// Needs listView and both footers to exist already, so it runs after they are created.
		AddFooterView();
		//添加搜索事件
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(searchRun!=null)
					searchRun.run();
				
			}
		});		
		//添加新增事件
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(addRun!=null)
					addRun.run();
				
			}
		});
		//先都将其隐藏
		moreButton.setVisibility(View.GONE);
		removeButton.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);
		//添加返回事件		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SystemInfo.ShowPrevious();
			}
		});
		((TextView)mainView.findViewById(R.id.listViewTitle)).setText(title);

	}
	/**
	 * True while moreLoadingView is in the footer list, so it is never added twice.
	 */
	boolean isAddFooterView;
	public void AddFooterView(){
		if(!isAddFooterView)
		{
			// Footers display in insertion order. The blank footer is pulled out and re-added so
			// the loading footer ends up above it.
			listView.removeFooterView(listViewFoot);
			listView.addFooterView(moreLoadingView);
			listView.addFooterView(listViewFoot);
			isAddFooterView=true;
		}
	}
	/**
	 * Only the loading footer is removed; the blank footer stays at the bottom.
	 */
	public void RemoveFooterView(){
		listView.removeFooterView(moreLoadingView);
		isAddFooterView=false;
	}
	public void Binding(final Runnable moreRunnable,final Adapter adapter) {
		if (moreRunnable != null){
			
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					private int lastItemIndex;
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// firstVisibleItem + visibleItemCount - 1 is the last visible position,
						// footers included. Subtracting two more skips both footers. Example:
						// first=5 and visible=10 give 12, which matches an adapter of 13 rows once
						// both footers are on screen.
						lastItemIndex = firstVisibleItem + visibleItemCount - 1 -1-1;
					}
		
					public void onScrollStateChanged(AbsListView view,int scrollState) {
						// Checked only when scrolling comes to rest, not on every scroll frame.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1) {
							// Repeated idle events do nothing until Binding clears the flag after
							// the page arrives.
							if (!isLoadingMore) {
								isLoadingMore = true;
								moreRunnable.run();
							}
						}
					}
				});
			
			AddFooterView();
		}
		else{
			// With no paging callback, the loading footer is taken off.
			RemoveFooterView();
		}
		noResultView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		// Re-arms paging so the next scroll to the end can request another page.
		isLoadingMore=false;
		if(adapter.getCount()==0)
			noResultView.setVisibility(View.VISIBLE);
			
	}
	//添加删除事件
	public void SetRemoveButtonClick(final Runnable run)
	{
		removeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run.run();
				
			}
		});
	}
	//初始化完列表数据
	public void InitFinish(final T1ListViewAdapter adapter,T1Model model)
	{
		loadingView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past getCount belong to the footers, so those clicks are
				// ignored.
				if(position<adapter.getCount())
				{
					if(view.getTag()!=null)
					{
						Log.i("tag",view.getTag().toString());
					} 
					// The static current is set before ShowView and InitFinish run on the chosen
					// controller.
					T1Controller ctler=adapter.datas.get(position);
					T1Controller.current=ctler;
					ctler.ShowView();
					ctler.InitFinish();
				}
				
			}
		});
		if(model.CanCreate())
			addButton.setVisibility(View.VISIBLE);
		if(model.CanDelete())
			removeButton.setVisibility(View.VISIBLE);
			
	}
	//显示隐藏功能按钮
	public void ShowMoreButtonsView()
	{
		// The click listener is attached only on the first call, while the button is still hidden.
		if(moreButton.getVisibility()!=View.VISIBLE)
		{
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popup.Show(v);
					
				}
			});
		}
	}
	public void AddMoreButton(String title,final Runnable run)
	{
		ShowMoreButtonsView();
		//动态添加更多操作按钮
		Button button=popup.AddButton(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the action runs.
				popup.Hide();
				if(run!=null)
					run.run();
			}
		});
		
	}
	public View GetMainView()
	{
		return mainView;
	}
	@Override
	public boolean ShowBack() {
		return false;
	}
	public void ShowErrorView(final Runnable run)
	{
		errorView.setVisibility(View.VISIBLE);
		errorText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(run!=null)
					run.run();
				// After the retry callback, the error panel gives way to the loading indicator.
				loadingView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}
		});

	}
	public void SetNoResultView(int vis)
	{
		noResultView.setVisibility(vis);
	}
}
