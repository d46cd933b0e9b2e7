/*
 * Static factories that build the library's standard controls by inflating fixed layouts through
 * the given activity's layout inflater and casting the root to the expected control type. The
 * title bar builders also set the title text. They store the left button, right button and title
 * view on the returned ZaltenixTitleBar, so callers can reach them without lookups. The phone and
 * pad variants differ only in layout and view ids. Each view is inflated without a parent, so the
 * caller must add it to a container itself.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zaltenix.iasst.controls.R;

public class Controls {
    public static View CreateTitleBar(Activity activity,String text)
    {
        // With a null root, the root element's layout_ attributes are not turned into layout
        // params, so the container the view is later added to decides its size.
        ZaltenixTitleBar v= (ZaltenixTitleBar)activity.getLayoutInflater().inflate(R.layout.tecultitlebar, null);
        TextView t=(TextView)v.findViewById(R.id.tecultitlebartitle);
        t.setText(text);
        v.leftButton=(Button)v.findViewById(R.id.tecultitlebarleftbutton);
        v.rightButton=(Button)v.findViewById(R.id.tecultitlebarrightbutton);
        v.titleView=(TextView)v.findViewById(R.id.tecultitlebartitle);
        return v;
    }
    /**
     * Same wiring as CreateTitleBar, but against the pad layout, whose child ids carry the pad
     * suffix.
     */
    public static View CreatePadTitleBar(Activity activity,String text)
    {
        ZaltenixTitleBar v= (ZaltenixTitleBar)activity.getLayoutInflater().inflate(R.layout.tecultitlebar_pad, null);
        TextView t=(TextView)v.findViewById(R.id.tecultitlebarpadtitle);
        t.setText(text);
        v.leftButton=(Button)v.findViewById(R.id.tecultitlebarpadleftbutton);
        v.rightButton=(Button)v.findViewById(R.id.tecultitlebarpadrightbutton);
        v.titleView=(TextView)v.findViewById(R.id.tecultitlebarpadtitle);
        return v;
    }

    public static Button CreateTitleBarBackButton(Activity activity)
    {
        return (Button)activity.getLayoutInflater().inflate(R.layout.tecultitlebarbackbutton, null);
    }

    public static Button CreatePadTitleBarBackButton(Activity activity)
    {
        return (Button)activity.getLayoutInflater().inflate(R.layout.tecultitlebarbackbutton_pad, null);
    }
    public static View CreateTabView(Activity activity)
    {
        return activity.getLayoutInflater().inflate(R.layout.tecultabview, null);
    }

    /**
     * The casts in these builders throw ClassCastException if a layout's root is not the named
     * control type.
     */
    public static ZaltenixListView CreateListView(Activity activity)
    {
        return (ZaltenixListView)activity.getLayoutInflater().inflate(R.layout.tecullistview, null);
    }
    public static ZaltenixGridView CreateGridView(Activity activity)
    {
        return (ZaltenixGridView)activity.getLayoutInflater().inflate(R.layout.teculgridview, null);
    }

    public static ZaltenixEditText CreateEditText(Activity activity)
    {
        return (ZaltenixEditText)activity.getLayoutInflater().inflate(R.layout.teculedittext, null);
    }



}
