/*
 * Drives a popup list for picking values: Show opens the view and captures its ListView,
 * SetAdapter binds an adapter to it, and the LoadData overloads fill the adapter either from a
 * plain string list or from paged lookup requests made through T1PopupModel. Lookup results arrive
 * in callbacks and are added to the adapter. When a full page of 10 comes back, a scroll listener
 * fetches the next page once the user stops on the last row, and isLoadingMore keeps that from
 * firing twice. It also starts a QR scan whose result becomes a JSON filter for a model query.
 * Show must run before SetAdapter or BindingLookup, since listView is only set there.
 */
package zaltenix.iasst.t1.controller;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.Common;
import zaltenix.iasst.device.interfaces.IQRCode;
import zaltenix.iasst.device.zxing.view.CaptureActivity;
import zaltenix.iasst.t1.adapter.IT1ListViewAdapter;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1LookupModel;
import zaltenix.iasst.t1.model.T1PopupModel;
import zaltenix.iasst.t1.view.T1PopupView;

/// <summary>
/// List弹出窗口Controller
/// </summary>
public class T1PopupController {
    public T1Controller parentController;
    T1PopupModel model;
    T1PopupView pv;

    ListView listView;
    IT1ListViewAdapter adapter;

    /**
     * Guards the scroll listener so only one page request is pending; it is set in
     * onScrollStateChanged and cleared after each bind or failure.
     */
    boolean isLoadingMore;//是否在加载更多
    /**
     * Also decides the check value given to the adapter: true for string lists, false for lookup
     * rows, and null when not in multi-select.
     */
    boolean isMulti = false;//是否多选模式

    public T1PopupController() {
        isLoadingMore = false;

        model = new T1PopupModel();
        pv = new T1PopupView();
    }

    /// <summary>
    /// 显示
    /// </summary>
    public void Show(BaseRunnable itemClickRun) {
        pv.Show();

        // The view's ListView exists only after pv.Show(), so SetAdapter, BindingLookup and the
        // footer calls depend on this assignment.
        this.listView = pv.popupListView;
        pv.SetItemClickEvent(itemClickRun);
    }

    /// <summary>
    /// 数据适配器
    /// </summary>
    public void SetAdapter(IT1ListViewAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter((ListAdapter) adapter);//绑定到ListView
    }

    public void LoadData(List<String> strings) {
        // An empty list leaves the adapter's previous rows in place and only shows the no-result
        // state.
        if (strings.size() != 0) {
            adapter.ClearData();
            Boolean check = null;
            if (isMulti) {
                check = true;
            }
            for (String str : strings) {
                adapter.AddData(str, check);
            }
            Binding();
        } else {
            pv.ShowNoResult(false);
        }
    }

    /// <summary>
    /// 加载数据
    /// </summary>
    public void LoadData(final T1FieldModel fm, final String query) {
        // Resets the model's flag and clears the rows, so a new query starts over instead of
        // appending to the previous results.
        model.ResetFlag();
        adapter.ClearData();

        GetLookupListData(fm, query);
    }

    /// <summary>
    /// 数据绑定
    /// </summary>
    public void Binding() {
        adapter.Binding();//数据绑定

        pv.HideLoading();
    }

    /// <summary>
    /// 增加查询功能
    /// </summary>
    public void SetSearch(BaseRunnable searchRun) {
        pv.SetSearch(searchRun);
    }

    /// <summary>
    /// 多选功能
    /// </summary>
    public void SetMulti(BaseRunnable doneRun) {
        isMulti = true;
        pv.SetMulti(doneRun);
    }

    /// <summary>
    /// 加载更多功能
    /// </summary>
    public void AddMoreLoading() {
        pv.AddMoreLoading();
    }

    /// <summary>
    /// ListView底部空格
    /// </summary>
    public void AddListFooter() {
        pv.AddListFooter();
    }

    /// <summary>
    /// 获取数据
    /// </summary>
    public void GetLookupListData(final T1FieldModel fm, final String query) {
        // In multi-select mode lookup rows start unchecked, unlike LoadData(List), which adds its
        // rows checked; null means the row has no check state.
        final Boolean check = isMulti ? Boolean.FALSE : null;
        model.GetLookupListData(parentController, fm, query, new BaseRunnable() {
            @Override
            public void run() {
                List<T1LookupModel> ms = (List<T1LookupModel>) data;
                // Only an empty response while flag is "0" shows no-result. An empty response with
                // any other flag falls through and binds with no more-runnable, which removes the
                // load-more footer. The argument is true only when a non-empty query was given.
                if (ms.size() == 0 && model.flag.equals("0")) {
                    pv.ShowNoResult((query == null || query.length() <= 0) ? false : true);
                    return;
                }
                for (T1LookupModel m : ms) {
                    JSONObject displayData = m.GetObject(fm.display);
                    // A row without display data stops the whole page: rows already added stay in
                    // the adapter but are not bound, and the load lock is released.
                    if (displayData == null) {
                        pv.ShowNoResult((query == null || query.length() <= 0) ? false : true);
                        isLoadingMore = false;
                        return;
                    }
                    String name = m.GetItemModel(fm.display).text;
                    adapter.AddData("", name, name, name, check, displayData);
                }
                Runnable more=null;
                // A page of exactly 10 is treated as possibly having more; the same field and
                // query are passed again, and where the next page starts is left to the model.
                if (ms.size() == 10) {
                    more = new Runnable() {
                        @Override
                        public void run() {
                            GetLookupListData(fm, query);
                        }
                    };
                }
                BindingLookup(more);
                pv.HideNoResult();
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                // On failure the rows loaded so far are still bound and the lock is released, so a
                // later scroll can request again.
                Binding();
                isLoadingMore = false;
                T1Log.Show("\u83b7\u53d6\u6570\u636e\u51fa\u73b0\u9519\u8bef");
            }
        });
    }

    /// <summary>
    /// 绑定更多事件
    /// </summary>
    public void BindingLookup(final Runnable moreRunnable) {
        if (moreRunnable != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int lastItemIndex;

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Worked example: with firstVisibleItem 0 and 11 visible rows the index is 9,
                    // which matches the last of 10 adapter rows. In multi mode one more row is
                    // discounted, so 12 visible rows are needed.
                    lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;//最后一行索引
                    if (isMulti) {
                        lastItemIndex--;
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        //当滚到最后一行且停止滚动时，执行加载
                        if (lastItemIndex == adapter.getCount() - 1 && isLoadingMore == false) {
                            isLoadingMore = true;
                            moreRunnable.run();
                        }
                    }
                }
            });
        } else {
            // Without a further page, the load-more footer is dropped from the list.
            listView.removeFooterView(pv.moreLoadingView);
        }
        Binding();//数据绑定
        isLoadingMore = false;
    }

    /// <summary>
    /// 返回Lookup列表项
    /// </summary>
    public List<T1LookupModel> GetLookupModel() {
        return model.datas;
    }


    /// <summary>
    /// 获取扫描配置
    /// </summary>
    public void GetScanConfig(T1FieldModel fm, final BaseRunnable run, final BaseRunnable erun) {
        // Success data is copied onto run before it runs. Both failure callbacks end in erun, but
        // only the first one shows a message.
        model.GetScanConfig(fm, new BaseRunnable() {
            @Override
            public void run() {
                run.data = data;
                run.run();
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                T1Log.Show("\u83b7\u53d6\u626b\u63cf\u914d\u7f6e\u6570\u636e\u51fa\u73b0\u9519\u8bef");
                erun.run();
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                erun.run();
            }
        });
    }

    /// <summary>
    /// 获取二维码
    /// </summary>
    public void GetQRCode(final T1FieldModel fm, final String field, final String identifier, final int length, final BaseRunnable run) {
        Common.SetContext(SystemInfo.activity);//设置调用当前Activity
        Intent intent = new Intent(SystemInfo.activity, CaptureActivity.class);
        // The scanner reports back through a static callback, so it is set before the activity
        // starts; a later scan request replaces it.
        CaptureActivity.callback = new IQRCode() {
            @Override
            public void Run(String s) {
                if (s != null && s.length() > 0) {
                    String f, v;
                    // A marker character at index 4 marks a structured code. It must start with
                    // identifier and be long enough to hold identifier, the marker and length
                    // characters. Example: identifier "ABCD", length 6 and s
                    // "ABCD"+marker+"123456" give v = s.substring(5, 11) = "123456". Any other
                    // non-empty string is looked up whole as ItemCode.
                    if (s.indexOf("\u03b1") == 4) {
                        if (s.length() < length + identifier.length() + 1 || !s.substring(0, identifier.length()).equals(identifier)) {
                            T1Log.Show("\u4e8c\u7ef4\u7801\u65e0\u6548!");
                            return;
                        }

                        f = field;
                        v = s.substring(identifier.length() + 1, identifier.length() + 1 + length);
                    } else {
                        f = "ItemCode";
                        v = s;
                    }

                    // Builds
                    // {"logic":"or","condition":[{"property":f,"operators":"doubleEqual","valueType":"string","value":v}]}.
                    // A JSONException only prints its trace, and whatever was built is still
                    // queried.
                    JSONObject jObject = new JSONObject();
                    JSONArray array = new JSONArray();
                    JSONObject condition = new JSONObject();
                    try {
                        jObject.put("logic", "or");

                        condition.put("property", f);
                        condition.put("operators", "doubleEqual");
                        condition.put("valueType", "string");
                        condition.put("value", v);
                        array.put(condition);

                        jObject.put("condition", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Query(fm, jObject.toString(), run);
                }
            }
        };
        SystemInfo.activity.startActivity(intent);
    }

    /// <summary>
    /// 根据Fitler查询
    /// </summary>
    public void Query(T1FieldModel fm, String filter, final BaseRunnable run) {
        // run is called only on success, with data cast to JSONObject; on failure only a message
        // is shown.
        model.Query(fm, filter, new BaseRunnable() {
            @Override
            public void run() {
                run.data = (JSONObject) data;
                run.run();
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                T1Log.Show("\u67e5\u8be2\u4e8c\u7ef4\u7801\u6570\u636e\u51fa\u73b0\u9519\u8bef");
            }
        });
    }
}
