/*
 * Backs a ListView with controllers, each row taking its text and image from its controller's
 * mobile layout. A separate selected list tracks checked rows by identity and is kept in step on
 * remove and clear. The delete icon calls the shared deleteRun with the row position.
 */
package zaltenix.iasst.t1.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.model.IT1MobileLayout;
import zaltenix.iasst.t1.view.T1ListViewCell;

//单据列表和分录列表的适配器：每行一个控制器，按其移动布局显示（图片、标题、内容、底部、选择框、删除图标）
public class T1ListViewAdapter extends BaseAdapter {
	public List<T1Controller> datas = new ArrayList<T1Controller>();
	//选中的行
	List<T1Controller> selected = new ArrayList<T1Controller>();
	public boolean showDeleteButton;
	//点击删除图标时运行，data为行号
	public BaseRunnable deleteRun;

	public void AddData(T1Controller ctler) {
		datas.add(ctler);
		notifyDataSetChanged();
	}

	public void AddFirst(T1Controller ctler) {
		datas.add(0, ctler);
		notifyDataSetChanged();
	}

	public void RemoveData(int index) {
		// The removed controller also leaves selected, so a removed row cannot stay checked.
		selected.remove(datas.remove(index));
		notifyDataSetChanged();
	}

	public void ClearData() {
		datas.clear();
		selected.clear();
		notifyDataSetChanged();
	}

	//选中行的Id，以逗号分隔
	public String GetSelectedIDs() {
		String ids = "";
		// Walking datas rather than selected keeps list order: rows A, B, C with C then A checked
		// give A's id, then C's.
		for (T1Controller ctler : datas) {
			if (selected.contains(ctler)) {
				if (ids.length() > 0)
					ids += ",";
				ids += ctler.model.id;
			}
		}
		return ids;
	}

	public void RemoveSelected() {
		datas.removeAll(selected);
		selected.clear();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final T1Controller ctler = datas.get(position);
		// A recycled cell still shows another row, so every field below is reset; a new one comes
		// from the controller.
		final T1ListViewCell cell = convertView instanceof T1ListViewCell ? (T1ListViewCell) convertView : ctler.GetListViewCell();
		IT1MobileLayout layout = ctler.GetMobilLayout();
		T1SimpleListViewAdapter.SetImage(cell, layout.GetImageData());
		cell.titleView.setText(layout.GetHeadData());
		cell.contentView.setText(layout.GetContentData());
		cell.bottomView.setText(layout.GetFooterData());
		if (layout.ShowChoose()) {
			cell.chooseView.setVisibility(View.VISIBLE);
			cell.chooseImage.setImageResource(selected.contains(ctler) ? R.drawable.choose : R.drawable.unchoose);
			// The listener is rebound each time so a reused cell toggles this row's controller;
			// the icon is updated directly without a full refresh.
			cell.chooseView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selected.contains(ctler))
						selected.remove(ctler);
					else
						selected.add(ctler);
					cell.chooseImage.setImageResource(selected.contains(ctler) ? R.drawable.choose : R.drawable.unchoose);
				}
			});
		} else {
			cell.chooseView.setVisibility(View.GONE);
		}
		if (showDeleteButton) {
			cell.deleteView.setVisibility(View.VISIBLE);
			cell.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteRun != null) {
						// position is captured when the row was bound.
						deleteRun.data = position;
						deleteRun.run();
					}
				}
			});
		} else {
			cell.deleteView.setVisibility(View.GONE);
		}
		return cell;
	}
}
