/*
 * Wraps the inner AbsListView of a ZaltenixBaseListView and adds pull-to-refresh and load-more
 * hooks. Most of the hooks are empty here and left to subclasses. AddMoreButton stores the load
 * callback and then calls SetOnScrollListener, which forwards scroll events to OnScroll and
 * OnScrollStateChanged. Binding and ShowLoading switch the base list's loading, no-data and list
 * views on and off. SetAdpter must be called before UpdateMoreButton, because that method reads
 * the adapter stored here.
 */
package zaltenix.iasst.controls.views.extend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.adapter.ZaltenixListViewAdapter;
import zaltenix.iasst.controls.interfaces.IZaltenixListViewTouchCallBack;
import zaltenix.iasst.controls.views.ZaltenixBaseListView;
import zaltenix.iasst.controls.views.ZaltenixImageView;

/**
 * 列表基础类，添加扩展
 *
 * @param <T>
 */
public class ZaltenixBaseListViewEx<T extends AbsListView> {
    /**
     * Taken from BaseList.listView in the constructor, so both refer to the same widget.
     */
    protected T listView;
    /**
     * 是否具有刷新功能
     */
    protected boolean isRefreshable;
    /**
     * Captured once at construction; Android returns null from getParent for a view that is not
     * attached to a parent.
     */
    protected View parentView;
    /**
     * 当前的基列表控件
     */
    ZaltenixBaseListView<T> BaseList = null;

    /**
     * 扩展   加载更多
     */
    protected boolean isAddMoreButton = false;
    protected View moreView = null;
    protected View moreButton = null;
    protected View moreProgressBar = null;
    protected View moreText = null;
    protected Runnable moreButtonRunnable = null;
    protected LayoutInflater inflater = null;
    protected ZaltenixListViewAdapter adapter = null;


    /**
     * The base list must already hold its listView, since it is read and dereferenced immediately.
     */
    public ZaltenixBaseListViewEx(ZaltenixBaseListView<T> zaltenixBaseListview) {
        // 把基类付给自己
        BaseList = zaltenixBaseListview;
        listView = BaseList.listView;
        parentView = (View) listView.getParent();
    }


    /**
     * 设置adapter
     *
     * @param myadpter
     */
    public void SetAdpter(ZaltenixListViewAdapter myadpter) {
        // Kept apart from BaseList.adapter: UpdateMoreButton measures an item from this adapter
        // but takes the item count from BaseList.adapter.
        adapter = myadpter;
    }

    /**
     * 初始化触摸事件
     */
    public void InitOnTouchEvent() {
    }

    /**
     * 设置正常状态下的刷新文本
     *
     * @param title
     */
    public void SetRefreshTitle(String title) {
    }

    /**
     * 设置刷新后的刷新文本
     *
     * @param title
     */
    public void SetRefreshFinishTitle(String title) {
    }

    /**
     * 设置是下拉刷新
     *
     * @param callback
     */
    public void SetDropDownRefresh(Runnable callback) {
        // The callback is not stored here; only the flag is set, and subclasses supply the
        // behaviour.
        isRefreshable = true;
    }

    /**
     * 触摸事件
     *
     * @param v
     * @param event
     * @return
     */
    public boolean OnTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * 刷新结束
     */
    public void OnRefreshComplete() {

    }

    /**
     * 设置触摸的回调事件
     *
     * @param touchcallback
     */
    public void SetTouchCallBack(IZaltenixListViewTouchCallBack touchcallback) {
        // Stored on the base list itself, so it replaces any callback already set there.
        BaseList.touchCallBack = touchcallback;
    }

    /**
     * 根据状态改变头中的图标显示
     */
    public void ChangeHeaderViewByState() {
    }

    /**
     * 添加底部的更多按钮
     *
     * @param callback 点击更多按钮后的回调事件
     */
    public void AddMoreButton(final Runnable callback) {
        // On a repeat call the footer is only reset to its idle state; the first callback is kept.
        if (isAddMoreButton) {
            SetMoreViewChildren(false);
        } else {
            // 添加更多按钮
            if (inflater == null)
                inflater = (LayoutInflater) BaseList.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the layout params of the XML root are not applied.
            moreView = inflater.inflate(R.layout.teculmorebutton, null);
            // Hook that attaches moreView to the list; it does nothing in this class.
            AddMoreView();
            moreButton = moreView.findViewById(R.id.morebutton);
            moreProgressBar = moreView.findViewById(R.id.moreprogressBar);
            moreText = moreView.findViewById(R.id.moretext);
            // The footer starts in its idle, non-loading state.
            SetMoreViewChildren(false);
            moreButtonRunnable = callback;
            // Must run after moreButtonRunnable is set, or the listener without forwarding would
            // be installed.
            SetOnScrollListener();
            isAddMoreButton = true;
            // Clears the running flag so the first end-of-list scroll can start a load.
            BaseList.isRunning = false;
        }
    }

    /**
     * 添加更多视图
     */
    protected void AddMoreView() {

    }

    /**
     * 隐藏更多按钮
     */
    public void HideMoreButton() {

    }

    /**
     * 设置子对象内容
     *
     * @param isLoading 是否出于读取中
     */
    protected void SetMoreViewChildren(boolean isLoading) {

    }

    /**
     * 触摸滚动时
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    protected void OnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 触摸滚动改变事件
     *
     * @param view
     * @param scrollState
     */
    protected void OnScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 设置数据绑定的滚动条事件
     */
    public void SetOnScrollListener() {
        // With no callback, the listener only pauses the image loader while the list scrolls or
        // flings; any earlier listener is replaced.
        if (moreButtonRunnable == null) {
            BaseList.listView.setOnScrollListener(new PauseOnScrollListener(ZaltenixImageView.imageLoader, true, true));
        } else {
            BaseList.listView.setOnScrollListener(new PauseOnScrollListener(ZaltenixImageView.imageLoader, true, true) {
                @Override
                public void onScroll(AbsListView view,
                                     int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // super is called first so image-loader pausing still happens before the
                    // subclass hook runs.
                    super.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                    OnScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    OnScrollStateChanged(view, scrollState);
                }
            });
        }
    }

    /**
     * 绑定数据
     *
     * @param viewid
     * @param taskID
     */
    public void Binding(String viewid, String taskID) {
        // viewid and taskID are not used; the base list's adapter is told to redraw.
        BaseList.loadingView.setVisibility(View.GONE);
        BaseList.setVisibility(View.VISIBLE);
        BaseList.listView.setVisibility(View.VISIBLE);
        BaseList.adapter.notifyDataSetChanged();
    }

    /**
     * 检测数据区域是否为空
     */
    public void CheckDataEmpty() {

    }

    /**
     * 更新更多按钮的显示状态
     */
    public void UpdateMoreButton() {
        // Content height is estimated as item count times the height of item 0, measured with
        // unspecified specs; for example 5 items of 100px give 500, which is under an 800px
        // parent, so the button is hidden.
        int parentPageHeight = ((View) listView.getParent()).getHeight();
        int itemHeight = 0;
        View item = adapter.getView(0, null, listView);
        if (item != null) {
            item.measure(0, 0);
            itemHeight = item.getMeasuredHeight();
        }
        // A height of 0 means the parent has not been laid out, so the button is hidden.
        if (parentPageHeight == 0) {
            HideMoreButton();
        } else if (BaseList.adapter.getCount() * itemHeight < parentPageHeight) {
            HideMoreButton();
        }
    }

    /**
     * 显示更多按钮
     */
    public void ShowMoreButton() {

    }

    /**
     * 显示loading视图
     */
    public void ShowLoading() {
        // The no-data view is hidden too, so only the loader shows.
        BaseList.loadingView.setVisibility(View.VISIBLE);
        BaseList.nodataView.setVisibility(View.GONE);
        BaseList.listView.setVisibility(View.GONE);
    }


}
