/*
 * Builds a single-line text input cell for a field, returns its text as the value, and checks
 * required fields. When the field wants change events and the cell view has a change runnable,
 * each user edit arms a one-time focus listener that runs that runnable once the input loses
 * focus. SetValue raises isSetting so text it writes arms nothing.
 */
package zaltenix.iasst.t1.view.cell;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1EditTextCellView implements IT1CellContentView {
	EditText editText;
	T1FieldModel field;
	TextWatcher textWatcher;
	boolean isSetting;
	T1ValueModel value;
	@Override
	public View CreateView(T1FieldModel fm, final IT1CellView cellView) {
		field = fm;
		editText = (EditText) SystemInfo.inflater.inflate(R.layout.edittext,
				null);
		editText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		editText.setPadding(0,0,0,0);
		editText.setSingleLine();
		editText.setHint("录入" + fm.title);
		// With no cell view there is nothing to notify, so no watcher is attached.
		if(cellView == null)
			return editText;
		if(fm.changeEvent && cellView.GetChangeRun()!=null)
		{
			textWatcher = new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					// Text written by SetValue is skipped here, so only user edits arm the
					// callback.
					if(isSetting == false)
					{
						editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if(!hasFocus)
								{
									cellView.GetChangeRun().run();
									// The listener removes itself, so the runnable runs once per
									// edit-then-blur cycle.
									editText.setOnFocusChangeListener(null);
								}
							}});
					}
				}};
				editText.addTextChangedListener(textWatcher);
		}
		return editText;
	}

	@Override
	public T1ValueModel GetValue() {
		String text = editText.getText().toString();
		// The same string fills both parts of the value.
		return new T1ValueModel(text,text);
	}

	@Override
	public void SetValue(T1ValueModel vm) {
		isSetting = true;
		value = vm;
		editText.setText(vm.text);
		isSetting = false;
	}

	@Override
	public String CheckData() {
		// Clearing focus fires any armed focus listener, so a pending change runnable runs before
		// the check.
		editText.clearFocus();
		if(field.required)
		{
			Editable text = editText.getText();
			if (text.length() == 0) {
				return "请输入" + field.title;
			}
		}
		// An empty string means the data passed; otherwise the prompt text is returned.
		return "";
	}

}
