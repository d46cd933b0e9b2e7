/*
 * Runs a list dialog for a linked object. The constructor builds a T1ListDialogModel and keeps the
 * selected IDs, action ID and title. ShowView creates the T1ListDialogView, and InitFinish adds
 * the tabs, then asks the model for the dialog data and fills the form and bottom buttons from the
 * reply. Each button posts the current form together with the model's "dict" object. It then acts
 * on the returned action list by closing the screen, reloading the previous controller's form, or
 * reloading this form. Each request takes three callbacks, and every one of them first hides the
 * loading view that was shown.
 */
package zaltenix.iasst.t1.controller;

import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;
import zaltenix.iasst.t1.model.T1ButtonModel;
import zaltenix.iasst.t1.model.T1ListDialogModel;
import zaltenix.iasst.t1.view.T1ListDialogView;

/// <summary>
/// 列表弹出框控制器
/// </summary>
public class T1ListDialogController extends T1Controller {
    /**
     * Sent to the server as "idString" when the dialog data is requested.
     */
    String selectIDs;//选择ID列表
    /**
     * Sent as "actionId" only for the initial data request; button posts send the button's own id
     * instead.
     */
    String actionID;//动作ID

    String title;//标题

    public T1ListDialogController()
    {

    }
    public T1ListDialogController(String linkObjectType, String linkObjectID, String idString, String actionID, String title)
    {

        // The model is keyed by the linked object's type and ID; GetButtons and GetTypeName later
        // read its templateModel.
        model = new T1ListDialogModel(linkObjectType, linkObjectID);
        this.selectIDs = idString;
        this.actionID = actionID;
        this.title = title;

    }

    /// <summary>
    /// 初始化完成
    /// </summary>
    @Override
    public void InitFinish() {
        AddFirstTabs();
        AddEntryTabs();
        // Callbacks in order: a success handler, a failure handler that prefers the server's error
        // text, and a third handler that only hides loading and shows a fixed message.
        model.GetDialogData(GetDialogDataValue(), new BaseRunnable() {
            @Override
            public void run() {
                t1View.SetLoadingViewVisible(View.GONE);//隐藏LoadingView

                // Buttons are added before LoadData, so they exist even if reading the form throws
                // a JSONException below.
                AddButtons();//初始化Dialog底部按键

                try {


                    T1HttpDatabaseResult result = (T1HttpDatabaseResult) data;
                    // An error text is shown but does not stop processing, so a reply carrying
                    // both an error and data still loads the form.
                    if (result.error.length() > 0) {
                        T1Log.Show(result.error);
                    }

                    // Requires createObject to hold a "form" object; if that key is missing, the
                    // JSONException is caught below and the form stays empty.
                    LoadData(model.createObject.getJSONObject("form"), model.templateModel);//加载数据

                    if (locationItemName != null)//自动获取地理位置模式
                    {
                        // The cell content named by locationItemName is cast to a TextView and
                        // filled later with whatever text the location callback delivers.
                        final TextView textView = (TextView) cellViews.get(locationItemName).GetCellContentView();
                        SystemInfo.GetLocation(new BaseRunnable() {
                            @Override
                            public void run() {
                                String strLocation = data.toString();
                                textView.setText(strLocation);//显示
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                t1View.SetLoadingViewVisible(View.GONE);//关闭LoadingView
                // A null data value skips the server-error check and falls through to the fixed
                // message.
                if (data != null) {
                    T1HttpDatabaseResult error = (T1HttpDatabaseResult) data;
                    if (error != null && error.error.length() > 0) {
                        T1Log.Show(error.error);
                        return;
                    }
                }
                T1Log.Show("\u83b7\u53d6Dialog\u521d\u59cb\u5316\u6570\u636e\u51fa\u73b0\u9519\u8bef");
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                t1View.SetLoadingViewVisible(View.GONE);//关闭LoadingView
                T1Log.Show("\u83b7\u53d6Dialog\u521d\u59cb\u5316\u6570\u636e\u51fa\u73b0\u8d85\u65f6");

            }
        });
    }

    /// <summary>
    /// 获取Dialog参数
    /// </summary>
    public RequestParams GetDialogDataValue() {
        RequestParams value = new RequestParams();
        value.put("idString", selectIDs);
        value.put("actionId", actionID);
        return value;
    }

    /// <summary>
    /// 显示View
    /// </summary>
    @Override
    public void ShowView() {
        t1View = new T1ListDialogView(title);
        t1View.Show();
    }

    /// <summary>
    /// 重写获取自定义按钮列表方法
    /// </summary>
    @Override
    public List<T1ButtonModel> GetButtons() {
        // Supplies the template's dialogButtons list as this dialog's custom buttons.
        return model.templateModel.dialogButtons;
    }

    /// <summary>
    /// 获取Dialog动作参数
    /// </summary>
    public RequestParams GetDialogActionValue(T1ButtonModel button) {
        JSONObject jObject = CreateDataJSONString();

        RequestParams value = new RequestParams();
        value.put("actionId", button.id);
        JSONObject dictObject = new JSONObject();
        try {
            dictObject.put("form", jObject);
            // If the model has no "dict" key, the exception is printed and postString carries only
            // {"form": ...}, because "form" was already put.
            dictObject.put("dict", model.createObject.getJSONObject("dict"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The form and dict travel together as one serialized JSON string in the "postString"
        // parameter.
        value.put("postString", dictObject.toString());
        return value;
    }

    /// <summary>
    /// 添加按键事件
    /// </summary>
    @Override
    public void AddMoreButton(final T1ButtonModel bm) {
        t1View.AddMoreButton(bm.title, new Runnable() {
            @Override
            public void run() {
                T1Log.Show("\u6b63\u5728\u5904\u7406\u6309\u94ae\u4e8b\u4ef6");
                t1View.SetContentLoadingViewVisible(View.VISIBLE);//显示内容LoadingView
                model.PostDialogAction(GetDialogActionValue(bm), new BaseRunnable() {
                    @Override
                    public void run() {
                        t1View.SetContentLoadingViewVisible(View.GONE);//隐藏内容LoadingView
                        try {
                            T1HttpDatabaseResult result = (T1HttpDatabaseResult) data;
                            if (result.success) {
                                // Tracks whether any returned action closed the screen, so the
                                // form is not reloaded after closing.
                                boolean isClose = false;
                                if (result.data.has("action")) {
                                    JSONArray actionArray = result.data.getJSONArray("action");
                                    // Actions run in array order. For example,
                                    // [{"name":"close"},{"name":"updateSource"}] first closes this
                                    // screen and then reloads the source form.
                                    for (int i = 0; i < actionArray.length(); i++) {
                                        JSONObject actionObject = actionArray.getJSONObject(i);
                                        String name = actionObject.getString("name");
                                        if (name.equals("close")) {
                                            isClose = true;
                                            SystemInfo.ShowPrevious();//关闭当前界面
                                        }
                                        // Reads dict.dialog_source.form from the reply and loads
                                        // it into the controller held in T1Controller.current,
                                        // using that controller's own template.
                                        if (name.equals("updateSource")) {
                                            //更新前一张界面修改的链接对象
                                            T1Controller.current.LoadData(result.data.getJSONObject("dict").getJSONObject("dialog_source").getJSONObject("form"), current.model.templateModel);
                                        }
                                    }
                                }
                                // When only "updateSource" or no action is returned, this dialog
                                // reloads its own form from the reply's "form" object.
                                if(!isClose) {
                                    LoadData(result.data.getJSONObject("form"), model.templateModel);
                                }
                            }
                            // Runs whether or not success is set, so a successful reply can still
                            // show a message.
                            if (result.error.length() > 0) {
                                T1Log.Show(result.error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new BaseRunnable() {
                    @Override
                    public void run() {
                        t1View.SetContentLoadingViewVisible(View.GONE);//隐藏内容LoadingView
                        // Shows the server's error text if there is any, otherwise a fixed
                        // message.
                        T1HttpDatabaseResult error = (T1HttpDatabaseResult) data;
                        if (error.error.length() > 0) {
                            T1Log.Show(error.error);
                            return;
                        }
                        T1Log.Show("\u6267\u884c\u6309\u94ae\u4e8b\u4ef6\u51fa\u73b0\u9519\u8bef");
                    }
                }, new BaseRunnable() {
                    @Override
                    public void run() {
                        t1View.SetContentLoadingViewVisible(View.GONE);//隐藏内容LoadingView
                        T1Log.Show("\u6267\u884c\u6309\u94ae\u4e8b\u4ef6\u51fa\u73b0\u8d85\u65f6");
                    }
                });
            }
        });
    }
    @Override
    public String GetTypeName() {
        // The type name is the name of the template the model loaded.
        return model.templateModel.name;
    }
}
