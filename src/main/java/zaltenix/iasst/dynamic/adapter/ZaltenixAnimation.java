/*
 * Lets JavaScript slide a form view. The view is looked up by tempID, and the animation is built
 * and started on the UI thread through Html.activity, because view and animation calls belong on
 * that thread.
 */
package zaltenix.iasst.dynamic.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;

import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;

public class ZaltenixAnimation 
{
	private DynamicForm dynamicForm;
	public ZaltenixAnimation(DynamicForm df)
	{
		this.dynamicForm=df;
	}
	
	@JavascriptInterface
	public void StartTransAnimation(final float x,final float y,final float fX,final float fY,final int time,String tempID)
	{
		final View v =this.dynamicForm.GetView(tempID);
	
		if(v!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@SuppressLint("NewApi")
				public void run() 
				{ 
					// Offsets run from (fX, fY) to (x, y) in dp, converted to pixels;
					// TranslateAnimation offsets are relative to where the view is laid out.
					TranslateAnimation translateAnimation = new TranslateAnimation(DynamicBaseView.dip2px(v.getContext(),fX), DynamicBaseView.dip2px(v.getContext(),x), 
							DynamicBaseView.dip2px(v.getContext(),fY),DynamicBaseView.dip2px(v.getContext(),y));//平移动画
					translateAnimation.setDuration(time);//设置动画持续时间
					// Keeps the last frame drawn until the end listener moves the view for real.
					translateAnimation.setFillAfter(true);
					translateAnimation.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						@SuppressLint("NewApi")
						public void onAnimationEnd(Animation arg0) 
						{
							// At the end only X is set, to x dp in pixels, and the animation is
							// cleared so the fill-after offset is not drawn on top of the new
							// position.
							v.setX(DynamicBaseView.dip2px(v.getContext(),x));
							v.clearAnimation();
						}

						@Override
						public void onAnimationRepeat(Animation arg0) 
						{
							
						}

						@Override
						public void onAnimationStart(Animation arg0) 
						{
							
						}});
					
					// Before starting, the view is moved left by fX dp so that, with the
					// animation's fX start offset added, it first appears where it was; e.g. at
					// 100 dp with fX 20 it is placed at 80 dp and drawn at 100 dp.
					v.setX(DynamicBaseView.dip2px(v.getContext(),DynamicBaseView.px2dip(v.getContext(),v.getX())-fX));
					v.startAnimation(translateAnimation); //开始动画
				}});
			
		}
	}
}
