/*
 * Lets JavaScript attach a checked-state listener to a CheckBox in the form, found by tempID; each
 * change runs the task with "true" or "false".
 */
package zaltenix.iasst.dynamic.adapter;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import zaltenix.iasst.dynamic.DynamicForm;

public class ZaltenixCheckBox 
{
	private DynamicForm dynamicForm;
	private final ZaltenixCheckBox self;
	public ZaltenixCheckBox(DynamicForm df)
	{
		this.dynamicForm=df;
		this.self=this;
	}
	@JavascriptInterface
	public void SetCheckBoxChanged(final String taskID,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		// A missing view or one that is not a CheckBox is ignored; calling again replaces the
		// earlier listener, since a CompoundButton holds only one.
		if(v!=null && v instanceof CheckBox)
		{
			CheckBox cb=(CheckBox)v;
			
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) 
					{
						self.dynamicForm.RunTask(taskID,String.valueOf(isChecked));
					}
				});
		}
	}
}
