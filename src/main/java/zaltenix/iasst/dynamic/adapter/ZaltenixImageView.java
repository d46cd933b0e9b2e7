/*
 * Adapts JavaScript calls to the form's image views. Each method looks up a view by tempID and
 * acts only when it is a type that supports the call, so one entry point serves several view
 * classes. Event setters wrap a task id in a callback that runs the task through the DynamicForm
 * with an index or remark text. AddImage is overloaded by argument count. RemoveImage,
 * SetImageClick and AddImages each try two view types in turn.
 */
package zaltenix.iasst.dynamic.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import java.util.Arrays;

import zaltenix.iasst.controls.interfaces.IZaltenixImageViewMove;
import zaltenix.iasst.controls.interfaces.IZaltenixImagesViewClick;
import zaltenix.iasst.controls.interfaces.IZaltenixImagesViewRemark;
import zaltenix.iasst.controls.views.ZaltenixImageFlipperView;
import zaltenix.iasst.controls.views.ZaltenixImageSlideView;
import zaltenix.iasst.controls.views.ZaltenixImageTabView;
import zaltenix.iasst.controls.views.ZaltenixImagesview;
import zaltenix.iasst.controls.views.ZaltenixZoomImageView;
import zaltenix.iasst.dynamic.DynamicForm;

public class ZaltenixImageView 
{	
	private DynamicForm dynamicForm;
	/**
	 * Set in the constructor so the anonymous callbacks can reach dynamicForm.
	 */
	private ZaltenixImageView self=null;
	
	public ZaltenixImageView(DynamicForm df)
	{
		this.dynamicForm=df;
		self=this;
	}
	@SuppressLint("NewApi")
	@JavascriptInterface
	public void SetSrc(String url,boolean isRound,boolean showLoading,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof zaltenix.iasst.controls.views.ZaltenixImageView)
		{
			zaltenix.iasst.controls.views.ZaltenixImageView img=(zaltenix.iasst.controls.views.ZaltenixImageView)v;
			// Rounding only ever turns on here: once isround is true, a later call with false
			// leaves it true.
			if(!img.isround)
			{
				img.isround=isRound;
			}
			img.SetSrc(url,showLoading);
		}
	}
	
	@JavascriptInterface
	public void SetSrcs(String[] url,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof ZaltenixZoomImageView)
		{
			ZaltenixZoomImageView img=(ZaltenixZoomImageView)v;
			// Arrays.asList wraps the array as a fixed-size list backed by it, not a copy.
			img.SetSrcs(Arrays.asList(url));
		}
	}	
	@JavascriptInterface
	public void SetMoveEvent(final String taskID,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null)
		{
			// Only a null view is skipped; whatever is found is cast to ZaltenixZoomImageView.
			ZaltenixZoomImageView img=(ZaltenixZoomImageView)v;
			img.SetMoveEvent(new IZaltenixImageViewMove(){
				@Override
				public void Move(int Index) 
				{
					// Each move is also logged under tag "js" with its index before the task runs.
					Log.i("js","#Move "+Index);
					self.dynamicForm.RunTask(taskID,Integer.toString(Index));
				}
			});
		}
	}
	/**
	 * The three-argument form with a title serves ZaltenixImagesview, and the two-argument form
	 * below serves ZaltenixImageTabView.
	 */
	@JavascriptInterface
	public void AddImage(String url,String title,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof ZaltenixImagesview)
		{
			ZaltenixImagesview img=(ZaltenixImagesview)v;
			img.AddImage(url,title);
		}
	}
	
	@JavascriptInterface
	public void AddImage(String url,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof ZaltenixImageTabView)
		{
			ZaltenixImageTabView img=(ZaltenixImageTabView)v;
			img.AddImage(url);
		}
	}
	
	
	@JavascriptInterface
	public void RemoveImage(int index,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof ZaltenixImagesview)
		{
			ZaltenixImagesview img=(ZaltenixImagesview)v;
			// The index goes to the view unchanged; its range is checked, if at all, by the view.
			img.RemoveImage(index);
		}
		
		// A plain second if, not else-if, so the call reaches a view of either type.
		if(v!=null && v instanceof ZaltenixImageTabView)
		{
			ZaltenixImageTabView img=(ZaltenixImageTabView)v;
			img.RemoveImage(index);
		}
	}	
	@JavascriptInterface
	public void SetImageClick(final String taskID,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof ZaltenixImagesview)
		{
			ZaltenixImagesview img=(ZaltenixImagesview)v;
			img.SetImageClick(new IZaltenixImagesViewClick()
			{
				@Override
				public void Click(int Index) {
					self.dynamicForm.RunTask(taskID,Integer.toString(Index));
				}
			});
		}
		// Tab views get the same callback as ZaltenixImagesview, running the task with the clicked
		// index as text.
		if(v!=null && v instanceof ZaltenixImageTabView)
		{
			ZaltenixImageTabView img=(ZaltenixImageTabView)v;
			img.SetImageClick(new IZaltenixImagesViewClick()
			{
				@Override
				public void Click(int Index) {
					self.dynamicForm.RunTask(taskID,Integer.toString(Index));
				}
			});
		}
	}
	@JavascriptInterface
	public void GetImageRemarks(final String taskID,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof ZaltenixImagesview)
		{
			ZaltenixImagesview img=(ZaltenixImagesview)v;
			// The view hands back the remarks as one string, which becomes the task argument
			// unchanged.
			img.GetImageRemarks(new IZaltenixImagesViewRemark()
			{
				@Override
				public void GetRemarks(String Remaks) {
					self.dynamicForm.RunTask(taskID,Remaks);
				}
			});
		}
	}
	@JavascriptInterface
	public void SetImageRemarks(String[] urls,String[] remarks,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof ZaltenixImagesview)
		{
			ZaltenixImagesview img=(ZaltenixImagesview)v;
			// urls and remarks are passed as two separate arrays; how they are paired is up to the
			// view.
			img.SetImageRemarks(urls,remarks);
		}
	}
	@JavascriptInterface
	public void UpdateImage(int index,String url,String title,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v!=null && v instanceof ZaltenixImagesview)
		{
			ZaltenixImagesview img=(ZaltenixImagesview)v;
			img.UpdateImage(index, url, title);
		}
	}
	@JavascriptInterface
	public void SetImageDeleteClick(String taskID,String tempID)
	{
		
	}
	
	@JavascriptInterface
	public void SaveImage(String ivstring)
	{
		// A static call, so no view lookup happens; the single string goes straight to
		// ZaltenixImageView.SaveImage.
		zaltenix.iasst.controls.views.ZaltenixImageView.SaveImage(ivstring);
	}
	
	@JavascriptInterface
	public void AddImages(String[] urls,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		
		if(v!=null && v instanceof ZaltenixImageFlipperView)
		{
			ZaltenixImageFlipperView img=(ZaltenixImageFlipperView)v;
			img.AddImages(urls);
		}
		// Slide views take the same URL array as flipper views.
		if(v!=null && v instanceof ZaltenixImageSlideView)
		{
			ZaltenixImageSlideView img=(ZaltenixImageSlideView)v;
			img.AddImages(urls);
		}
	}

}
