/*
 * A horizontally paged grid of icons, each with a title. The constructor works out the sizes, and
 * Init stacks a ZaltenixScrollPageView above a ZaltenixPageIndexView of dots, which follows the
 * scroll callbacks. The scroll view holds a horizontal strip of pages. AddIcon works on the UI
 * thread: it creates a page of row empty row layouts when the cursor needs one, adds a cell with
 * an image and a title to the current row, then moves the column, row and page cursor forward.
 * Touching a cell highlights it, and releasing looks up the task id by the title text and hands it
 * to the listener. RemoveAllIcons clears the pages and the cursor.
 */
package zaltenix.iasst.controls.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zaltenix.iasst.controls.interfaces.IZaltenixGridPageView;
import zaltenix.iasst.controls.interfaces.IZaltenixScrollPageView;

public class ZaltenixGridPageView extends LinearLayout {
	private LinearLayout imagesview;
	private ZaltenixScrollPageView scrollView;
	private ZaltenixPageIndexView pIndexView;
	/**
	 * Keyed by title, so a second icon with the same title overwrites the first one's task id, and
	 * both cells report the later id.
	 */
	private Map<String,String> tasks =  new HashMap<String,String>();
	private ZaltenixGridPageView self = this;
	private IZaltenixGridPageView iZaltenixGridPageView;
	private Context context = getContext();
	/**
	 * One vertical layout per page, indexed by pageIndex.
	 */
	private List<LinearLayout> Pages = new ArrayList<LinearLayout>();
	/**
	 * 0 means the default gray is used as the highlight.
	 */
	public int clickColor=0;
	
	private float scale = getContext().getResources().getDisplayMetrics().density;
	
	/**
	 * pageIndex, rowIndex and columnIndex together mark where the next icon goes.
	 */
	private int pageIndex = 0;
	private int rowIndex=0;
	private int columnIndex=0;
	private int page = 0;
	private int row = 2;
	private int width;
	private int height ;
	private int column = 4;
	private int imageSize = 50;
	private int fontSize = 14;
	private int dotSize = 23;
	private int imagePadTop = 10;
	private int imagePadBottom = 3;
	private int TextHeight = 22;
	
	public ZaltenixGridPageView(Context context,int w,int h,int column,int row,int imageSize,int fontSize,int dotSize) {
		super(context);
		width = w;
		// h is reduced by 24 and then scaled by density, for example h 200 at density 2 gives 352
		// px. w is used as given, in pixels.
		height = (int)((h-24)*scale);
		// Values of zero or below keep the defaults: 4 columns, 2 rows, 50 image, 14 font, 23
		// dots.
		if(column>0)
			self.column = column;
		if(row>0)
			self.row = row;
		if(imageSize>0)
			self.imageSize = imageSize;
		if(fontSize>0)
			self.fontSize = fontSize;
		if(dotSize>0)
			self.dotSize = dotSize;
		Init();

	}
	public void Init(){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		scrollView = new ZaltenixScrollPageView(context);
		
		scrollView.setOnScrollListener(new IZaltenixScrollPageView(){

			@Override
			public void onScroll(int i) {
				pIndexView.SetIndex(i);
			}
			
		});
		LayoutParams scrollLP = new LayoutParams( width,  height);
		scrollView.setLayoutParams(scrollLP);
		layout.addView(scrollView);
		
		
		
		pIndexView = new ZaltenixPageIndexView(context);
		pIndexView.SetDotSize(dotSize);
		pIndexView.SetCount(page);
		pIndexView.setGravity(Gravity.CENTER);
		// A 16dp strip of dots with 4dp above and below it.
		LayoutParams pIndexLP = new LayoutParams( width, (int)(16 * scale));
		pIndexLP.setMargins(0,  (int)(4 * scale), 0,  (int)(4 * scale));
		pIndexView.setLayoutParams(pIndexLP);
		layout.addView(pIndexView);
		
		imagesview = new LinearLayout(this.getContext());
		imagesview.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(imagesview);
		
		
		
		
	}
	/**
	 * True when the next icon needs a new page; it is set again after the last cell of a page is
	 * filled.
	 */
	private boolean isAddPage = true;
	public void AddIcon(String url,final String title,String taskid,final IZaltenixGridPageView iZaltenixGridPageView) {
		
		// This runs on the caller's thread, before the UI-thread work. The listener field is
		// overwritten on each call, so every cell reports to the most recent listener.
		tasks.put(title, taskid);
		this.iZaltenixGridPageView = iZaltenixGridPageView;
		((Activity)this.getContext()).runOnUiThread(new Runnable() {  
            public void run() {  
            	if(isAddPage)
            	{
            		isAddPage=false;
            		page=page+1;
            		// The dot count is only updated from the second page on; with one page it
            		// stays at 0, as set in Init.
            		if(page>1)
            			pIndexView.SetCount(page);
            		
            		LinearLayout table = new  LinearLayout(context);
            		table.setOrientation(LinearLayout.VERTICAL);
            		for(int j =0;j<row;j++)
            		{
            			LinearLayout l = new  LinearLayout(context);
    					l.setOrientation(LinearLayout.HORIZONTAL);
    					
    					// Each row gets height / row pixels.
    					table.addView(l, new LayoutParams( LayoutParams.MATCH_PARENT,height/row));
            		}
            		
                	imagesview.addView(table,new LayoutParams( width,LayoutParams.MATCH_PARENT));
                	Pages.add(table);
            	}
            	
            	LinearLayout layout = new LinearLayout(context);
            	layout.setOrientation(LinearLayout.VERTICAL);
            	LayoutParams layoutLP = new LayoutParams(width/column, LayoutParams.MATCH_PARENT);
            	layout.setLayoutParams(layoutLP);
            	
            	ZaltenixImageView image = new ZaltenixImageView(context);
	            image.SetSrc(url);
	            image.SetScalcType("FIT_CENTER");
	            LayoutParams imageLP = new LayoutParams((int)(imageSize*scale), (int)(imageSize*scale));
	            // Horizontal margins center the image in its cell: with width 1080, column 4,
	            // imageSize 50 and scale 2, each side gets (270 - 100) / 2 = 85 px.
	            imageLP.setMargins((int)((width/column-imageSize*scale)/2),(int)(imagePadTop * scale), (int)((width/column-imageSize*scale)/2), (int)(imagePadBottom*scale));
	            image.setLayoutParams(imageLP);
	            layout.addView(image);
	            
	            TextView textView = new TextView(context);
	            
	            textView.setText(title);
	            textView.setTextColor(Color.parseColor("#8a000000"));
	            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
	            textView.setSingleLine();
	            textView.setEllipsize(TextUtils.TruncateAt.END);
	            textView.setGravity(Gravity.CENTER);
	            
	            // The title is 18dp narrower than the cell, and its 9dp left margin centers it.
	            LayoutParams textLP = new LayoutParams((int)(width/column - 18 *scale), (int)(TextHeight*scale));
	            textLP.setMargins( (int)(9*scale), 0, 0, 0);
	            textView.setLayoutParams(textLP);
	            layout.addView(textView);
	            LinearLayout p = Pages.get(pageIndex);
	            LinearLayout r = (LinearLayout)p.getChildAt(rowIndex);
            	r.addView(layout);
            	// The original background is kept so it can be restored after the touch highlight.
            	final Drawable background = layout.getBackground();
            	layout.setOnTouchListener(new OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						LinearLayout ly = ((LinearLayout)v);
						boolean flag = true;
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							Log.i("js", "#layout down");
							if(clickColor!=0)
								ly.setBackgroundColor(clickColor);
							else
								ly.setBackgroundColor(Color.parseColor("#dedede"));
						}else if(event.getAction()==MotionEvent.ACTION_MOVE){
							Log.i("js", "#layout move");
						}else if(event.getAction()==MotionEvent.ACTION_UP){
							Log.i("js", "#layout up");
							// Child 1 is the title (the image is child 0); its text is the key
							// into tasks.
							TextView txt = (TextView)ly.getChildAt(1);
							if(txt!=null)
							{
								 String taskID = tasks.get(txt.getText().toString());
								 Log.i("js", "#OnClick");
								 self.iZaltenixGridPageView.OnClick(taskID);
								 SetBackGround(ly,background);
							}
							
						}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
							Log.i("js", "#layout cancel");
							SetBackGround(ly, background);
							// On cancel, the background is restored and the event goes to the
							// scroll view, whose result is returned.
							flag = self.scrollView.onTouchEvent(event);
						}else{
							// Other actions are not consumed.
							flag = false;
						}
						
						return flag;
					}});
            	
            	
            	// With 4 columns and 2 rows, the 8th icon moves columnIndex to 4 and rowIndex to
            	// 2. Both wrap to 0, pageIndex becomes 1, and isAddPage makes the next call create
            	// a new page.
            	columnIndex++;
            	if(columnIndex>=column){
            		columnIndex=0;
            		rowIndex++;
            		if(rowIndex>=row){
            			rowIndex=0;
                		pageIndex++;
                		isAddPage=true;
                	}
            	}
            }
		});
	}
	
	/**
	 * Uses setBackgroundDrawable below Jelly Bean and setBackground from Jelly Bean on. A null bg
	 * clears the background.
	 */
	public void SetBackGround(View v,Drawable bg){
		int version = Build.VERSION.SDK_INT;
		if(version < Build.VERSION_CODES.JELLY_BEAN) 
		{
			v.setBackgroundDrawable(bg); 
		}  
		else 
		{
			v.setBackground(bg);
		}
	}
	
	@SuppressLint("NewApi")
	public void RemoveAllIcons(){
		((Activity)this.getContext()).runOnUiThread(new Runnable() {  
            public void run() {  
            	// Resetting the cursor and isAddPage makes the next AddIcon build the first page
            	// again.
            	Pages.clear();
            	page = 0;
            	pageIndex=0;
            	rowIndex=0;
            	columnIndex=0;
            	isAddPage = true;
            	imagesview.removeAllViews();
            	
            	pIndexView.SetCount(page);
            }
		});
	}

}
