/*
 * Shows a Y/N choice for a field in a text view. When a cell view is given, tapping the cell opens
 * a popup list of "Y" and "N", and the picked row replaces both the stored value and the shown
 * text. SetValue raises isSetting around its own text change so the cell's change callback fires
 * only for user picks. Subclasses reuse the popup wiring by replacing itemClickRun and datas after
 * calling this CreateView.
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

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.adapter.T1SimpleListViewAdapter;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1PopupController;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1CheckCellView implements IT1CellContentView
{
	TextView textView;
	T1FieldModel field;
	T1ValueModel value;
	boolean isSetting;
	View parentView;
	BaseRunnable itemClickRun;
	T1PopupController pc;
	T1SimpleListViewAdapter popupSimpleListViewAdapter;
	List<String> datas;
	@Override
	public View CreateView(T1FieldModel fm,final IT1CellView cellView) {
		field = fm;
		textView = (TextView) SystemInfo.inflater.inflate(R.layout.textview,
				null);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setHint("选择" + fm.title);
		// Without a cell view the bare text view is returned, and the popup, list and listeners
		// are never created.
		if(cellView == null)
			return textView;
		pc = new T1PopupController();
		popupSimpleListViewAdapter = new T1SimpleListViewAdapter();
		itemClickRun = new BaseRunnable()
		{
			@Override
			public void run() {
				// Row 0 of datas is "Y", so a posted value equal to the Integer 0 stores Y and any
				// other row stores N.
				if(data.equals(0)){
					value = new T1ValueModel("Y","Y");
					textView.setText("Y");
				}
				else{
					value = new T1ValueModel("N","N");
					textView.setText("N");
				}
				SystemInfo.ShowPrevious();
			}
		};
		datas = new ArrayList<String>();
		datas.add("Y");
		datas.add("N");
		parentView = cellView.GetCellView();
		//获取布局对象
	    RelativeLayout imageLayout = (RelativeLayout) parentView.findViewById(R.id.createViewFirstTabViewCellImageMainView);
	    imageLayout.setVisibility(View.VISIBLE);
	    imageLayout.setGravity(Gravity.CENTER);
	    //获取图片导航
	    ImageView imageView = (ImageView) parentView.findViewById(R.id.createViewFirstTabViewCellImageView);
	    imageView.setImageResource(R.drawable.nxt);
		// The listener reads pc, itemClickRun and datas when it is clicked, not when it is
		// created, so values a subclass assigns after this method returns are the ones used.
		parentView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				pc.Show(itemClickRun);
				pc.SetAdapter(popupSimpleListViewAdapter);
				pc.LoadData(datas);
			}});
		// The change callback is only wired when the field asks for change events and the cell
		// supplies a runnable.
		if(fm.changeEvent && cellView.GetChangeRun()!=null)
		{
			textView.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					if(isSetting == false)
						cellView.GetChangeRun().run();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}});
		}
		return textView;
	}

	@Override
	public T1ValueModel GetValue() {
		// Stays null until the user picks a row or SetValue is called.
		return value;
	}

	@Override
	public void SetValue(T1ValueModel vm) {
		isSetting = true;
		value = vm;
		textView.setText(vm.text);
		isSetting = false;
	}

	@Override
	public String CheckData() {
		// An empty string means the data is valid; otherwise the message is shown to the user.
		if(field.required && textView.getText().length() == 0)
		{
			return "请选择" + field.title;
		}
		return "";
	}

}
