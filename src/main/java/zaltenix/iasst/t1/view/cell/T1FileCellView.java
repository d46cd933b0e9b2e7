/*
 * Shows a field's attached files and downloads them on tap, with SetValue supplying the display
 * text and a JSON item array. A single item is downloaded at once. Several items open a
 * multi-select popup listing each item's "text", where tapping a row toggles its isChose flag and
 * the done action downloads only the flagged items. The download controller is created and
 * initialised on first use and then reused.
 */
package zaltenix.iasst.t1.view.cell;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.adapter.T1SimpleListViewAdapter;
import zaltenix.iasst.t1.controller.T1DownloadController;
import zaltenix.iasst.t1.controller.T1PopupController;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1FileCellView extends T1TextViewCellView {
	T1SimpleListViewAdapter simpleListViewAdapter = new T1SimpleListViewAdapter();
	JSONArray items;
	T1DownloadController dc;
	List<String> datas;
	@Override
	public View CreateView(final T1FieldModel fm,final IT1CellView cellView) {
		// The returned view is the inherited textView field, which is what this method returns.
		super.CreateView (fm, cellView);
		final BaseRunnable itemClickRun = new BaseRunnable()
		{
			@Override
			public void run() {
				
				// this.data is the posted row index; the local data below is that row's own map.
				int index= Integer.parseInt(this.data.toString());
				HashMap<String, Object> data = simpleListViewAdapter.datas.get(index).data;
				Boolean isChose = (Boolean) data.get("isChose");
				ImageView check = simpleListViewAdapter.datas.get(index).viewHolder.mChoose;
				// Each row's map must already hold an isChose Boolean, since a missing entry
				// cannot be unboxed.
				if(isChose == true)
				{
					data.put("isChose",false);
					check.setImageResource(R.drawable.unchoose);
				}
				else
				{
					data.put("isChose",true);
					check.setImageResource(R.drawable.choose);
				}
				simpleListViewAdapter.notifyDataSetChanged();
			}
		};
		
		final BaseRunnable doneRun = new BaseRunnable()
		{
			@Override
			public void run() {
				JSONArray array = new JSONArray();
				try {
					// Adapter rows and items share one index order because datas is built from
					// items in sequence, so row i selects items.get(i).
					int size = datas.size();
					for(int i=0;i<size;i++)
					{
						Boolean isChose = (Boolean) simpleListViewAdapter.datas.get(i).data.get("isChose");
						if(isChose == true)
							array.put(items.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(array.length() > 0 )
				{
					if(dc == null)
					{
						dc = new T1DownloadController();
						dc.Init();
					}
					dc.Download(array);
				}
			}
		};
		
		// Unlike the parent views, this one calls the cell view without a null check, so a cell
		// view must be given.
		cellView.GetCellView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no items the tap does nothing.
				if(items == null || items.length() == 0)
					return;
				else if(items.length() == 1)
				{
					if(dc == null)
					{
						dc = new T1DownloadController();
						dc.Init();
					}
					dc.Download(items);
				}
				else
				{
					T1PopupController pc = new T1PopupController();
					pc.Show(itemClickRun);
					pc.SetAdapter(simpleListViewAdapter);
					pc.SetMulti(doneRun);
					// Rebuilt on every open so the list follows the latest items from SetValue.
					datas = new ArrayList<String>();
					try {
						int length = items.length();
						for(int i=0;i<length;i++)
						{
							datas.add(items.getJSONObject(i).getString("text"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pc.LoadData(datas);
				}
			}
		});
		return textView;
	}
	@Override
	public void SetValue(T1ValueModel value) {
		// Unlike the parent views, this SetValue does not raise isSetting, so the change callback
		// can fire if it was wired.
		textView.setText(value.text);
		items = value.items;
	}
}
