/*
 * Binds a list of entry controllers to a list view. Tapping a row opens that entry's own view. The
 * adapter's delete callback marks the entry as deleted and removes its row.
 */
package zaltenix.iasst.t1.controller;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.adapter.T1ListViewAdapter;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.model.T1EntryListModel;
import zaltenix.iasst.t1.view.T1EntryListView;

public class T1EntryListController {
	String name;
	List<T1EntryController> entryCtlers = new ArrayList<T1EntryController>();
	T1EntryListView t1EntryListView;
	T1EntryListModel model;
	public T1EntryListController(String name,String parentName){
		this.name=name;
		model=new T1EntryListModel(name, parentName);
		// The adapter is created here, but it is only attached by SetAdapter, which needs
		// t1EntryListView to be assigned first.
		adapter=new T1ListViewAdapter();
	}
	public void SetAdapter()
	{
		// Sets the adapter only when none is attached, so calling SetAdapter again keeps the
		// current one.
		if(t1EntryListView.listView.getAdapter()==null)
		{
			t1EntryListView.listView.setAdapter(adapter);
		}
		t1EntryListView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The bound check skips positions past the adapter's data, so a tap there does not
				// index outside datas.
				if(position<adapter.getCount())
				{
					T1EntryController ctler=(T1EntryController)adapter.datas.get(position);
					ctler.ShowView();
					ctler.InitFinish(new Runnable() {
						@Override
						public void run() {
							// When the entry finishes, the list redraws to show its edits, then
							// the previous screen is shown.
							adapter.notifyDataSetChanged();
							SystemInfo.ShowPrevious();
						}
					},ctler.entryModel.row);
				}
			}
		});
		adapter.deleteRun=new BaseRunnable(){public void run()
		{
			// The adapter passes the row index as a string in data, for example "2" for the third
			// row.
			int index=Integer.parseInt(data.toString());
			T1EntryController ctler=(T1EntryController)adapter.datas.get(index);
			// The entry is flagged "delete" before its row is dropped, so its model keeps a record
			// of the removal.
			ctler.entryModel.status="delete";
			adapter.RemoveData(index);
			if(adapter.datas.size()==0)
			{
				t1EntryListView.noResultView.setVisibility(View.VISIBLE);
			}
			// The list height is recomputed after the removal because the row count changed.
			T1Controller.setListViewHeightBasedOnChildren(t1EntryListView.listView, 0);
		}
		};
	}
	T1ListViewAdapter adapter;
}
