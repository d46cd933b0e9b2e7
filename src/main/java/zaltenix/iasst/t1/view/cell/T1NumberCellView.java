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
	
	// rejects input that breaks the number format, the precision or the min/max range
	public void setFilter()
	{
		InputFilter filter=new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) 
			{
				CharSequence s=null;
				if(!"".equals(source.toString()))
				{
					String dValue=dest.toString();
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
						int index=dValue.indexOf(".");
						if((index>0)&&((dValue.substring(index+1).length())==field.precision))
						{s="";}
						else {
							String destString=dValue.concat(source.toString());
							try {
								if(!((Double.valueOf(destString).compareTo(Double.valueOf(field.max))<=0)&&(Double.valueOf(destString).compareTo(Double.valueOf(field.min))>=0)))
									{
									s="";
									}
							 } catch (NumberFormatException e) 
							 {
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
	
	@Override
	public T1ValueModel GetValue()
	{
		T1ValueModel model=super.GetValue();
		if(model.text.equals(""))
		{model=new T1ValueModel("0", "0");}
		return model;
	}
	
	@Override
	public void SetValue(T1ValueModel vm)
	{
		super.SetValue(vm);
		isSetting=true;
		if(vm.value.length()==0||Double.parseDouble(vm.value)==0)
		{
			editText.setText("");
		}
		isSetting=false;
	}
}
