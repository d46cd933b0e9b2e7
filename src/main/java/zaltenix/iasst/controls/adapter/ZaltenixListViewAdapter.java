/*
 * Feeds a list of string-keyed maps into list rows. Each row is cloned from a template cell,
 * passed to an optional callback, then filled by matching each map key to the child view carrying
 * that tag. Keys ending in ":visible" toggle a view instead of filling it. A "Letter" key adds a
 * header at child 0 of the row and records the first position each letter is drawn at in
 * LetterIndexer, which GetLetterPosition reads; notifyDataSetChanged empties that index.
 */
package zaltenix.iasst.controls.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.interfaces.IZaltenixListViewGetView;
import zaltenix.iasst.controls.views.ZaltenixImageView;
import zaltenix.iasst.controls.views.ZaltenixListViewCell;

public class ZaltenixListViewAdapter extends BaseAdapter {
    /**
     * Each map is one row; each key names the tag of the view it fills.
     */
    public List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    public ZaltenixListViewCell cell;
    public IZaltenixListViewGetView getView;
    public String[] bindingNames;
    /**
     * Maps a letter to the first row position whose header showed it; filled only as rows are
     * drawn, so it may lack letters not yet scrolled to.
     */
    private HashMap<String, Integer> LetterIndexer = new HashMap<String, Integer>();

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are copies of the template cell; recycled rows come back as they were, which is
        // why letter setup and binding rerun on every call.
        if (convertView == null)
            convertView = cell.CloneView();
        // The callback sees the row before binding, so bound values overwrite anything it sets on
        // tagged views.
        if (getView != null)
            getView.GetView(convertView, position);
        SetLetterView(convertView, position);
        this.BindView(position, convertView);
        return convertView;
    }

    /**
     * Walks every key of the row's map; a key with no view of that tag in the row is skipped.
     */
    public void BindView(int position, View view) {
        if (data.size() < 1)
            return;
        Map<String, ?> item = data.get(position);
        for (Map.Entry<String, ?> it : item.entrySet()) {
            String id = it.getKey();
            // Example: key "icon:visible" with value "1" shows the view tagged "icon"; any other
            // non-null value hides it with GONE, and null leaves it as it is.
            if (id.contains(":visible")) {
                id = id.replace(":visible", "");
                View v = view.findViewWithTag(id);
                if (v != null) {
                    Object visible = it.getValue();
                    if (visible != null) {
                        if (visible.equals("1"))
                            v.setVisibility(View.VISIBLE);
                        else
                            v.setVisibility(View.GONE);
                    }
                }
                continue;
            }
            View v = view.findViewWithTag(id);

            if (v != null)
                BindView(v, item, id);
        }
    }

    /**
     * Fills one view from the value under the given key; a null value leaves the view untouched.
     */
    public static void BindView(View view, Map<String, ?> item, String from) {
        Object v = item.get(from);
        if (v != null) {
            // CheckBox is itself a TextView, so it is tested first, or it would get text instead
            // of a checked state; only a value equal to the String "true" checks it.
            if (view instanceof CheckBox) {
                boolean checked = (v == null ? false : v.equals("true"));
                ((CheckBox) view).setChecked(checked);
            } else if (view instanceof TextView) {
                String s = (v == null ? "" : v.toString());
                ((TextView) view).setText(s);
            } else if (view instanceof ZaltenixImageView) {
                // The view gets the value's string form through SetSrc; any exception is printed
                // and the row still draws.
                try {
                    String url = v.toString();
                    ZaltenixImageView iv = ((ZaltenixImageView) view);
                    iv.SetSrc(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // the rows' letters are indexed again as they are drawn
        LetterIndexer.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Returns the recorded position when the letter was already drawn; otherwise it scans the data
     * for the first row whose "Letter" equals it. Example: rows with letters "A", "", "B" give 2
     * for "B" before it is drawn, and -1 for "C".
     */
    public int GetLetterPosition(String letter) {
        if (LetterIndexer.get(letter) == null)
            for (int i = 0; i < data.size(); i++)
                if (letter.equals(data.get(i).get("Letter")))
                    return i;
        return LetterIndexer.get(letter) != null ? LetterIndexer.get(letter)
                : -1;
    }

    /**
     * Rows without a "Letter" key are left as they are; the row view must be a ViewGroup whose
     * context is an Activity.
     */
    public void SetLetterView(View convertView, int position) {
        if (data.size() < 1)
            return;
        Map<String, ?> item = data.get(position);
        if (item.get("Letter") != null) {
            // A non-null tag marks a row that already holds the header at child 0, so a recycled
            // row is not given a second one.
            if (convertView.getTag() == null) {
                ViewGroup v = ((ViewGroup) convertView);
                Activity act = (Activity) v.getContext();
                LayoutInflater inflater = act.getLayoutInflater();
                View letterView = inflater.inflate(R.layout.tecullistviewletter, null);
                letterView.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                v.addView(letterView, 0, lp);
                v.setTag("letter");
            }
        }
        if (item.get("Letter") != null) {
            if (convertView.getTag() != null) {
                String letter = item.get("Letter").toString();
                View letterView = ((ViewGroup) convertView).getChildAt(0);
                // An empty letter hides the header, so only the first row of each group shows it.
                if (letter.equals("")) {
                    letterView.setVisibility(View.GONE);
                } else {
                    letterView.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) letterView
                            .findViewById(R.id.letteritemname);
                    tv.setText(letter);
                    // Only the first position a letter is drawn at is kept, so scrolling back up
                    // does not move it.
                    if (!LetterIndexer.containsKey(letter))
                        LetterIndexer.put(letter, position);
                }
            }
        }
    }
}
