/*
 * Exposes action-sheet operations to JavaScript. Each method looks up a view by tempID through the
 * DynamicForm and does nothing when none is found. Buttons are added to or cleared from that view.
 * ShowPopup then shows it with a callback that runs the given task, passing the tapped index as
 * text.
 */
package zaltenix.iasst.dynamic.adapter;

import android.view.View;
import android.webkit.JavascriptInterface;

import zaltenix.iasst.controls.interfaces.IZaltenixActionSheetClickEvent;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.device.CameraView;

public class ZaltenixActionSheet 
{

	private DynamicForm dynamicForm;
	/**
	 * Holds this instance so the anonymous click callback in ShowPopup can reach dynamicForm.
	 */
	private final ZaltenixActionSheet self;
	public ZaltenixActionSheet(DynamicForm df)
	{
		this.dynamicForm=df;
		this.self=this;
	}
	@JavascriptInterface
	public void ShowPopup(final String taskID,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null)
		{
			zaltenix.iasst.controls.views.ZaltenixActionSheet actionsheet=(zaltenix.iasst.controls.views.ZaltenixActionSheet)v;
			// Each call registers a fresh callback that captures taskID, so a tap runs the task
			// given to the latest ShowPopup, e.g. index 2 runs taskID with "2".
			actionsheet.Show(new IZaltenixActionSheetClickEvent(){
				@Override
				public void RunClickEvent(int Index) 
				{
					self.dynamicForm.RunTask(taskID,Integer.toString(Index));
					// After the task runs, the form is also handed to CameraView's static setter,
					// on every tap.
					CameraView.SetDynamicForm(self.dynamicForm);
				}
			});
		}
	}
	@JavascriptInterface
	public void AddPopupButton(String title,String isCancel,String tempID)
	{
		View view = dynamicForm.GetView(tempID);
		if(view!=null){
			zaltenix.iasst.controls.views.ZaltenixActionSheet actionsheet=(zaltenix.iasst.controls.views.ZaltenixActionSheet)view;
			actionsheet.AddPopupButton(title, isCancel);
		}
	}
	
	@JavascriptInterface
	public void RemoveAllButtons(String tempID)
	{
		View view = dynamicForm.GetView(tempID);
		if(view!=null){
			zaltenix.iasst.controls.views.ZaltenixActionSheet actionsheet=(zaltenix.iasst.controls.views.ZaltenixActionSheet)view;
			actionsheet.RemoveAllButtons();
		}
	}
}
