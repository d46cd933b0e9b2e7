/*
 * Full-size frame layout that can produce a copy of itself and its tree. CloneView makes a new
 * instance and passes it to Clone. Clone copies layout params, tag, background, padding and
 * position from the source; for containers it then calls CloneViews, which clones each child
 * through that child's own CloneView and appends it. Other control classes reuse Clone and add
 * their own state.
 */
package zaltenix.iasst.controls.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import zaltenix.iasst.controls.common.ZaltenixViewAdapter;
import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;

public class ZaltenixBaseView extends FrameLayout implements IZaltenixBaseView {
    public ZaltenixBaseView(Context context)
    {
        super(context);
        LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setLayoutParams(params);
    }
    public View CloneView()
    {
        ZaltenixBaseView v=new ZaltenixBaseView(this.getContext());
        ZaltenixBaseView.Clone(v,this);
        return v;
    }

    public static void CloneViews(ViewGroup vg,ViewGroup ovg)
    {
        for(int i=0;i<=ovg.getChildCount();i++)
        {
            View v=ovg.getChildAt(i);
            // Children that do not implement IZaltenixBaseView are not copied at all.
            if(v instanceof IZaltenixBaseView)
            {
                IZaltenixBaseView control=(IZaltenixBaseView)v;
                v=control.CloneView();
                vg.addView(v);
            }
        }
    }
    /**
     * setX and setY need API level 11, hence the lint suppression.
     */
    @SuppressLint("NewApi")
	public static View Clone(View v,View ov)
    {
        ViewGroup.LayoutParams ovlayout= ov.getLayoutParams();
        // a copy of the same kind, so the clone keeps its weight, rules or gravity but sizes apart
        ViewGroup.LayoutParams vlayout=ovlayout instanceof LinearLayout.LayoutParams?new LinearLayout.LayoutParams((LinearLayout.LayoutParams)ovlayout)
                :ovlayout instanceof RelativeLayout.LayoutParams?new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams)ovlayout)
                :ovlayout instanceof FrameLayout.LayoutParams?new FrameLayout.LayoutParams((FrameLayout.LayoutParams)ovlayout)
                :new ViewGroup.LayoutParams(ovlayout);
        vlayout.width=ovlayout.width;
        vlayout.height=ovlayout.height;
        v.setLayoutParams(vlayout);
        v.setTag(ov.getTag());
        // A plain colour background is copied as a colour; the background drawable is then also
        // passed to the view adapter below.
        if(ov.getBackground()!=null && ov.getBackground() instanceof ColorDrawable)
            v.setBackgroundColor(((ColorDrawable) ov.getBackground()).getColor());
        v.setPadding(ov.getPaddingLeft(),ov.getPaddingTop(),ov.getPaddingRight(),ov.getPaddingBottom());
        // Position is copied as X and Y, which Android applies by adjusting the view's
        // translation.
        v.setX(ov.getX());
        v.setY(ov.getY());
        ZaltenixViewAdapter.SetBackGround(v,ov.getBackground());
        // The recursion casts the source to ViewGroup too, so the source must be the same
        // container kind as the copy.
        if(v instanceof  ViewGroup)
            ZaltenixBaseView.CloneViews((ViewGroup)v,(ViewGroup)ov);
        return v;
    }


}
