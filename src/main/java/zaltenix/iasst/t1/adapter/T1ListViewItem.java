/*
 * The data keys are image, head, content, footer, isChose and data, as T1SimpleListViewAdapter
 * fills them.
 */
package zaltenix.iasst.t1.adapter;

import android.widget.ImageView;

import java.util.HashMap;

//弹出列表的一行：data中"isChose"为是否选中，viewHolder为该行当前显示所用的控件
public class T1ListViewItem {
	public HashMap<String, Object> data = new HashMap<String, Object>();
	public ViewHolder viewHolder;

	public static class ViewHolder {
		public ImageView mChoose;
	}
}
