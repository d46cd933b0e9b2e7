/*
 * Opens a read-only bill view and loads it in two chained requests, user permission first and bill
 * data second. Every outcome hides the loading view. The done button opens a T1EditController on
 * the same model, and it becomes visible only after the data loads and CanUpdate allows it. Update
 * and Add reload the fields when the model changes.
 */
package zaltenix.iasst.t1.controller;

import android.view.View;

import java.util.List;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;
import zaltenix.iasst.t1.model.T1ButtonModel;
import zaltenix.iasst.t1.model.T1Model;
import zaltenix.iasst.t1.view.IT1UpdateView;
import zaltenix.iasst.t1.view.T1DisplayView;

//查看单据控制器：列表的一行，点击后只读显示该单据；有修改权限时可进入编辑
public class T1DisplayController extends T1Controller implements IT1UpdateView {
	public T1DisplayController(T1Model m) {
		super(m);
	}

	@Override
	public void ShowView() {
		current = this;
		t1View = new T1DisplayView();
		t1View.Show();
	}

	//每次打开都是新的视图：生成单元格和分录，获取单据数据后显示
	@Override
	public void InitFinish() {
		isAddButton = false;
		AddFirstTabs();
		AddEntryTabs();
		t1View.SetDoneButton(new Runnable() {
			@Override
			public void run() {
				T1EditController ctler = new T1EditController(model);
				ctler.ShowView();
				ctler.InitFinish();
			}
		});
		model.GetUserPermission(new BaseRunnable() {
			@Override
			public void run() {
				AddButtons();
				// Buttons are added from the permission result before the data request is sent.
				model.GetData(new BaseRunnable() {
					@Override
					public void run() {
						t1View.SetLoadingViewVisible(View.GONE);
						LoadData(model.dataObject, model.templateModel);
						if (model.CanUpdate())
							t1View.SetDoneButtonVisible(View.VISIBLE);
					}
				}, new BaseRunnable() {
					@Override
					public void run() {
						t1View.SetLoadingViewVisible(View.GONE);
						// The failure callback may carry no result; a null or empty error falls
						// back to a generic message.
						T1HttpDatabaseResult result = (T1HttpDatabaseResult) data;
						if (result != null && result.error.length() > 0) T1Log.Show(result.error);
						else T1Log.Show("获取单据数据出错");
					}
				}, new BaseRunnable() {
					@Override
					public void run() {
						t1View.SetLoadingViewVisible(View.GONE);
						T1Log.Show("获取单据数据超时");
					}
				});
			}
		}, new BaseRunnable() {
			@Override
			public void run() {
				t1View.SetLoadingViewVisible(View.GONE);
				T1Log.Show("获取用户权限出现错误");
			}
		});
	}

	@Override
	public List<T1ButtonModel> GetButtons() {
		return model.templateModel.displayButtons;
	}

	@Override
	public String GetButtonStatus() {
		return "TShow";
	}

	@Override
	public boolean GetShowDeleteButton() {
		return false;
	}

	@Override
	public T1EntryController GetT1EntryController() {
		// Entries opened from here get the read-only entry controller, sharing this bill's model.
		T1EntryController ctler = new T1EntryDisplayController();
		ctler.model = model;
		return ctler;
	}

	//单据修改或新增后重新显示
	@Override
	public void Update(T1Model m) {
		// Skipped until the view exists, or when the model has no data.
		if (t1View != null && m.dataObject != null)
			LoadData(m.dataObject, m.templateModel);
	}

	@Override
	public void Add(T1Model m) {
		Update(m);
	}
}
