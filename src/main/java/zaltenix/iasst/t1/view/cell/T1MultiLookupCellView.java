/*
 * Provides a lookup cell where the user can choose several items. Tapping the host cell opens a
 * T1PopupController popup, and the popup's kind depends on whether anything is chosen yet. With
 * nothing chosen, it loads the full lookup list with paging and search, and doneRun copies each
 * checked row's display item into datas and models. Otherwise it lists only the chosen texts so
 * some can be unchecked, and simpleDoneRun keeps the rest. The text view shows the chosen texts
 * joined by commas, its watcher drives the delete button and change callback, and GetValue and
 * SetValue turn the models list into a T1ValueModel items array and back.
 */
package zaltenix.iasst.t1.view.cell;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.adapter.T1LookupListViewAdapter;
import zaltenix.iasst.t1.adapter.T1SimpleListViewAdapter;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1PopupController;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ItemModel;
import zaltenix.iasst.t1.model.T1LookupModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1MultiLookupCellView implements IT1CellContentView
{
	T1ValueModel value;
	ImageView icon;
	/**
	 * True only while SetValue writes the text, so the text watcher skips the change callback for
	 * values loaded in code.
	 */
	boolean isSetting;
	
	TextView textView;
	
	T1FieldModel field;
	View parentView,deleteButton,iconView;
	
	T1PopupController pc = new T1PopupController();
	T1LookupListViewAdapter popupListViewAdapter = new T1LookupListViewAdapter();
	T1SimpleListViewAdapter simpleListViewAdapter = new T1SimpleListViewAdapter();

	/**
	 * Kept index-aligned with models: datas.get(i) is the text of models.get(i), and simpleDoneRun
	 * looks up both by the same row index.
	 */
	List<String> datas = new ArrayList<String>();
	List<T1ItemModel> models = new ArrayList<T1ItemModel>();
	
	@Override
	public View CreateView(final T1FieldModel fm, final IT1CellView cellView) 
	{
		field=fm;
		textView=(TextView) SystemInfo.inflater.inflate(R.layout.textview, null);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setHint("\u9009\u62e9"+fm.title);
		// Without a host cell only the bare text view comes back, with no popup, icon, delete
		// button or listeners wired.
		if(cellView==null)return textView;
		pc.parentController=cellView.GetController();
		
		parentView=cellView.GetCellView();
		
		deleteButton=parentView.findViewById(R.id.createViewFirstTabViewCellDeleteImageMainView);
		deleteButton.setBackgroundResource(R.drawable.textviewselector);
		iconView=parentView.findViewById(R.id.createViewFirstTabViewCellImageMainView);
		iconView.setVisibility(View.VISIBLE);
		icon=(ImageView) parentView.findViewById(R.id.createViewFirstTabViewCellImageView);
		
		final BaseRunnable searchRun=new BaseRunnable()
		{

			@Override
			public void run() 
			{
				// The runnable's data carries the search text, and the full lookup list is
				// reloaded filtered by it.
				pc.LoadData(fm,data.toString());
			}
		};

		// toggles the check mark of the tapped row in the full lookup list
		final BaseRunnable itemClickRun=new BaseRunnable()
		{
			@Override
			public void run() {
				// The tapped row index arrives as text, so "3" toggles
				// popupListViewAdapter.datas.get(3); the local data map declared next shadows the
				// runnable's own data field.
				int index = Integer.parseInt(data.toString());
				HashMap<String, Object> data = popupListViewAdapter.datas.get(index).data;
				boolean isChose= (Boolean) data.get("isChose");
				ImageView check = popupListViewAdapter.datas.get(index).viewHolder.mChoose;
				if (isChose)
				{
					data.put("isChose", false);
					check.setImageResource(R.drawable.unchoose);
				}else {
					data.put("isChose", true);
					check.setImageResource(R.drawable.choose);
				}
				popupListViewAdapter.notifyDataSetChanged();
			}
		};

		final BaseRunnable doneRun=new BaseRunnable()
		{

			@Override
			public void run() 
			{
				// The selection is rebuilt from scratch, so anything chosen before and not checked
				// in this list is dropped.
				datas.clear();
				models.clear();
				String str="";
				for(int i=0;i<popupListViewAdapter.datas.size();i++)
				{
					boolean isChose=(Boolean) popupListViewAdapter.datas.get(i).data.get("isChose");
					if(isChose)
					{
						// Relies on adapter row i matching pc.GetLookupModel() entry i; if rows 0
						// and 2 are checked with display texts A and C, the text becomes "A,C".
						T1LookupModel d = pc.GetLookupModel().get(i);
						T1ItemModel model = d.GetItemModel(fm.display);
						if (str.length() > 0) {
							str = str.concat(",");
						}
						String text = model.text;
						str = str.concat(text);
						datas.add(text);
						models.add(model);
					}
				}
				textView.setText(str);
			}
		};

		// toggles the check mark of the tapped row in the list of already chosen items
		final BaseRunnable simpleItemClickRun=new BaseRunnable()
		{
			@Override
			public void run() {
				int index = Integer.parseInt(data.toString());
				HashMap<String, Object> data = simpleListViewAdapter.datas.get(index).data;
				boolean isChose= (Boolean) data.get("isChose");
				ImageView check = simpleListViewAdapter.datas.get(index).viewHolder.mChoose;
				if (isChose)
				{
					data.put("isChose", false);
					check.setImageResource(R.drawable.unchoose);
				}else {
					data.put("isChose", true);
					check.setImageResource(R.drawable.choose);
				}
				simpleListViewAdapter.notifyDataSetChanged();
			}
		};

		final BaseRunnable simpleDoneRun=new BaseRunnable()
		{
			@Override
			public void run()
			{
				// New lists are built because datas and models are still being read while
				// filtering, and they are swapped in only at the end.
				List<String> ds = new ArrayList<String>();
				List<T1ItemModel> ms = new ArrayList<T1ItemModel>();
				String str="";
				// Assumes the simple adapter holds one row per chosen text in datas order; with A,
				// B, C and B unchecked the text becomes "A, C", joined with a comma and space
				// unlike doneRun.
				for(int i=0;i<datas.size();i++)
				{
					boolean isChose=(Boolean) simpleListViewAdapter.datas.get(i).data.get("isChose");
					if(isChose)
					{
						T1ItemModel model = models.get(i);
						if (str.length() > 0) {
							str = str.concat(", ");
						}
						String text = datas.get(i);
						str = str.concat(text);
						ds.add(text);
						ms.add(model);
					}
				}
				datas = ds;
				models = ms;
				textView.setText(str);
			}
		};

		icon.setImageResource(R.drawable.morechoose);

		parentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// An empty selection opens the full searchable list, and any existing selection
				// opens only the chosen items for trimming.
				if(datas.size()==0)
				{
					pc.Show(itemClickRun);

					pc.AddMoreLoading();
					pc.AddListFooter();
					pc.SetAdapter(popupListViewAdapter);
					pc.SetSearch(searchRun);

					pc.SetMulti(doneRun);
					// Loading comes last, after Show, the adapter, search and done callbacks are
					// set.
					pc.LoadData(fm,null);
				}else{
					pc.Show(simpleItemClickRun);
					pc.SetAdapter(simpleListViewAdapter);
					pc.SetMulti(simpleDoneRun);
					pc.LoadData(datas);
				}
			}
		});
		textView.addTextChangedListener(new TextWatcher() 
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Empty text hides the delete button and drops its listener; tapping delete clears
				// both lists and the text, which fires this watcher again and hides the button.
				if(s.length()==0)
				{
					deleteButton.setVisibility(View.GONE);
					deleteButton.setOnClickListener(null);
				}else {
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							datas.clear();
							models.clear();
							textView.setText("");
						}
					});
				}
				// cellView is non-null here because the watcher is only added after the early
				// return.
				if((fm.changeEvent)&&(cellView.GetChangeRun()!=null)&&!isSetting)
				{
					cellView.GetChangeRun().run();
				}
			}
		});
		return textView;
	}

	@Override
	public T1ValueModel GetValue() 
	{
		// The value model is created once and reused, but its text and items are rebuilt from the
		// view and models on every call.
		if(value==null)
		{
			value=new T1ValueModel("","");
			value.name=field.name;
		}
		value.text=textView.getText().toString();
		// A fresh array stops repeated calls from appending the same items twice.
		value.items=new JSONArray();
		for(T1ItemModel model:models)
		{
			value.AddLookupItem(model);
		}
		return value;
	}

	@Override
	public void SetValue(T1ValueModel vm)
	{
		isSetting=true;
		value=vm;
		datas.clear();
		models.clear();
		// Each item must be a JSON object with a "text" entry; an entry that fails to parse is
		// logged and skipped.
		if( vm.items!=null &&vm.items.length()>0)
		{
			for(int i=0;i<vm.items.length();i++)
			{
				JSONObject item = null;
				try {
					item = vm.items.getJSONObject(i);
					datas.add(item.getString("text"));
					models.add(new T1ItemModel(item));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		textView.setText(vm.text);
		isSetting=false;
	}

	@Override
	public String CheckData() 
	{
		String msg="";
		// An empty string means valid; a required field with no text gets a message made of a
		// fixed prefix and the field title.
		if(field.required&&(textView.getText().length()==0))
		{
			msg="\u8bf7\u9009\u62e9"+field.title;
		}
		return msg;
	}

}
