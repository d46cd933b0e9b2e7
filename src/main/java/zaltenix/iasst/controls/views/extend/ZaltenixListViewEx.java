/*
 * Adds a pull-to-refresh header and a load-more footer to the ListView held by a
 * ZaltenixBaseListView. The constructor inflates and measures a header, hides it with a negative
 * top padding and attaches it. OnTouch then moves a state field among DONE, PULL_To_REFRESH,
 * RELEASE_To_REFRESH and REFRESHING, and ChangeHeaderViewByState restyles the header for each
 * state. SetDropDownRefresh turns the gesture on, installs a scroll listener that records the
 * first visible row and can fire the load-more runnable, and wraps the caller's Runnable. The
 * owner must call OnRefreshComplete to return to DONE, because BaseList.isRefreshing and
 * BaseList.isRunning are the shared flags that block repeated refreshes and loads.
 */
package zaltenix.iasst.controls.views.extend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.common.ZaltenixThread;
import zaltenix.iasst.controls.interfaces.IZaltenixListViewDropRefreshEvent;
import zaltenix.iasst.controls.interfaces.IZaltenixListViewTouchCallBack;
import zaltenix.iasst.controls.views.ZaltenixBaseListView;

/**
 * 自定义列表扩展控件
 * 1.具备下拉刷新功能
 */
public class ZaltenixListViewEx extends ZaltenixBaseListViewEx<ListView> {
    /**
     * 松开即更新
     */
    public static final int RELEASE_To_REFRESH = 0;
    /**
     * 下拉即更新
     */
    public static final int PULL_To_REFRESH = 1;
    /**
     * 更新中
     */
    public static final int REFRESHING = 2;
    /**
     * 完成
     */
    public static final int DONE = 3;
    /**
     * 载入中
     */
    public static final int LOADING = 4;
    /**
     * 实际的padding的距离与界面上偏移距离的比例
     */
    private final static int RATIO = 3;
    /**
     * Inflated once in the constructor; its top padding slides it into view, from
     * -headContentHeight (hidden) to 0 (fully shown while refreshing).
     */
    protected View refreshView = null;
    protected IZaltenixListViewTouchCallBack touchCallBack = null;
    /**
     * Turns the arrow from 0 to -180 degrees on entering RELEASE_To_REFRESH, and reverseAnimation
     * turns it back; both fill after, so the arrow keeps its last angle.
     */
    protected RotateAnimation animation;
    protected RotateAnimation reverseAnimation;
    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isRecored;
    /**
     * Raw touch Y where the pull began, recorded only while the list's first row is the header.
     */
    private int startY;
    private ImageView arrowImageView = null;
    private ProgressBar progressBar = null;
    private TextView headTips = null;
    private TextView headFinishTips = null;
    boolean isRefreshing = false;
    /**
     * Set in OnScroll and compared with adapter.getCount() to detect that the footer is the last
     * visible row.
     */
    int lastVisibleItemCount = 0;
    ZaltenixThread thread = null;
    /**
     * Measured header height: the padding that hides it and also the pull distance, in padding
     * pixels, that switches to RELEASE_To_REFRESH.
     */
    protected int headContentHeight;
    protected int headContentWidth;
    protected int state;
    /**
     * Set when the state enters RELEASE_To_REFRESH so that a later drop back to PULL_To_REFRESH
     * plays reverseAnimation; cleared when that animation is started and on ACTION_UP.
     */
    protected boolean isBack;
    private IZaltenixListViewDropRefreshEvent refreshListener;
    /**
     * 第一个可见item的索引
     */
    private int firstItemIndex;


    public ZaltenixListViewEx(ZaltenixBaseListView<ListView> zaltenixBaseListview) {
        super(zaltenixBaseListview);
        // Uses the wrapped BaseList's context, so the header shares its theme and resources.
        inflater = (LayoutInflater) BaseList.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refreshView = inflater.inflate(R.layout.tecullistviewheadview, null);
        // The header has no parent yet, so it is measured by hand here to learn its natural height
        // before it is hidden.
        measureView(refreshView);
        headContentHeight = refreshView.getMeasuredHeight();
        headContentWidth = refreshView.getMeasuredWidth();
        refreshView.setPadding(0, -1 * headContentHeight, 0, 0);
        refreshView.invalidate();
        // Added before InitRefreshValues, which looks up the header's child views and sets the
        // initial state DONE.
        listView.addHeaderView(refreshView, null, true);
        InitRefreshValues();
        SetRefreshAnimation();
    }


    @Override
    public boolean OnTouch(View v, MotionEvent event) {
        boolean result = false;
        if (isRefreshable == false) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start only once per gesture and only when the list is at its top, so
                // a pull that starts mid-list does not count.
                if (firstItemIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing short of the threshold (PULL_To_REFRESH) collapses the header;
                // releasing past it starts the refresh. The first branch sets DONE, so the second
                // cannot also run.
                if (state != REFRESHING && state != LOADING) {
                    if (state == PULL_To_REFRESH) {
                        state = DONE;
                        ChangeHeaderViewByState();
                    }
                    if (state == RELEASE_To_REFRESH) {
                        state = REFRESHING;
                        ChangeHeaderViewByState();
                        onRefresh();
                    }
                }
                // Resets so the next gesture records a fresh startY.
                isRecored = false;
                isBack = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // If ACTION_DOWN came while the list was scrolled down, the start is taken at the
                // first move after the list reaches its top.
                if (!isRecored && firstItemIndex == 0) {
                    isRecored = true;
                    startY = tempY;
                }
                // Worked example with headContentHeight 60 and RATIO 3: a 90px drag gives an
                // offset of 30, so the state is PULL_To_REFRESH and padding is -60+30=-30 (half
                // shown); a 180px drag gives 60 >= 60, so the state is RELEASE_To_REFRESH and
                // padding is 0; longer drags push the padding positive.
                if (state != REFRESHING && isRecored && state != LOADING) {
                    if (state == RELEASE_To_REFRESH) {
                        // Keeps the list pinned to its first row while the header is being pulled,
                        // so the drag moves the header, not the rows.
                        listView.setSelection(0);
                        if (((tempY - startY) / RATIO < headContentHeight)
                                && (tempY - startY) > 0) {
                            state = PULL_To_REFRESH;
                            ChangeHeaderViewByState();
                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            ChangeHeaderViewByState();
                        }
                    }
                    // Checks run in sequence within one move, so a state changed above is
                    // re-examined here and then gets its padding below in the same pass.
                    if (state == PULL_To_REFRESH) {
                        listView.setSelection(0);
                        if ((tempY - startY) / RATIO >= headContentHeight) {
                            state = RELEASE_To_REFRESH;
                            isBack = true;
                            ChangeHeaderViewByState();
                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            ChangeHeaderViewByState();
                        }
                    }
                    // Any downward motion from DONE starts a new pull; the padding block for
                    // PULL_To_REFRESH then applies at once.
                    if (state == DONE) {
                        if (tempY - startY > 0) {
                            state = PULL_To_REFRESH;
                            ChangeHeaderViewByState();
                        }
                    }
                    if (state == PULL_To_REFRESH) {
                        refreshView.setPadding(0, -1 * headContentHeight
                                + (tempY - startY) / RATIO, 0, 0);

                    }
                    if (state == RELEASE_To_REFRESH) {
                        refreshView.setPadding(0,
                                (tempY - startY) / RATIO - headContentHeight, 0,
                                0);
                    }
                }
                break;
            default:
                break;
        }
        // Any exception from the list's own handling is swallowed and the event is reported as not
        // consumed.
        try {
            result = listView.onTouchEvent(event);
        } catch (Exception x) {
        }
        return result;
    }

    @Override
    public void ChangeHeaderViewByState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                headTips.setVisibility(View.VISIBLE);
                headFinishTips.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                // Restarted on every entry into RELEASE_To_REFRESH so the arrow flips from its
                // resting angle.
                arrowImageView.startAnimation(animation);
                break;
            case PULL_To_REFRESH:
                progressBar.setVisibility(View.GONE);
                headTips.setVisibility(View.VISIBLE);
                headFinishTips.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);

                }
                break;
            case REFRESHING:
                // Padding 0 shows the whole header for the length of the refresh, whatever the
                // drag distance was.
                refreshView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                headFinishTips.setVisibility(View.GONE);
                break;
            case DONE:
                refreshView.setPadding(0, -1 * headContentHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                // Resets the arrow image after a refresh, since REFRESHING hid the arrow and left
                // its rotation cleared.
                arrowImageView.setImageResource(R.drawable.update_img);
                headFinishTips.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void SetRefreshAnimation() {
        // Rotates about the view's centre (0.5 of its own width and height); forward takes 250 ms,
        // reverse 200 ms.
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
    }

    /**
     * Does nothing until SetDropDownRefresh has set refreshListener.
     */
    private void onRefresh() {
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    /**
     * Parent spec 0 means UNSPECIFIED with size 0, so a fill-parent or wrap-content width and a
     * non-positive height are both measured unbounded; only a positive layout height is forced
     * exactly.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup
                .getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void InitRefreshValues() {
        headTips = (TextView) refreshView
                .findViewById(R.id.headtipsTextView);
        headFinishTips = (TextView) refreshView
                .findViewById(R.id.headlastUpdatedTextView);
        arrowImageView = (ImageView) refreshView
                .findViewById(R.id.headarrowImageView);
        progressBar = (ProgressBar) refreshView
                .findViewById(R.id.headprogressBar);
        state = DONE;
        // The pull gesture stays off until SetDropDownRefresh turns it on.
        isRefreshable = false;
        BaseList.isRefreshing = false;
    }

    @Override
    public void SetRefreshTitle(String title) {
        headTips.setText(title);
    }

    @Override
    public void SetRefreshFinishTitle(String title) {
        headFinishTips.setText(title);
    }

    /**
     * 设置为下拉刷新事件
     *
     * @param callback
     */
    @Override
    public void SetDropDownRefresh(final Runnable callback) {
        isRefreshable = true;
        BaseList.isRefreshing = false;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                OnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                OnScrollStateChanged(view, scrollState);
            }
        });
        refreshListener = new IZaltenixListViewDropRefreshEvent() {
            @Override
            public void onRefresh() {
                // Runs the callback only when no refresh is in progress; the flag stays set until
                // OnRefreshComplete clears it, so later pulls show the header but run nothing.
                if (callback != null && !BaseList.isRefreshing) {
                    BaseList.isRefreshing = true;
                    callback.run();
                }
            }
        };
    }

    /**
     * 刷新完成时调用
     */
    @Override
    public void OnRefreshComplete() {
        // Must follow every refresh the callback starts: it hides the header and lets the next
        // pull run the callback.
        state = DONE;
        ChangeHeaderViewByState();
        BaseList.isRefreshing = false;
    }


    public void HideMoreButton() {
        // Acts only when a footer is attached. Clearing moreButtonRunnable stops
        // OnScrollStateChanged from auto-loading, and clearing isRunning unblocks later loads.
        if (moreView != null && listView != null && listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(moreView);
            moreButtonRunnable = null;
            isAddMoreButton = false;
            BaseList.isRunning = false;
        }
    }


    /**
     * 根据状态设置更多按钮
     *
     * @param isLoading 是否读取中
     */
    protected void SetMoreViewChildren(boolean isLoading) {
        // 重新设置可见，因为刷新数据后需要再显示
        moreView.setVisibility(View.VISIBLE);
        // Loading shows the progress bar and text and hides the button; idle shows the button
        // only.
        if (!isLoading) {
            moreButton.setVisibility(View.VISIBLE);
            moreProgressBar.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            moreProgressBar.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 滚动事件
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    protected void OnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // ListView positions count the header before the adapter rows and the footer after them.
        // With 20 rows, first visible 12 and 10 visible, the last visible position is 21, the
        // footer, and 12+10-2 = 20 matches adapter.getCount().
        lastVisibleItemCount = firstVisibleItem + visibleItemCount - 2;
        // Zero means the header row is at the top, which OnTouch requires before it records a
        // pull.
        firstItemIndex = firstVisibleItem;
    }

    /**
     * 滚动状态修改
     *
     * @param view
     * @param scrollState
     */
    @Override
    protected void OnScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-loads only when scrolling stops with the footer attached, visible and last on
        // screen, no refresh or load running, and content taller than the parent. isRunning is set
        // before the runnable so repeated idle events do not start it again.
        if (moreButtonRunnable != null && listView.getFooterViewsCount() > 0 && moreView != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !BaseList.isRefreshing && adapter != null && lastVisibleItemCount == adapter.getCount() && moreView.getVisibility() == View.VISIBLE && !BaseList.isRunning && HasScrollBar()) {
            SetMoreViewChildren(true);

            BaseList.isRunning = true;
            moreButtonRunnable.run();
        }
    }

    /**
     * 添加更多视图
     */
    @Override
    protected void AddMoreView() {
        // The footer count checks in HideMoreButton, ShowMoreButton and OnScrollStateChanged
        // depend on this footer being attached.
        listView.addFooterView(moreView);
    }

    /**
     * 是否包含滚动条(判断高度)
     *
     * @return
     */
    private boolean HasScrollBar() {
        // Builds each adapter row fresh with getView and measures it unbounded (measure(0,0) is
        // UNSPECIFIED both ways), so cost grows with the item count. Example: five 100px rows with
        // 2px dividers total 508, which beats a 500px parent, so the result is true.
        try {
            int totalHeight = 0;
            if (adapter != null) {
                int c = adapter.getCount();
                for (int i = 0; i < c; i++) {
                    View item = adapter.getView(i, null, listView);
                    if (item != null) {
                        item.measure(0, 0);
                        totalHeight += item.getMeasuredHeight();
                    }
                }
                totalHeight += listView.getDividerHeight() * (c - 1);
                // A parent that has not been laid out yet reports height 0, so no scroll bar is
                // assumed.
                if (parentView.getHeight() == 0) {
                    return false;
                }
                if (totalHeight > parentView.getHeight()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 数据绑定
     *
     * @param viewid
     * @param taskID
     */
    @Override
    public void Binding(String viewid, String taskID) {
        // Both parameters are unused; refreshes the bound data and then switches between list and
        // empty view.
        BaseList.setVisibility(View.VISIBLE);
        BaseList.adapter.notifyDataSetChanged();
        CheckDataEmpty();
    }


    /**
     * 检测数据内容
     */
    @Override
    public void CheckDataEmpty() {
        // An empty adapter hides the list and shows loadingView instead.
        ShowDataView(BaseList.adapter.getCount() != 0);
    }


    /**
     * 显示数据区域
     *
     * @param isShow
     */
    public void ShowDataView(boolean isShow) {
        if (isShow) {
            BaseList.listView.setVisibility(View.VISIBLE);
            BaseList.loadingView.setVisibility(View.GONE);
        } else {
            BaseList.listView.setVisibility(View.GONE);
            BaseList.loadingView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示更多
     */
    @Override
    public void ShowMoreButton() {
        // Without an attached footer there is nothing to restyle, so the call does nothing.
        if (moreView != null && listView != null && listView.getFooterViewsCount() > 0) {
            SetMoreViewChildren(false);
        }
    }

}
