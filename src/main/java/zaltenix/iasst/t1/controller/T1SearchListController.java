/*
 * Runs a searchable list of T1Model records: a quick keyword search or grouped conditions are
 * turned into a filter string by T1SearchListModel, and GetSearchList fetches the results page by
 * page. Each record is wrapped in a T1DisplayController and added to the inherited adapter. Both
 * that controller and this one are registered on the record through AddUpdateView. A full page of
 * 10 stores a moreRunnable that repeats the same filter, and the view receives it when binding.
 */
package zaltenix.iasst.t1.controller;

import java.util.List;

import org.json.JSONArray;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.model.T1FilterGroupModel;
import zaltenix.iasst.t1.model.T1Model;
import zaltenix.iasst.t1.model.T1SearchListModel;
import zaltenix.iasst.t1.view.T1SearchListView;

/// <summary>
/// 搜索列表框控制器
/// </summary>
public class T1SearchListController extends T1ListController {
    public T1SearchListController(String typeName) {
        super(typeName);
        searchModel = new T1SearchListModel(typeName);

    }

    /**
     * Lets the anonymous callbacks pass this controller, since this inside them refers to the
     * callback.
     */
    T1SearchListController self = this;
    public T1SearchListModel searchModel;

    @Override
    public void ShowView(String title) {
        // A new view is created on every call, bound to this controller and the inherited name.
        t1ListView = new T1SearchListView(this);
        t1ListView.Show(name, title, null, null);
    }

    /**
     * 快速查询
     */
    public void SimpleSearch(String keys) {
        searchModel.SetSimpleFilter(keys);
        // Clearing before the first fetch makes a new search replace the rows; later pages fetched
        // through moreRunnable skip this step and append.
        adapter.ClearData();
        GetSearchList(searchModel.GetFilterString());
    }

    /**
     * 条件查询
     */
    public void ComplexSearch(JSONArray groups) {
        searchModel.SetComplexFilter(groups);
        adapter.ClearData();
        GetSearchList(searchModel.GetFilterString());
    }

    /**
     * 获取查询列表
     */
    public void GetSearchList(final String filter) {
        searchModel.GetSearchList(filter, new BaseRunnable() {
            @Override
            public void run() {
                List<T1Model> list = (List<T1Model>) data;
                for (T1Model m : list) {
                    T1DisplayController ctler = new T1DisplayController(m);
                    m.AddUpdateView(self);
                    m.AddUpdateView(ctler);
                    adapter.AddData(ctler);
                }
                adapter.notifyDataSetChanged();

                // Fewer than 10 results clear moreRunnable before binding.
                if (list.size() == 10) {
                    moreRunnable = new Runnable() {
                        @Override
                        public void run() {
                            GetSearchList(filter);
                        }
                    };
                } else {
                    moreRunnable = null;
                }
                t1ListView.Binding(moreRunnable, adapter);//绑定更多数据

                InitFinish();
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                // Both failure paths rebind with the moreRunnable left by the last successful
                // page. If nothing has loaded yet this becomes an init error; otherwise only a
                // message is shown.
                t1ListView.Binding(moreRunnable, adapter);//绑定更多数据

                if (adapter.datas.size() == 0) {
                    InitError("\u83b7\u53d6\u5217\u8868\u6570\u636e\u51fa\u9519");
                } else {
                    T1Log.Show("\u83b7\u53d6\u5217\u8868\u6570\u636e\u51fa\u9519");
                }
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                t1ListView.Binding(moreRunnable, adapter);//绑定更多数据

                if (adapter.datas.size() == 0) {
                    InitError("\u83b7\u53d6\u5217\u8868\u6570\u636e\u8d85\u65f6");
                } else {
                    T1Log.Show("\u83b7\u53d6\u5217\u8868\u6570\u636e\u8d85\u65f6");
                }
            }
        });
    }

    /**
     * 获取过滤器列表
     */
    public List<T1FilterGroupModel> GetFilterGroups() {
        // Filter groups come from the inherited model's template, not from searchModel.
        return model.templateModel.filterGroups;
    }
}
