/*
 * Shows a vertical list of rows, each inflated from a template that holds an image and a title
 * text, and keeps them in Layouts in the same order as the child views. The public mutators post
 * their work to the UI thread of the hosting Activity, so the context must be an Activity. Each
 * row and its image report their position to the single click callback, and removing a row rebinds
 * those positions so they keep matching the list. GetImageRemarks reads the titles back in row
 * order and hands them over as one JSON array string.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.interfaces.IZaltenixImagesViewClick;
import zaltenix.iasst.controls.interfaces.IZaltenixImagesViewRemark;

/**图片及备注列表控件*/
public class ZaltenixImagesview extends LinearLayout {
	private IZaltenixImagesViewClick callback=null;
	/**
	 * Rows in display order; the index in this list is the index reported on click and the one
	 * used by RemoveImage and UpdateImage.
	 */
	private List<LinearLayout> Layouts;
	private LayoutInflater mInflater;
	public ZaltenixImagesview(Context context) {
		super(context);
		Init();
	}
	public ZaltenixImagesview(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}
	
	/**
	 * Called from both constructors, so Layouts exists before any row is added.
	 */
	public void Init(){
		Layouts = new ArrayList<LinearLayout>(); 
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	
	/**增加图片以及对应的内容*/
	public void SetImageRemarks(final String[] urls,final String[] remarks){
		((Activity) getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				removeAllViews();
				Layouts = new ArrayList<LinearLayout>(); 
				// urls and remarks are paired by index, so remarks must hold at least urls.length
				// entries; an empty urls array leaves the view empty.
				for(int i=0;i<urls.length;i++){
				    AddImageCore(urls[i],remarks[i],i);
				}
			}
		});
		
	}
	
	private void AddImageCore(String url,String remark,int i){

		// Inflated without a parent; the layout params are supplied at addView below.
		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.teculimagetemplate, null);
		ZaltenixImageView image = (ZaltenixImageView)layout.findViewById(R.id.ZaltenixImageTemplateImage);
		image.SetSrc(url);
		image.SetScalcType("CENTER_CROP");

		// Both the image and the whole row get a listener, so a tap on either reports the same
		// index i.
		SetClick(image,i,callback);
		
		TextView textView = (TextView)layout.findViewById(R.id.ZaltenixImageTemplateTitle);
		textView.setText(remark);
		
		Layouts.add(layout);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		SetClick(layout,i,callback);
		
		addView(layout,layoutParams);
		
	}
	
	private void SetClick(View layout,final int i,final IZaltenixImagesViewClick callback){
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the callback set last, also when it was set after this image came
				if(ZaltenixImagesview.this.callback!=null){
					ZaltenixImagesview.this.callback.Click(i);
				}
				
			}
		});
	}
	
	/**获取所有的注释信息*/
	public void GetImageRemarks(IZaltenixImagesViewRemark callback){
		List<String> Remarks = new ArrayList<String>();
		for(int i=0;i<Layouts.size();i++){
			LinearLayout layout = Layouts.get(i);
			TextView textView = (TextView)layout.findViewById(R.id.ZaltenixImageTemplateTitle);
			Remarks.add(textView.getText().toString());
		}
		// Each title is quoted with JSONObject.quote, so titles a and b give ["a","b"], with
		// quotes and control characters escaped.
		String RemarksStr = GetArrayString(Remarks);
		// For an empty list GetArrayString returns only the opening bracket, so the full empty
		// array is set here.
		if(Remarks.size()<1){
			RemarksStr = "[]";
		}
		if(callback!=null){
			callback.GetRemarks(RemarksStr);
		}
		
	}
	
	private String GetArrayString(List<String> list)
	{
	   String arrayString = "[";
	   for(int i=0;i<list.size();i++)
	   {
		   arrayString += JSONObject.quote(list.get(i));
		   if(i<list.size()-1){
			   arrayString+=",";
		   }
	   }
	   // Closes the array only when at least one item was written.
	   if(list.size()>0){
		   arrayString += "]";
	   }
	   return arrayString;
	}
	
	/**设置图片点击事件*/
	public void SetImageClick(IZaltenixImagesViewClick callback){
		// Read at click time by every listener, so it may be set before or after rows are added.
		this.callback=callback;
	}
	
	/**增加图片*/
	public void AddImage(final String url,final String title){
		((Activity) getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Layouts.size() before the add is the position the new row takes, e.g. 3 when
				// three rows exist.
				AddImageCore(url,title,Layouts.size());
			}
		});
		
	}
	
	/**移除图片*/
	public void RemoveImage(final int index){
		final ZaltenixImagesview imagesview = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// index must be below the current row count, as the list lookup throws otherwise.
				LinearLayout layout = Layouts.get(index);
				if(layout!=null){
					imagesview.removeView(layout);
					Layouts.remove(layout);
					// Rows after the removed one shift down, so each row is rebound to its new
					// position; removing index 1 of three rows makes the former row 2 report 1.
					for(int i=0;i<Layouts.size();i++){
						View v = Layouts.get(i);
						SetClick(v,  i, imagesview.callback);
						ZaltenixImageView img=(ZaltenixImageView) v.findViewById(R.id.ZaltenixImageTemplateImage);
						SetClick(img, i, imagesview.callback);
						
					}

				}
			}
		});
		
	}
	
	/**根据下标修改图片的url和以及标题*/
	public void UpdateImage(final int index,final String url,final String title){
		((Activity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the title and image source change; the row keeps its position and click
				// index.
				LinearLayout layout = Layouts.get(index);
				if(layout!=null){
					TextView textView = (TextView)layout.findViewById(R.id.ZaltenixImageTemplateTitle);
					textView.setText(title);
					ZaltenixImageView image =(ZaltenixImageView)layout.findViewById(R.id.ZaltenixImageTemplateImage);
					image.SetSrc(url);
				}
			}
		});
		
	}
}
