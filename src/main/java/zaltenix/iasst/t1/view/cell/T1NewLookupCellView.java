/*
 * Provides a lookup cell where the user picks one row. Tapping the host cell opens a paged,
 * searchable popup. A pick stores the key and display value, shows the display text, copies
 * matching data into the linked cells named in fm.lookups, and then calls SystemInfo.ShowPrevious.
 * Fields whose type is not "MeasureUnit" also ask the popup controller for a scan setup, and if
 * one arrives the icon becomes a scan button that turns a code into a lookup row. The delete
 * button restores the linked cells from the controller's create object and empties the value.
 */
package zaltenix.iasst.t1.view.cell;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.adapter.T1LookupListViewAdapter;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.controller.T1EntryController;
import zaltenix.iasst.t1.controller.T1PopupController;
import zaltenix.iasst.t1.model.T1FieldLookupModel;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ItemModel;
import zaltenix.iasst.t1.model.T1LookupModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1NewLookupCellView implements IT1CellContentView
{
	/**
	 * Replaced as a whole by each pick, scan, delete or SetValue; GetValue returns it as is, so it
	 * stays null until one of those runs.
	 */
	T1ValueModel value;
	ImageView icon;
	boolean isSetting;
	
	TextView textView;
	
	T1FieldModel field;
	View parentView,deleteButton;
	RelativeLayout iconView;
	T1PopupController pc = new T1PopupController();
	T1LookupListViewAdapter popupListViewAdapter = new T1LookupListViewAdapter();

	@Override
	public View CreateView(final T1FieldModel fm, final IT1CellView cellView) 
	{
		field=fm;
		textView=(TextView) SystemInfo.inflater.inflate(R.layout.textview, null);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setHint("\u9009\u62e9"+fm.title);
		// Without a host cell only the bare text view comes back, with nothing else wired.
		if(cellView==null)return textView;
		pc.parentController=cellView.GetController();
		parentView=cellView.GetCellView();
		
		deleteButton=parentView.findViewById(R.id.createViewFirstTabViewCellDeleteImageMainView);
		deleteButton.setBackgroundResource(R.drawable.textviewselector);
		iconView=(RelativeLayout) parentView.findViewById(R.id.createViewFirstTabViewCellImageMainView);
		iconView.setVisibility(View.VISIBLE);
		iconView.setGravity(Gravity.CENTER);
		icon=(ImageView) parentView.findViewById(R.id.createViewFirstTabViewCellImageView);

		final BaseRunnable searchRun=new BaseRunnable()
		{

			@Override
			public void run() 
			{
				pc.LoadData(fm,data.toString());
			}
		};

		// applies the chosen lookup row and fills the linked cells
		final BaseRunnable itemClickRun=new BaseRunnable()
		{

			@Override
			public void run() 
			{
				// The tapped row index arrives as text and selects the matching entry in
				// pc.GetLookupModel().
				int index=Integer.parseInt(data.toString());
				T1LookupModel d=pc.GetLookupModel().get(index);
				T1ItemModel displayMode=d.GetItemModel(fm.display);
				// The key comes from the otherKey item and the stored display from the display
				// item's value, while the text shown is the display item's text.
				value=new T1ValueModel(d.GetItemModel(fm.otherKey).value, displayMode.value);
				if(fm.lookups!=null)
				{
					for(T1FieldLookupModel lu:fm.lookups)
					{
						// For each mapping, the row's JSON under lu.sname goes into the cell named
						// lu.name on the same controller; if the JSON or the cell is missing, that
						// mapping is skipped.
						JSONObject json=d.GetJSON(lu.sname);
						if(json!=null)
						{
							T1ValueModel v=new T1ValueModel(json);
							IT1CellView cv=cellView.GetController().cellViews.get(lu.name);
							if(cv!=null)cv.SetValue(v);
						}
					}
				}
				textView.setText(displayMode.text);
				SystemInfo.ShowPrevious();
			}
		};
		
		parentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				pc.Show(itemClickRun);

				pc.AddMoreLoading();
				pc.SetAdapter(popupListViewAdapter);
				pc.SetSearch(searchRun);

				pc.LoadData(fm,null);
			}
		});
		
		// MeasureUnit fields always keep the plain icon and never ask for a scan setup.
		if(fm.type.equals("MeasureUnit"))
		{
			icon.setImageResource(R.drawable.nxt);
		}else{
			// The first callback gets the scan setup, and the second keeps the plain icon when
			// none is available.
			pc.GetScanConfig(fm,new BaseRunnable() {
				
				@Override
				public void run() 
				{
					JSONObject data=(JSONObject) this.data;
					int len;
					String field,identifier;
					// All three keys are needed; if any is missing or has the wrong type, the
					// plain icon stays and no click listener is added.
					try {
						field=data.getString("field");
						identifier=data.getString("identifier");
						len=data.getInt("length");
					} catch (JSONException e) {
						e.printStackTrace();
						icon.setImageResource(R.drawable.nxt);
						return;
					}
					final String fField=field;
					final String fIdentifier=identifier;
					final int fLen=len;
					icon.setImageResource(R.drawable.qr);
					iconView.setBackgroundResource(R.drawable.textviewselector);
					iconView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							pc.GetQRCode(fm,fField,fIdentifier,fLen,new BaseRunnable() {
								
								@Override
								public void run() 
								{
									JSONObject obj=(JSONObject) this.data;
									T1LookupModel d=new T1LookupModel(obj);
									T1ItemModel displayMode=d.GetItemModel(fm.display);
									// A scanned row sets the value and text as a list pick does,
									// but fills no linked cells and doesn't go back.
									value=new T1ValueModel(d.GetItemModel(fm.otherKey).value, displayMode.value);
									textView.setText(displayMode.text);
								}
							});
						}
					});
				}
			}, new BaseRunnable() {
				
				@Override
				public void run() 
				{
					icon.setImageResource(R.drawable.nxt);
				}
			});
		}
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
				if(s.length()==0)
				{
					deleteButton.setVisibility(View.GONE);
					deleteButton.setOnClickListener(null);
				}else {
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) 
						{
							// restores the linked cells to their initial values
							if(fm.lookups!=null)
							{
								for(T1FieldLookupModel lu:fm.lookups)
								{
									T1Controller ctler=cellView.GetController();
									IT1CellView cv=ctler.cellViews.get(lu.name);
									if(cv!=null)
									{
										JSONObject v=null;
										try {
											// Entry controllers keep their create object in
											// entryModel and other controllers in model; a name
											// missing from it throws, is logged, and the loop
											// moves on to the next lookup.
											if(ctler instanceof T1EntryController)
											{
												 T1EntryController ectler=(T1EntryController)ctler;
												v=ectler.entryModel.createObject.getJSONObject(lu.name);
											}else{
												v=ctler.model.createObject.getJSONObject(lu.name);
											}
											if(v!=null)
											{
												cv.SetValue(new T1ValueModel(v));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
							// The value becomes an empty model rather than null, so GetValue after
							// a delete returns empty strings.
							value=new T1ValueModel("", "");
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
			return value;
	}

	@Override
	public void SetValue(T1ValueModel vm)
	{
		isSetting=true;
		// The model passed in is kept as is and later returned by GetValue.
		value=vm;
		textView.setText(vm.text);
		isSetting=false;
	}

	@Override
	public String CheckData() 
	{
		String msg="";
		if(field.required&&(textView.getText().length()==0))
		{
			msg="\u8bf7\u9009\u62e9"+field.title;
		}
		return msg;
	}

}
