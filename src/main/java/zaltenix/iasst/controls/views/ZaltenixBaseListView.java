/*
 * Wraps an AbsListView of type T in a LinearLayout with loading and no-data views, keeps rows as
 * HashMaps in a ZaltenixListViewAdapter, and forwards drop refresh, touch and the more button to a
 * ZaltenixBaseListViewEx. Init must run once listView and cell are set, and before any data or
 * forwarding method, since those dereference adapter and the delegate. The add, update and remove
 * methods change adapter state without notifying it; Binding then shows the list, notifies,
 * optionally resizes and resets the busy flags.
 */
package zaltenix.iasst.controls.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.HashMap;

import zaltenix.iasst.controls.adapter.ZaltenixListViewAdapter;
import zaltenix.iasst.controls.interfaces.IZaltenixListViewGetView;
import zaltenix.iasst.controls.interfaces.IZaltenixListViewTouchCallBack;
import zaltenix.iasst.controls.views.extend.ZaltenixBaseListViewEx;

public class ZaltenixBaseListView<T extends AbsListView> extends LinearLayout {
    /**
     * Created by SetListView during Init and null before it, so every forwarding method below
     * needs Init first.
     */
    protected ZaltenixBaseListViewEx<T> zaltenixBaseListViewex;
    public View loadingView;
    public View nodataView;
    public T listView;
    public ZaltenixListViewAdapter adapter;
    /**
     * When true, Binding calls AutoSize to fit this view's height to its rows.
     */
    public boolean isAutoSize;
    /**
     * Must be set before Init, which copies it into the new adapter; AutoSize reads its rowHeight.
     */
    public ZaltenixListViewCell cell;
    public IZaltenixListViewGetView getView;
    /**
     * Asked first on each touch of listView; a true return stops the delegate from seeing the
     * event.
     */
    public IZaltenixListViewTouchCallBack touchCallBack = null;
    public int clickColor = Color.WHITE;
    public boolean isRunning = false;
    public boolean isRefreshing = false;

    public ZaltenixBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the attribute constructor, gives this view fill-parent width and height.
     */
    public ZaltenixBaseListView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    @SuppressLint("NewApi")
    public void Init() {
        // GetViews must assign listView before InitOnTouchEvent attaches a listener; that listener
        // looks up the delegate only when a touch arrives, so creating the delegate later in
        // SetListView still works.
        this.GetViews();
        this.InitOnTouchEvent();
        ZaltenixListViewAdapter adapter = new ZaltenixListViewAdapter();
        adapter.cell = cell;
        this.adapter = adapter;
        SetListView();
        listView.setAdapter(adapter);
        zaltenixBaseListViewex.SetAdpter(adapter);
    }

    protected void SetListView() {
        zaltenixBaseListViewex = new ZaltenixBaseListViewEx<T>(this);
    }

    /**
     * Empty here; Init calls it first, so an override must assign listView, and Binding also needs
     * loadingView and nodataView.
     */
    public void GetViews() {
    }

    public void SelectLastItem() {
    }

    /**
     * Pairs name[i] with value[i], so value needs at least name.length entries; the names replace
     * bindingNames and the row goes first or last.
     */
    public void AddData(String[] name, String[] value, boolean addFirst) {
        if (name == null || value == null) return;
        HashMap<String, Object> d = new HashMap<String, Object>();
        for (int i = 0; i < name.length; i++) {
            d.put(name[i], value[i]);
        }
        adapter.bindingNames = name;
        if (!addFirst)
            adapter.data.add(d);
        else
            adapter.data.add(0, d);
    }

    public void AddDataByIndex(String[] name, String[] value, int index) {
        if (name == null || value == null) return;
        // An index equal to the row count appends and a larger one is ignored, e.g. with 3 rows
        // index 3 inserts at the end and index 4 does nothing.
        if (adapter.data.size() < index) return;
        HashMap<String, Object> d = new HashMap<String, Object>();
        for (int i = 0; i < name.length; i++) {
            d.put(name[i], value[i]);
        }
        adapter.bindingNames = name;
        adapter.data.add(index, d);
    }

    /**
     * Merges the pairs into the existing row map in place, keeping keys not named; an index at or
     * past the row count is ignored.
     */
    public void UpdateData(int index, String[] name, String[] value) {
        if (name == null || value == null) return;
        if (adapter.data.size() < index + 1) return;
        HashMap<String, Object> d = adapter.data.get(index);
        for (int i = 0; i < name.length; i++) {
            d.put(name[i], value[i]);
        }
    }

    public void UpdateOneData(int index, String name, String value) {
        if (name == null || value == null) return;
        if (adapter.data.size() < index + 1) return;
        HashMap<String, Object> d = adapter.data.get(index);
        d.put(name, value);
        adapter.data.set(index, d);
    }



    @SuppressLint("NewApi")
    public void Binding(String viewid, String taskID) {
        // Copies the current row callback into the adapter before notifying, so a getView set
        // after Init still takes effect.
        adapter.getView = getView;
        loadingView.setVisibility(View.GONE);
        nodataView.setVisibility(View.GONE);
        SetListView(View.VISIBLE);
        adapter.notifyDataSetChanged();
        if (adapter.data.size() == 0) {
            SetListView(View.GONE);
        }
        if (isAutoSize) {
            AutoSize();
        }
        UpdateMoreButton();
        isRunning = false;
        isRefreshing = false;
    }

    public void UpdateMoreButton() {
        zaltenixBaseListViewex.UpdateMoreButton();
    }

    public void SetListView(int visible) {
        listView.setVisibility(visible);
    }

    public void ClearData(boolean isShowLoading) {
        if (adapter != null) {
            if (isShowLoading) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.data.clear();
                        adapter.notifyDataSetChanged();
                        nodataView.setVisibility(View.GONE);
                        SetListView(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.data.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

        }

    }

    public int GetHeight() {
        return 0;
    }

    public void AutoSize() {
        if (adapter != null) {
            final ViewGroup.LayoutParams p = listView.getLayoutParams();
            // Fixed row height times row count, e.g. rowHeight 60 with 5 rows gives 300.
            p.height = cell.rowHeight * adapter.getCount();
            // a negative row height means each row carries its own "rowheight"
            if (cell.rowHeight < 0) {
                p.height = 0;
                for (int i = 0; i < adapter.data.size(); i++) {
                    HashMap<String, Object> d = adapter.data.get(i);
                    if (d.containsKey("rowheight")) {
                        // Rows lacking the key add nothing, e.g. values "40" and "80" give 120; a
                        // non-numeric value makes parseInt throw.
                        p.height += Integer.parseInt(d.get("rowheight").toString());
                    }
                }

            }
            final ZaltenixBaseListView view = this;
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Applies the list view's params object, now holding the computed height, to
                    // this container on the UI thread.
                    view.setLayoutParams(p);

                }
            });
        }

    }

    public void InitOnTouchEvent(){
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(touchCallBack!=null &&touchCallBack.onTouchEvent(v,event))
                    return true;
                else
                    return zaltenixBaseListViewex.OnTouch(v, event);
            }
        });
    }

    public void ChangeHeaderViewByState() {
    }

    public void RemoveData(int index) {
        // Only an empty list is guarded; the index itself is not checked and the adapter is not
        // notified.
        if (adapter.data != null && adapter.data.size() >= 1) {
            adapter.data.remove(index);
        }
    }

    public void SetDropDownRefresh(Runnable callback) {
        zaltenixBaseListViewex.SetDropDownRefresh(callback);
    }

    /**
     * Kept for this view's own touch listener and also passed on to the delegate.
     */
    public void SetTouchCallBack(IZaltenixListViewTouchCallBack touchcallback) {
        touchCallBack = touchcallback;
        zaltenixBaseListViewex.SetTouchCallBack(touchcallback);
    }

    public void OnRefreshComplete() {
        zaltenixBaseListViewex.OnRefreshComplete();
    }

    public void AddMoreButton(Runnable callback) {
        zaltenixBaseListViewex.AddMoreButton(callback);
    }

    public void HideMoreButton() {
        zaltenixBaseListViewex.HideMoreButton();

    }

    public void ShowLoading(){
        zaltenixBaseListViewex.ShowLoading();
    }



}
