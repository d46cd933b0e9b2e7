/*
 * Shows one or more images full screen in a swipeable, zoomable viewer and can let the user delete
 * the image on screen. Show inflates the preview layout, hands this object to SystemInfo.ShowNext,
 * and places a ZaltenixZoomImageView holding the URL list, whose move callback keeps currentIndex
 * in step with the image shown. SetDeleteCallback and HideDeleteButton use views found by Show, so
 * Show must run first.
 */
package zaltenix.iasst.t1.view;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.controls.interfaces.IZaltenixImageViewMove;
import zaltenix.iasst.controls.views.ZaltenixZoomImageView;
import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;

//滑动缩放预览窗口
public class T1PreviewView implements IT1BackView {
	
	View mainView;
	View deleteButton;
	LinearLayout contentView;
	//缩放展示图片处理类
	ZaltenixZoomImageView zoomImageView;
	/**
	 * Changed only by the move callback and by RemoveImage's return value.
	 */
	int currentIndex;
	T1PreviewView self=this;
	List<String> imageUrls;
	//设置图片显示
	public void Show(String imageUrl)
	{
		// A single URL becomes a one-element list shown at index 0.
		List<String> list=new ArrayList<String>();
		list.add(imageUrl);
		Show(list,0);
	}
	public void Show(final List<String> urls,int index)
	{
		mainView=View.inflate(SystemInfo.context, R.layout.preview, null);
		SystemInfo.ShowNext(this);
		deleteButton=mainView.findViewById(R.id.previewViewDeleteButton);
		contentView=(LinearLayout)mainView.findViewById(R.id.previewViewContentView);
		
		zoomImageView=new ZaltenixZoomImageView(SystemInfo.activity);
		contentView.addView(zoomImageView);
		// index is not range-checked here.
		currentIndex=index;
		imageUrls=urls;
		
		zoomImageView.SetSrcs(urls);
		zoomImageView.SetShowIndex(index);
		zoomImageView.SetMoveEvent(new IZaltenixImageViewMove() {
			@Override
			public void Move(int dir) {
				 // dir 2 moves back and dir 1 forward, clamped to the list; with 3 URLs at index
				 // 2, a dir 1 move leaves it at 2. Other values are ignored.
				 if (dir == 2) {
	                    //上一张
	                    if (currentIndex > 0) {
	                        currentIndex--;
	                    }
	                } else if (dir==1) {
	                    //下一张
	                    if (currentIndex < urls.size()-1) {
	                        currentIndex++;
	                    }
	                }
				
			}
		});
		//添加返回事件
		mainView.findViewById(R.id.previewViewBackButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemInfo.ShowPrevious();
				
			}
		});
	}
	//设置删除回调
	public void SetDeleteCallback(final BaseRunnable deleteRun)
	{
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The size is read before deleteRun and RemoveImage run, so it still counts the
				// image being deleted; deleteRun is not null-checked.
				if(imageUrls.size()==1)
					SystemInfo.ShowPrevious();
				deleteRun.data=currentIndex;
				deleteRun.run();
				// The zoom view drops the image and returns the index to show next, which replaces
				// currentIndex.
				currentIndex=zoomImageView.RemoveImage(currentIndex);
				
			}
		});
	}
	public void HideDeleteButton(){
		deleteButton.setVisibility(View.GONE);
	}
	
	@Override
	public View GetMainView() {
		return mainView;
	}
	@Override
	public boolean ShowBack() {
		return false;
	}
	
}
