/*
 * Edits one entry row in its own view, using the first group layout of the entry template as its
 * single tab, filled from entryModel's data. On done, the row is validated, serialized with a
 * RowNum field and stored back into entryModel, and then doneRun is called. The layout and data
 * come from entryModel, while model stays the owning bill.
 */
package zaltenix.iasst.t1.controller;

import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.IT1MobileLayout;
import zaltenix.iasst.t1.model.T1EntryModel;
import zaltenix.iasst.t1.view.T1EntryView;

//分录控制器：在单据的一个分录中录入一行（创建分录）
//model为所属单据的模型，entryModel为该行分录
public class T1EntryController extends T1Controller {
	public T1EntryModel entryModel;
	String entryName;

	//新分录：由分录模板和分录创建数据生成
	public void Init(String name, JSONObject templateObject, JSONObject createObject) {
		entryName = name;
		entryModel = new T1EntryModel(templateObject, createObject);
	}

	//已有分录
	public void Init(String name, T1EntryModel em) {
		entryName = name;
		entryModel = em;
	}

	@Override
	public void ShowView() {
		t1View = new T1EntryView();
		t1View.Show();
	}

	//生成分录的组布局并填入分录数据；完成时检查数据，把该行（行号为row）写入entryModel后运行doneRun
	public void InitFinish(final Runnable doneRun, final String row) {
		LinearLayout tab = t1View.AddFirstTab(entryName, 0);
		AddFirstTabCells(entryModel.templateModel.groupLayouts.get(0), tab);
		t1View.SetLoadingViewVisible(View.GONE);
		LoadData(entryModel.GetDataObject(), true);
		t1View.SetDoneButton(new Runnable() {
			@Override
			public void run() {
				if (CheckData()) {
					JSONObject json = CreateDataJSONString();
					try {
						JSONObject rowNum = new JSONObject();
						rowNum.put("value", row);
						rowNum.put("text", row);
						// RowNum holds the row string as both value and text; row "3" gives
						// {"value":"3","text":"3"}.
						json.put("RowNum", rowNum);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					entryModel.SetDataObject(json);
					doneRun.run();
				}
			}
		});
	}

	//分录的数据：该行分录数据加上各单元格的值
	@Override
	public JSONObject CreateDataJSONString() {
		return CreateDataJSONString(entryModel.GetDataObject().toString());
	}

	@Override
	public IT1MobileLayout GetMobilLayout() {
		return entryModel;
	}
}
