/*
 * Lets JavaScript fill a grid page view in the form: AddIcon adds an icon with a URL, a title and
 * a task id, and RemoveAllIcons clears them. Clicks come back through a callback that runs the
 * task named by the id it receives.
 */
package zaltenix.iasst.dynamic.adapter;

import android.view.View;
import android.webkit.JavascriptInterface;

import zaltenix.iasst.controls.interfaces.IZaltenixGridPageView;
import zaltenix.iasst.dynamic.DynamicForm;

public class ZaltenixGridPageView 
{	
	private DynamicForm dynamicForm;
	/**
	 * Set in the constructor so the click callback can reach dynamicForm.
	 */
	private ZaltenixGridPageView self=null;
	
	public ZaltenixGridPageView(DynamicForm df)
	{
		this.dynamicForm=df;
		self=this;
	}
	@JavascriptInterface
	public void AddIcon(String url,String title,final String taskID,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof zaltenix.iasst.controls.views.ZaltenixGridPageView)
		{
			zaltenix.iasst.controls.views.ZaltenixGridPageView gp=(zaltenix.iasst.controls.views.ZaltenixGridPageView)v;
			gp.AddIcon(url,title, taskID,new IZaltenixGridPageView(){

				@Override
				public void OnClick(String taskID) 
				{
					// The callback's own taskID parameter shadows the outer one, so the task run
					// is whichever id the grid view passes back, with no argument.
					self.dynamicForm.RunTask(taskID);
				}});
		}
	}
	@JavascriptInterface
	public void RemoveAllIcons(String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof zaltenix.iasst.controls.views.ZaltenixGridPageView)
		{
			zaltenix.iasst.controls.views.ZaltenixGridPageView gp=(zaltenix.iasst.controls.views.ZaltenixGridPageView)v;
			gp.RemoveAllIcons();
		}
	}
	
}
