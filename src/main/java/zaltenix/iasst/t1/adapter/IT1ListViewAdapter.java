/*
 * Rows are queued with AddData, and Binding then refreshes the list view.
 */
package zaltenix.iasst.t1.adapter;

import org.json.JSONObject;

//弹出列表的数据适配器；check为null时单选（无勾选框），否则为勾选框的初始状态
public interface IT1ListViewAdapter {
	void ClearData();
	void AddData(String text, Boolean check);
	void AddData(String image, String head, String content, String footer, Boolean check, JSONObject data);
	void Binding();
	int getCount();
}
