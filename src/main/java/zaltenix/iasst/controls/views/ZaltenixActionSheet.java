/*
 * Bottom-anchored popup of buttons shown over a translucent dark backdrop, reporting which button
 * was tapped by its index. The constructor builds the backdrop and an empty button form. The first
 * Show builds buttons from the confirm, other and cancel titles, creates the PopupWindow and makes
 * a tap above the form dismiss it; later Show calls reuse both. AddPopupButton and
 * RemoveAllButtons change the buttons between shows, sharing the index counter with the first
 * build. View work is pushed through runOnUiThread, so the context must be an Activity.
 */
package zaltenix.iasst.controls.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.interfaces.IZaltenixActionSheetClickEvent;

public class ZaltenixActionSheet extends ZaltenixPopupView {
    /**
     * Receives the tapped button's index; it is replaced on every Show and read only when a button
     * is clicked.
     */
    IZaltenixActionSheetClickEvent runnable = null;
    String confirmtitle = "";
    String canceltitle = "";
    View ParentView = null;
    LinearLayout BackGroupView = null;
    /**
     * Lets the anonymous Runnables reach this instance.
     */
    ZaltenixActionSheet self = null;
    LinearLayout actionSheetForm = null;
    LayoutInflater inflater = null;
    /**
     * Next index to hand out. Each button keeps the value it was given, so later changes to this
     * field do not alter the index an earlier button reports.
     */
    int index = 0;
    String[] othertitles;


    public ZaltenixActionSheet(Context context, View parentview, String confirmtitle, String canceltitle,String[] othertitles) {
        super(context);
        this.confirmtitle = confirmtitle;
        this.canceltitle = canceltitle;
        this.othertitles = othertitles;
        self = this;
        ParentView = parentview;
        AddBackGroup();
    }

    private void AddBackGroup() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BackGroupView = new LinearLayout(self.getContext());
                // ARGB colour: alpha 0x99 is 153 of 255, so this is black at about 60 percent
                // opacity.
                ColorDrawable cd = new ColorDrawable(0x99000000);
                BackGroupView.setBackgroundDrawable(cd);
                self.addView(BackGroupView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                // Called inside the UI-thread runnable so the form is built after the backdrop
                // exists.
                CreateActionSheet();
            }
        });
    }

    private void CreateActionSheet() {
        inflater = (LayoutInflater) self.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated only to take its ActionSheetForm container; the template's own buttons are not
        // kept.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.teculactionsheet, null);
        actionSheetForm = (LinearLayout) v.findViewById(R.id.ActionSheetForm);
        final LinearLayout actionsheet = BackGroupView;
        actionSheetForm.removeAllViews();
        // The form must be detached from its inflated parent before it can be added to the
        // backdrop, since a view that already has a parent cannot be added to another.
        v.removeAllViews();
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionsheet.addView(actionSheetForm);
                // Bottom gravity keeps the form at the foot of the full-screen backdrop.
                actionsheet.setGravity(Gravity.BOTTOM);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void CreateButtons(String confirm, String cancle, String[] others) {
        if (!confirm.isEmpty() && !confirm.equals("undefined")) {
            CreateButton(R.id.ActionSheetNormalButton, confirm, index);
            index++;
        }
         if(others!=null && others.length>0)
        {
            for(int i=0;i<others.length;i++)
            {
                CreateButton(R.id.ActionSheetNormalButton, others[i], index);
                index++;
            }
        }
        if (!cancle.isEmpty() && !cancle.equals("undefined")) {
            CreateButton(R.id.ActionSheetCancelButton, cancle, index);
        }

    }

    private void CreateButton(final int resoureID, final String title, final int index) {
        final ZaltenixActionSheet sheet = this;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh inflation per button supplies a new Button with the styling for the
                // requested id. Removing the template's children detaches that button so it can
                // join actionSheetForm.
                ViewGroup v = (ViewGroup) inflater.inflate(R.layout.teculactionsheet, null);
                ViewGroup p = (ViewGroup) v.findViewById(R.id.ActionSheetForm);
                Button but = (Button) p.findViewById(resoureID);
                but.setText(title);
                p.removeAllViews();
                but.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sheet.Hide();
                        // Reports the index captured when this button was made, not the field's
                        // current value.
                        runnable.RunClickEvent(index);
                    }
                });
                actionSheetForm.addView(but);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void AddPopupButton(String title, String isCancel) {
        if (!title.isEmpty() && !title.equals("undefined")) {
            if (isCancel.equals("true")) {
                CreateButton(R.id.ActionSheetCancelButton, title, index);
            } else {
                CreateButton(R.id.ActionSheetNormalButton, title, index);
            }
            index++;
        }
    }

    /**
     * The counter resets at once on the calling thread, while clearing the form and titles is
     * posted to the UI thread. Because the titles are cleared, a first Show after this adds only
     * buttons added later through AddPopupButton.
     */
    public void RemoveAllButtons() {
        index = 0;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionSheetForm.removeAllViews();
                self.confirmtitle = "";
                self.canceltitle = "";
                self.othertitles=null;
            }
        });

    }

    public void Show(IZaltenixActionSheetClickEvent callback) {
        runnable = callback;
        // Buttons are built only while no popup exists. Their runnables are queued or run before
        // the one below, so they are in the form before the popup first appears.
        if (popup == null) {
            CreateButtons(confirmtitle, canceltitle,othertitles);
        }
        final ZaltenixActionSheet sheet = this;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popup == null) {
                    // The popup fills the window and is focusable, so it takes input while shown.
                    popup = new PopupWindow(sheet, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
                    BackGroupView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Releasing a touch above the form's top edge dismisses the popup.
                            // Example: with the form top at 900 px, a release at y 400 dismisses
                            // it and a release at y 950 does nothing. Returning true consumes
                            // every touch that reaches the backdrop.
                            int height = actionSheetForm.getTop();
                            int y = (int) event.getY();
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (y < height) {
                                    popup.dismiss();
                                }
                            }
                            return true;
                        }
                    });

                }
                popup.showAtLocation(ParentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

    }

}
