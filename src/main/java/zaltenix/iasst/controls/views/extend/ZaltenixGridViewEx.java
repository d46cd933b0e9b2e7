/*
 * Load-more behaviour for a GridView with no footer view: AddMoreButton only stores the callback
 * and installs the forwarding scroll listener. OnScroll records the visible range.
 * OnScrollStateChanged runs the callback once scrolling stops on the last item, no load is already
 * running, and the content is taller than its parent. HideMoreButton clears the callback and
 * flags, which blocks further loads.
 */
package zaltenix.iasst.controls.views.extend;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import zaltenix.iasst.controls.views.ZaltenixBaseListView;

/**
 * 网格视图扩展
 */
public class ZaltenixGridViewEx extends ZaltenixBaseListViewEx<GridView> {
    /**
     * 最后显示到的item id
     */
    int lastVisibleItemCount = 0;
    /**
     * 第一个item的索引
     */
    private int firstItemIndex;


    public ZaltenixGridViewEx(ZaltenixBaseListView<GridView> zaltenixBaseListview) {
        super(zaltenixBaseListview);
    }


    /**
     * 添加更多按钮
     *
     * @param callback 点击更多后的回调事件
     */
    public void AddMoreButton(final Runnable callback) {
        // Later calls are ignored until HideMoreButton resets isAddMoreButton.
        if (!isAddMoreButton) {
            moreButtonRunnable = callback;
            SetOnScrollListener();
            isAddMoreButton = true;
        }
    }

    /**
     * 隐藏更多按钮
     */
    public void HideMoreButton() {
        // The listener stays installed, but a null callback fails the check in
        // OnScrollStateChanged.
        moreButtonRunnable = null;
        isAddMoreButton = false;
        BaseList.isRunning = false;
    }

    /**
     * 滚动移动事件
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    protected void OnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first item 12 with 8 visible gives 20, which equals a count of 20 when the
        // last item is on screen.
        lastVisibleItemCount = firstVisibleItem + visibleItemCount;
        firstItemIndex = firstVisibleItem;
    }

    /**
     * 滚动状态改变
     *
     * @param view
     * @param scrollState
     */
    @Override
    protected void OnScrollStateChanged(AbsListView view, int scrollState) {
        // Triggers only when idle at the end, with an adapter and callback present, no load
        // running, and content that overflows.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null
                && lastVisibleItemCount == adapter.getCount()
                && moreButtonRunnable != null && !BaseList.isRunning
                && HasScrollBar()) {
            SetMoreViewChildren(true);
            // Set before run so further idle events do not start a second load; HideMoreButton
            // clears it.
            BaseList.isRunning = true;
            moreButtonRunnable.run();
        }
    }


    /**
     * 是否包含滚动条(判断高度)
     *
     * @return
     */
    private boolean HasScrollBar() {
        // Adds up the measured height of every item, per item and not per grid row; for example 10
        // items of 50px give 500, which exceeds a 400px parent.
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
                // A parent height of 0 (not laid out yet) counts as no scroll bar.
                if (parentView.getHeight() != 0 && totalHeight > parentView.getHeight()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any exception while measuring makes the method return false.
            ex.printStackTrace();
        }
        return false;
    }


}
