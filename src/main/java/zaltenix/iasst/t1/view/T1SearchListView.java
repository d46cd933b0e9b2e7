/*
 * Search version of the list screen. After the base Show, it swaps the title bar for a search bar
 * and starts with both the list and the loading view hidden. It builds one radio group per filter
 * field returned by controller.GetFilterGroups. There are two search paths. Typing schedules
 * SimpleSearch to run 2 s after the last edit, and the find button sends the selected filters as
 * JSON to ComplexSearch. radioGroups, searchDatas and filterGroups are parallel lists sharing one
 * index, and GetFilterArray depends on that. searchCheckNum counts the groups not set to "全部", and
 * the find button is enabled only while it is above zero.
 */
package zaltenix.iasst.t1.view;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.adapter.T1ListViewAdapter;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1SearchListController;
import zaltenix.iasst.t1.model.T1FilterGroupModel;
import zaltenix.iasst.t1.model.T1ItemModel;
import zaltenix.iasst.t1.model.T1Model;

public class T1SearchListView extends T1ListView {

	T1SearchListController controller;
	// 搜索view
	View searchView;
	// 搜索文本框
	EditText searchText;
	// 过滤按钮
	TextView findButton;
	// 过滤view
	LinearLayout filterView;
	// 搜索按组
	List<RadioGroup> radioGroups = new ArrayList<RadioGroup>();
	// 过滤字段
	List<T1FilterGroupModel> filterGroups;
	// 搜索数据
	List<HashMap<String, T1ItemModel>> searchDatas = new ArrayList<HashMap<String, T1ItemModel>>();
	// 单选按钮选择数量，为0时不能点按钮
	int searchCheckNum = 0;

	public T1SearchListView(T1SearchListController slc) {
		controller = slc;
	}

	@Override
	public void Show(String name, String title, Runnable addRun, Runnable searchRun) {
		// The base Show must run first, because it inflates mainView and fills in the shared view
		// fields.
		super.Show(name, title, addRun, searchRun);
		findButton = (TextView) mainView.findViewById(R.id.listViewFindButton);
		searchView = mainView.findViewById(R.id.listViewSearchView);
		filterView = (LinearLayout) mainView
				.findViewById(R.id.listViewSearchFilter);
		searchText = (EditText) mainView.findViewById(R.id.listViewSearchText);
		searchText.setHint("搜索" + title);
		mainView.findViewById(R.id.listViewTitleBar).setVisibility(View.GONE);
		mainView.findViewById(R.id.listViewSearchBar).setVisibility(
				View.VISIBLE);
		
		contentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		// 搜索返回
		mainView.findViewById(R.id.listViewCancelButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SystemInfo.ShowPrevious();
					}
				});
		// 得到字段过滤选项
		filterGroups = controller.GetFilterGroups();
		// 创建过滤控件
		if (filterGroups.size() > 0)
			CreateSearchView();
		// 实时搜索事件
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				searchView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // The text is read when the runnable fires, so it holds the text as of the last
                // edit.
                controller.SimpleSearch(searchText.getText().toString());
			}
		};
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 用户输入过程中不触发查询,移除待执行的查询
				handler.removeCallbacks(runnable);
				// Clearing the box cancels the search entirely and shows the filter panel again,
				// if there is one.
				if (s.toString().length() == 0) {
					// 输入框为空时显示单选框
					loadingView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
					if (filterGroups.size() > 0)
						searchView.setVisibility(View.VISIBLE);
				} else {
					// 用户停止输入2s后自动触发查询
					handler.postDelayed(runnable, 2000);
				}
			}
		});
		// 查询事件
		findButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.setVisibility(View.GONE);
		        loadingView.setVisibility(View.VISIBLE);
				JSONArray array = GetFilterArray();
				controller.ComplexSearch(array);
			}
		});
		// Starts disabled, since every group begins on "全部".
		findButton.setClickable(false);
	}

	// 创建过滤字段view
	public void CreateSearchView() {
		searchView.setVisibility(View.VISIBLE);
		for (T1FilterGroupModel filterGroup : filterGroups) {
			RelativeLayout item = (RelativeLayout) SystemInfo.inflater.inflate(
					R.layout.searchitem, null);
			item.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 80));
			TextView title = (TextView) item.findViewById(R.id.searchItemTitle);
			title.setText(filterGroup.fieldTitle + ":");
			RadioGroup radioGroup = (RadioGroup) item
					.findViewById(R.id.searchItemRadioGroup);
			radioGroups.add(radioGroup);
			// 标志最初默认为选中全部按钮
			radioGroup.setTag(true);
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							boolean isDefault = (Boolean) group.getTag();
							RadioButton rb = (RadioButton) group
									.findViewById(checkedId);
							// The count changes only on moves to or from "全部", not between two
							// specific options. Example: group A picks an option (1), B picks one
							// (2), A returns to "全部" (1), so the button stays enabled.
							if (rb.getText().equals("全部") && isDefault == false) {
								searchCheckNum--;
								group.setTag(true);
							} else if (!rb.getText().equals("全部")
									&& isDefault == true) {
								searchCheckNum++;
								group.setTag(false);
							}
							// 未选中按钮时不能点击搜索按钮
							if (searchCheckNum == 0) {
								findButton.setClickable(false);
								findButton.setBackgroundColor(Color
										.parseColor("#b5b5b5"));
							} else {
								findButton.setClickable(true);
								findButton.setBackgroundColor(Color
										.parseColor("#24a9cd"));
							}
						}
					});
			// 默认选中全部
			RadioButton allRb = (RadioButton) SystemInfo.inflater.inflate(
					R.layout.radiobutton, null);
			allRb.setText("全部");
			radioGroup.addView(allRb);
			// The tag is already true and the listener sees "全部", so this initial check leaves
			// searchCheckNum at 0.
			radioGroup.check(allRb.getId());
			HashMap<String, T1ItemModel> searchData = new HashMap<String, T1ItemModel>();
			for (T1ItemModel itemModel : filterGroup.items) {
				RadioButton rb = (RadioButton) SystemInfo.inflater.inflate(
						R.layout.radiobutton, null);
				rb.setText(itemModel.text);
				radioGroup.addView(rb);
				// Keyed by display text, so an item whose text repeats overwrites the earlier
				// model.
				searchData.put(itemModel.text, itemModel);
			}
			filterView.addView(item);
			// Appended in the same order as radioGroups, which keeps the indices aligned for
			// GetFilterArray.
			searchDatas.add(searchData);
		}
	}

	// 解析过滤字段
	public JSONArray GetFilterArray() {
		JSONArray datas=new JSONArray();
		for(int i=0;i<radioGroups.size();i++){
	        RadioGroup radioGroup=radioGroups.get(i);
			RadioButton rb=(RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
			String item=rb.getText().toString();
			// Groups left on "全部" add nothing. A selected option adds an object with fieldName
			// from filterGroups[i] and value from the matching model.
			if(!item.equalsIgnoreCase("全部")){
				T1ItemModel model=searchDatas.get(i).get(item);
				JSONObject data = new JSONObject();
				try {
					data.put("fieldName", filterGroups.get(i).fieldName);
					data.put("value", model.value);
					datas.put(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		return datas;
	}

	// 初始化列表数据
	@Override
	public void InitFinish(T1ListViewAdapter adapter, T1Model model) {
		super.InitFinish(adapter, model);
		// 隐藏新增按钮
		addButton.setVisibility(View.GONE);
		addButton.setOnClickListener(null);
	}

}
