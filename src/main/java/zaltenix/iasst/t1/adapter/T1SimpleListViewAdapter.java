/*
 * Stores popup rows as T1ListViewItem maps and binds them into T1ListViewCell views. AddData does
 * not notify the view, so callers call Binding after a batch. SetImage is also used by
 * T1ListViewAdapter.
 */
package zaltenix.iasst.t1.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.view.T1ListViewCell;

//弹出列表的适配器：每行一段文字，多选时带勾选框
public class T1SimpleListViewAdapter extends BaseAdapter implements IT1ListViewAdapter {
	public List<T1ListViewItem> datas = new ArrayList<T1ListViewItem>();

	@Override
	public void ClearData() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public void AddData(String text, Boolean check) {
		// A text-only row has empty image, content and footer and no extra data.
		AddData("", text, "", "", check, null);
	}

	@Override
	public void AddData(String image, String head, String content, String footer, Boolean check, JSONObject data) {
		T1ListViewItem item = new T1ListViewItem();
		item.data.put("image", image);
		item.data.put("head", head);
		item.data.put("content", content);
		item.data.put("footer", footer);
		item.data.put("isChose", check);
		item.data.put("data", data);
		datas.add(item);
	}

	@Override
	public void Binding() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T1ListViewItem item = datas.get(position);
		T1ListViewCell cell;
		if (convertView instanceof T1ListViewCell) {
			cell = (T1ListViewCell) convertView;
		} else {
			// New cells use the app-wide SystemInfo.context and are set up with Init before their
			// child views are filled.
			cell = new T1ListViewCell(SystemInfo.context);
			cell.Init();
		}
		String head = (String) item.data.get("head");
		SetImage(cell, (String) item.data.get("image"));
		cell.titleView.setText(head);
		// If the head is "A" and the content is "A", only one line shows.
		SetLine(cell.contentView, (String) item.data.get("content"), head);
		SetLine(cell.bottomView, (String) item.data.get("footer"), head);
		cell.deleteView.setVisibility(View.GONE);
		Boolean isChose = (Boolean) item.data.get("isChose");
		// A null isChose hides the checkbox; TRUE shows it checked and FALSE unchecked.
		cell.chooseView.setVisibility(isChose == null ? View.GONE : View.VISIBLE);
		cell.chooseImage.setImageResource(Boolean.TRUE.equals(isChose) ? R.drawable.choose : R.drawable.unchoose);
		// A fresh holder on every bind points item.viewHolder at the cell now showing this row.
		item.viewHolder = new T1ListViewItem.ViewHolder();
		item.viewHolder.mChoose = cell.chooseImage;
		return cell;
	}

	//有图片时显示图片，否则隐藏图片
	static void SetImage(T1ListViewCell cell, String image) {
		// image must be non-null; an empty string hides the view, clearing a reused cell's
		// picture.
		if (image.length() > 0) {
			cell.imageView.setVisibility(View.VISIBLE);
			SystemInfo.imageLoader.displayImage(image, cell.imageView, SystemInfo.displayImageOptions);
		} else {
			cell.imageView.setVisibility(View.GONE);
		}
	}

	//空行或与标题重复的行不显示
	static void SetLine(TextView view, String text, String head) {
		view.setText(text);
		view.setVisibility(text.length() > 0 && !text.equals(head) ? View.VISIBLE : View.GONE);
	}
}
