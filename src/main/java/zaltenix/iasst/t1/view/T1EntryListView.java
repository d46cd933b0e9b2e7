/*
 * Inflates one entry-list page and exposes its root, list and no-result views for the caller to
 * fill; T1CreateView adds the root as a tab page.
 */
package zaltenix.iasst.t1.view;

import android.view.View;
import android.widget.ListView;

import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;

public class T1EntryListView{
	public View mainView;
	public ListView listView;
	public View noResultView;
	public T1EntryListView() {
		mainView = SystemInfo.inflater.inflate(R.layout.createviewsecondtabview, null);
		noResultView = mainView.findViewById(R.id.createViewSecondTabViewNoResult);
		listView   = (ListView) mainView.findViewById(R.id.createViewSecondTabViewListView);
	}
}
