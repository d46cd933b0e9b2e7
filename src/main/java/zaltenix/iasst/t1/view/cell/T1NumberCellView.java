/*
 * Provides a numeric edit cell on top of T1EditTextCellView. It sets a signed decimal keyboard and
 * an input filter that checks each edit against the number format, field.precision, field.max and
 * field.min. CheckData checks the range again on the finished text, and zero maps to an empty
 * field both ways: empty text reads as "0", and a zero value shows as empty.
 */
package zaltenix.iasst.t1.view.cell;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1NumberCellView extends T1EditTextCellView
{

	@Override
	public View CreateView(T1FieldModel fm, IT1CellView cellView) 
	{
		editText=(EditText) super.CreateView(fm, cellView);
		if(cellView==null)return editText;
		editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
		setFilter();
		return editText;
	}
	
	// rejects input that breaks the number format, the precision or the max, or is below the min where more digits can't raise it
	public void setFilter()
	{
		// Returning null keeps the edit as typed, and returning "" rejects it.
		InputFilter filter=new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) 
			{
				CharSequence s=null;
				// Deletions have an empty source and are always accepted.
				if(!"".equals(source.toString()))
				{
					String dValue=dest.toString();
					// A "." is refused at the start or right after a leading "-".
					if(source.equals(".")&&((dstart==0)||((dValue.startsWith("-"))&&(dstart==1))))
					{
						s="";
					}else if(((dValue.equals("0")&&dstart==1)||(dValue.equals("-0")&&dstart==2))&&(!source.equals(".")))
					{
						s="";
					}else if((field.precision==0)&&".".equals(source.toString()))
					{
						s="";
					}else {
						// the number the edit makes: source put in place of dest's dstart..dend
						String destString=dValue.substring(0,dstart)+source.subSequence(start,end)+dValue.substring(dend);
						int index=destString.indexOf(".");
						// With precision 2, the edit that makes "1.234" is refused.
						if((index>0)&&((destString.substring(index+1).length())>field.precision))
						{s="";}
						else {
							try {
								double d=Double.valueOf(destString);
								// grows tells whether more digits could still lift a non-negative
								// value up to min; with min 10, "1" is kept, but "0" with
								// precision 0 is refused, and a negative value below min is always
								// refused.
								boolean grows=d>=0&&(index<0?d>0||field.precision>0:destString.length()-index-1<field.precision);
								if(d>field.max||(d<field.min&&!grows))
									{
									s="";
									}
							 } catch (NumberFormatException e) 
							 {
								 // Text that does not parse, such as a lone "-", leaves s null and
								 // so is accepted.
								 e.printStackTrace();
							 }
						}
					}
				}
				return s;
			}
		};
		editText.setFilters(new InputFilter[]{filter});
	}
	
	// a number typed is checked against min and max once done
	@Override
	public String CheckData()
	{
		String msg=super.CheckData();
		try {
			double d=Double.valueOf(editText.getText().toString());
			// The range message is added only when the base check passed, and text that does not
			// parse is left alone.
			if(msg.length()==0&&(d<field.min||d>field.max))
				msg=field.title+" 录入值超出范围";
		} catch (NumberFormatException e) {
		}
		return msg;
	}
	
	@Override
	public T1ValueModel GetValue()
	{
		T1ValueModel model=super.GetValue();
		// An empty field reads as the value "0".
		if(model.text.equals(""))
		{model=new T1ValueModel("0", "0");}
		return model;
	}
	
	@Override
	public void SetValue(T1ValueModel vm)
	{
		super.SetValue(vm);
		isSetting=true;
		// A zero value such as "0" or "0.00" is shown as an empty field.
		if(vm.value.length()==0||Double.parseDouble(vm.value)==0)
		{
			editText.setText("");
		}
		isSetting=false;
	}
}
