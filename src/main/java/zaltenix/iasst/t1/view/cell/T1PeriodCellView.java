/*
 * Provides a numeric edit cell for a six-digit period: four digits of year, then two of month.
 * Each text change sets a one-off focus listener; when the field loses focus, empty text or a year
 * from 1900 and a month from 1 to 12 pass. Any other text is cleared with a message, and text that
 * passes fires the change callback when the field asks for it. GetValue applies the same rule and
 * returns empty text for anything invalid.
 */
package zaltenix.iasst.t1.view.cell;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1PeriodCellView extends T1EditTextCellView
{
	@Override
	public View CreateView(final T1FieldModel fm, final IT1CellView cellView) 
	{
		editText=(EditText) super.CreateView(fm, cellView);
		if(cellView==null)return editText;
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		if(fm.tip!=null && fm.tip.length()>0)
		{
			editText.setHint(fm.tip);
		}
		// Removes the watcher from an earlier CreateView so they don't stack on the same edit
		// text.
		if(textWatcher!=null)
		{
			editText.removeTextChangedListener(textWatcher);
		}
		textWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// the period (yyyyMM) is validated once the field loses focus
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							boolean isCorrect=false;
							// A length other than 0 or 6 leaves isCorrect false, so five digits
							// get cleared.
							if(s.length()==0)
							{
								isCorrect=true;
							}else if(s.length()==6)
							{
								String year=s.subSequence(0, 4).toString();
								String month=s.subSequence(4, 6).toString();
								int y=Integer.parseInt(year);
								int m=Integer.parseInt(month);
								// "190013" has year 1900 but month 13, so it is rejected.
								if(y<1900||m<1||m>12)
								{
									isCorrect=false;
								}else {
									isCorrect=true;
								}
							}
							if(!isCorrect)
							{
								// Clearing the text fires onTextChanged again, which sets a fresh
								// focus listener.
								editText.setText("");
								T1Log.Show(fm.title+" \u5f55\u5165\u683c\u5f0f\u4e0d\u6b63\u786e");
							}
							if((isCorrect)&&(fm.changeEvent)&&(cellView.GetChangeRun()!=null))
							{
								cellView.GetChangeRun().run();
							}
							// Removing the listener makes the check run once per blur after an
							// edit.
							editText.setOnFocusChangeListener(null);
						}
					}
				});
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				
			}
		};
		editText.addTextChangedListener(textWatcher);
		return editText;
	}
	
	@Override
	public T1ValueModel GetValue() 
	{
		String text=editText.getText().toString();
		// Any text that is not six digits, or is six digits with a year below 1900 or a month
		// outside 1 to 12, is returned as empty text and value.
		if(text.length()>0&&text.length()!=6)
		{
			text="";
		}else if(text.length()==6)
		{
			String year=text.subSequence(0, 4).toString();
			String month=text.subSequence(4, 6).toString();
			int y=Integer.parseInt(year);
			int m=Integer.parseInt(month);
			if(y<1900||m<1||m>12)
			{
				text="";
			}
		}
		return new T1ValueModel(text,text);
	}

	
}
