/*
 * Shows an editable form filled from the model's current data, then asks the server whether the
 * bill is locked. If editing is allowed, the done button validates and posts the changes; on
 * rejection or timeout it is hidden. isPostData and isPostEvent block a second submit while a post
 * or a change event is still in progress.
 */
package zaltenix.iasst.t1.controller;

import android.view.View;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;
import zaltenix.iasst.t1.model.T1ButtonModel;
import zaltenix.iasst.t1.model.T1Model;
import zaltenix.iasst.t1.view.T1EditView;

//编辑单据控制器：由查看单据的"编辑"按钮打开，检查锁定后可修改并提交，成功后更新各视图并返回列表
public class T1EditController extends T1Controller {
	public T1EditController(T1Model m) {
		super(m);
	}

	@Override
	public void ShowView() {
		current = this;
		t1View = new T1EditView();
		t1View.Show();
	}

	@Override
	public void InitFinish() {
		AddFirstTabs();
		AddEntryTabs();
		// Fields are filled from model.dataObject as it stands, without a new request.
		LoadData(model.dataObject, model.templateModel);
		RequestParams values = new RequestParams();
		values.put("billId", model.id);
		model.CheckLock(values, new BaseRunnable() {
			@Override
			public void run() {
				t1View.SetLoadingViewVisible(View.GONE);
				AddButtons();
				t1View.SetDoneButton(new Runnable() {
					@Override
					public void run() {
						// An in-flight post is reported first, and validation runs before the
						// change-event check.
						if (isPostData) T1Log.Show("正在处理数据，请稍候。。。");
						else if (CheckData()) {
							if (isPostEvent) T1Log.Show("正在处理改变事件，请稍候再试");
							else Post();
						}
					}
				});
			}
		}, new BaseRunnable() {
			@Override
			public void run() {
				t1View.SetLoadingViewVisible(View.GONE);
				t1View.SetDoneButtonVisible(View.GONE);
				T1HttpDatabaseResult result = (T1HttpDatabaseResult) data;
				if (result != null && result.error.length() > 0) T1Log.Show(result.error);
				else T1Log.Show("单据不能编辑");
			}
		}, new BaseRunnable() {
			@Override
			public void run() {
				t1View.SetLoadingViewVisible(View.GONE);
				t1View.SetDoneButtonVisible(View.GONE);
				T1Log.Show("检查单据锁定超时");
			}
		});
	}

	//提交修改
	void Post() {
		t1View.SetDoneButtonLoadingViewVisible(View.VISIBLE);
		// Set before the request so repeated taps are rejected until a callback clears it.
		isPostData = true;
		final JSONObject json = CreateDataJSONString();
		RequestParams values = new RequestParams();
		values.put("dataString", json.toString());
		model.UpdateObject(values, new BaseRunnable() {
			@Override
			public void run() {
				t1View.SetDoneButtonLoadingViewVisible(View.GONE);
				isPostData = false;
				T1HttpDatabaseResult result = (T1HttpDatabaseResult) data;
				if (result.error.length() > 0) T1Log.Show(result.error);
				// The posted JSON becomes the model's data, and UpdateViews refreshes the other
				// screens before returning to the previous one.
				model.dataObject = json;
				model.UpdateViews();
				SystemInfo.ShowPrevious();
			}
		}, new BaseRunnable() {
			@Override
			public void run() {
				t1View.SetDoneButtonLoadingViewVisible(View.GONE);
				// Every outcome clears isPostData so the button works again.
				isPostData = false;
				T1HttpDatabaseResult result = (T1HttpDatabaseResult) data;
				if (result != null && result.error.length() > 0) T1Log.Show(result.error);
				else T1Log.Show("修改失败");
			}
		}, new BaseRunnable() {
			@Override
			public void run() {
				t1View.SetDoneButtonLoadingViewVisible(View.GONE);
				isPostData = false;
				T1Log.Show("修改超时失败");
			}
		});
	}

	@Override
	public List<T1ButtonModel> GetButtons() {
		return model.templateModel.updateButtons;
	}

	@Override
	public String GetButtonStatus() {
		return "TUpdate";
	}
}
