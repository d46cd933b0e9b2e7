/*
 * Turns gestures on one view into form tasks: a single tap runs the task with "10", a left fling
 * with "1" and a right fling with "2". It implements GestureDetector.OnGestureListener, so a
 * detector feeds it events, and it holds the task id, the form and the view it was built with.
 */
package zaltenix.iasst.dynamic.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import zaltenix.iasst.controls.views.ZaltenixBaseListView;
import zaltenix.iasst.dynamic.DynamicForm;

public class ZaltenixGestureListener implements GestureDetector.OnGestureListener 
{

	private String taskID;
	private DynamicForm dynamicForm;
	View view;
	public ZaltenixGestureListener(String taskID,DynamicForm df,View v)
	{
		this.taskID=taskID;
		this.dynamicForm=df;
		this.view=v;
	}
	@Override
	public boolean onDown(MotionEvent e) 
	{
		// For ZaltenixBaseListView the down is reported as not consumed; other views claim it.
		if(view instanceof ZaltenixBaseListView)
		{
			return false;
		}
		return true;  
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		// A fling with no start event counts as a left fling.
		if(e1==null)
		{
			dynamicForm.RunTask(taskID,"1");
		}
		
		else if(e1.getX()-e2.getX()>50 && Math.abs(velocityX)>100)
		{
			// A left fling needs over 50 px of travel and speed over 100 px/s; e.g. start x 300,
			// end x 200, velocity -800 gives "1".
			dynamicForm.RunTask(taskID,"1");
		}
		else if(e2.getX()-e1.getX()>50&& Math.abs(velocityX)>100)
		{
			dynamicForm.RunTask(taskID,"2");
		}
		else
		{
			// Shorter or slower moves are reported as not handled.
			return false;
		}
		return true; 
	}
	
	@Override
	public void onLongPress(MotionEvent e) 
	{
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) 
	{
	}
	
	@Override  
    public boolean onSingleTapUp(MotionEvent e) 
	{  
		dynamicForm.RunTask(taskID,"10");
		return true;
    }

}
