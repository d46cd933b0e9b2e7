/*
 * Lets script code running in a web view lay out and drive native views of a DynamicForm, with
 * each bridge method taking a tempID that the form resolves to a View. Most calls do nothing when
 * the lookup returns null, and most post their change through Html.activity.runOnUiThread, because
 * bridge calls arrive off the UI thread and views must be changed on it. Sizes and positions come
 * in dp and are converted with dip2px, while padding is passed through as raw pixels. Event hooks
 * such as clicks, touches, page changes, tab buttons and web loads call back into a form's RunTask
 * with a task id, sometimes with a payload string.
 */
package zaltenix.iasst.dynamic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zaltenix.iasst.controls.common.ZaltenixViewAdapter;
import zaltenix.iasst.controls.interfaces.IZaltenixListViewTouchCallBack;
import zaltenix.iasst.controls.interfaces.IZaltenixTabView;
import zaltenix.iasst.controls.interfaces.IZaltenixWebColumnView;
import zaltenix.iasst.controls.interfaces.IWebView;
import zaltenix.iasst.controls.views.ZaltenixBaseListView;
import zaltenix.iasst.controls.views.ZaltenixDateTextView;
import zaltenix.iasst.controls.views.ZaltenixEditText;
import zaltenix.iasst.controls.views.ZaltenixGridPageView;
import zaltenix.iasst.controls.views.ZaltenixGridView;
import zaltenix.iasst.controls.views.ZaltenixListView;
import zaltenix.iasst.controls.views.ZaltenixPageIndexView;
import zaltenix.iasst.controls.views.ZaltenixPopupView;
import zaltenix.iasst.controls.views.ZaltenixTabView;
import zaltenix.iasst.controls.views.ZaltenixTextView;
import zaltenix.iasst.controls.views.ZaltenixTitleBar;
import zaltenix.iasst.controls.views.ZaltenixWebColumnView;
import zaltenix.iasst.controls.views.ZaltenixWebView;
import zaltenix.iasst.device.location.ZaltenixMapMainView;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;

public class DynamicBaseView {
	/**
	 * Form that resolves every tempID to a view and receives the RunTask callbacks for click,
	 * touch, page-change and tab events.
	 */
	private DynamicForm dynamicForm;

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 15dp at density 1.5 gives
	 * 22.5 + 0.5 = 23px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding, e.g. 45px at density 1.5 gives 30 + 0.5, truncated
	 * to 30dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public DynamicBaseView(DynamicForm df) {
		dynamicForm = df;
	}

	@JavascriptInterface
	public void SetHeight(String height, String tempID) {
		// Values are parsed and written into the view's own LayoutParams on the calling thread;
		// re-setting them on the UI thread is what triggers the relayout.
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			final ViewGroup.LayoutParams layout = v.getLayoutParams();
			int h = Integer.parseInt(height);
			// Values up to 1 are stored unconverted, so -1 and -2 pass through as the match-parent
			// and wrap-content constants; "50" at density 2 becomes 100px.
			if (h <= 1) {
				layout.height = h;
			} else {
				layout.height = dip2px(v.getContext(),
						Integer.parseInt(height));
			}
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					v.setLayoutParams(layout);
				}
			});
		}
	}

	@JavascriptInterface
	public void SetWidth(String width, String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			final ViewGroup.LayoutParams layout = v.getLayoutParams();
			int w = Integer.parseInt(width);
			// Unlike SetHeight, only negative values skip conversion, so "-1" stays match-parent
			// while "1" becomes a dp-scaled pixel width.
			if (w < 0) {
				layout.width = w;
			} else {
				layout.width = dip2px(v.getContext(), Integer.parseInt(width));
			}
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					v.setLayoutParams(layout);
				}
			});
		}
	}

	@JavascriptInterface
	public void SetSize(String height, String width, String tempID) {
		// Width is applied before height; each posts its own runnable, and both mutate the same
		// LayoutParams object.
		SetWidth(width, tempID);
		SetHeight(height, tempID);
	}

	@JavascriptInterface
	public void SetClick(String taskID, String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			// The listener is attached on the calling thread, not posted.
			v.setOnClickListener(new android.view.View.OnClickListener() {
				// Set to 1 for as long as RunTask is running, so an onClick re-entered during that
				// call is ignored.
				int click = 0;

				@Override
				public void onClick(View v) {
					if (click == 0) {
						click = 1;
						dynamicForm.RunTask(taskID);
						click = 0;
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void SetAlignments(String[] aligns, String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			// Rules only apply to a RelativeLayout child; any other parent leaves the view
			// untouched.
			if (v.getParent() instanceof RelativeLayout) {
				ViewGroup.LayoutParams layout = v.getLayoutParams();
				// A fresh params object keeps only width and height, so earlier rules and margins
				// are dropped; each string is parsed to an int and added as a rule verb with no
				// anchor.
				final RelativeLayout.LayoutParams rlayout = new RelativeLayout.LayoutParams(
						layout.width, layout.height);
				for (String align : aligns) {
					rlayout.addRule(Integer.parseInt(align));
				}
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						v.setLayoutParams(rlayout);
					}
				});
			}
		}
	}

	@JavascriptInterface
	public void SetWeight(String weight, String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Replaces the params with LinearLayout ones carrying the current width,
					// height and the parsed weight; margins are not copied.
					v.setLayoutParams(new LinearLayout.LayoutParams(v.getLayoutParams().width,v.getLayoutParams().height,Float.parseFloat(weight)));
				}
			});
		}
	}
	
	@JavascriptInterface
	@SuppressLint("NewApi")
	public void SetX(String x, String tempID){
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dp value is converted to pixels before setting the view's visual x
					// position.
					v.setX(dip2px(v.getContext(), Float.parseFloat(x)));
				}
			});
		}
	}
	@JavascriptInterface
	@SuppressLint("NewApi")
	public void SetY(String y, String tempID){
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					v.setY(dip2px(v.getContext(), Float.parseFloat(y)));
				}
			});
		}
	}
	
	@JavascriptInterface
	public void SetAutoSize(String tempID){
		View v = dynamicForm.GetView(tempID);
		if (v != null) {
			if(v instanceof ZaltenixBaseListView){
				((ZaltenixBaseListView)v).isAutoSize = true;
			}
		}
	}
	
	@JavascriptInterface
	public void SetFontSize(String size, String tempID){
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// TextView.setTextSize(float) interprets the size in sp; the two type checks
					// are independent.
					if(v instanceof TextView){
						((TextView)v).setTextSize(Float.parseFloat(size));
					}
					if(v instanceof ZaltenixTabView){
						((ZaltenixTabView)v).setTextSize(Float.parseFloat(size));
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void SetFontColor(String color, String tempID){
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
					// IllegalArgumentException on text it cannot parse.
					if(v instanceof TextView){
						((TextView)v).setTextColor(Color.parseColor(color));
					}
					if(v instanceof ZaltenixTabView){
						((ZaltenixTabView)v).setTextColor(Color.parseColor(color));
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void SetColor(String[] color,String tempID){
		View v = dynamicForm.GetView(tempID);
		// A web column gets only the first string, before the general background update below.
		if(v!=null && v instanceof ZaltenixWebColumnView){
			((ZaltenixWebColumnView)v).SetColor(color[0]);
		}
		if(v!=null){
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Every found view gets the background color, including the web column and tab
					// cases.
					v.setBackgroundColor(GetColor(color));
				}
			});
		}
		// The tab color is applied on the calling thread, not inside the posted runnable.
		if(v instanceof ZaltenixTabView){
			((ZaltenixTabView)v).setColor(GetColor(color));
		}
	}
	
	public int GetColor(String[] color){
		// A single element is a parseable color string; otherwise elements 0 to 3 are red, green,
		// blue and alpha, so ["255","0","0","128"] gives argb(128,255,0,0), a half-transparent
		// red.
		if(color.length == 1){
			return Color.parseColor(color[0]);
		}else{
			return Color.argb(Integer.parseInt(color[3]), Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2]));
		}
	}
	
	@JavascriptInterface
	public void SetFontAlignment(String align, String tempID){
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			if(v instanceof TextView){
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// "0" maps to left, "2" to right, and any other value falls back to
						// center.
						int gravity=Gravity.CENTER;
						if(align.equals("0")){
							gravity = Gravity.LEFT;
						}
						if(align.equals("2")){
							gravity = Gravity.RIGHT;
						}
						((TextView)v).setGravity(gravity);
					}
				});
			}
		}
	}
	
	@JavascriptInterface
	public void SetPlaceholder(String text, String tempID){
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			if(v instanceof EditText){
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((EditText)v).setHint(text);
					}
				});
			}
		}
	}
	
	@JavascriptInterface
	public void SetMaxLength(String maxlength, String tempID){
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			if(v instanceof EditText){
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((EditText)v).setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(maxlength)) });
					}
				});
			}
		}
	}

	@JavascriptInterface
	public void SetOnTouchEvent(String taskID, String tempID) {
		View v = dynamicForm.GetView(tempID);
		if (v != null) {
			// The same detector is shared by whichever touch path is installed below; its listener
			// receives the task id, the form and the view.
			final GestureDetector detector = new GestureDetector(
					new ZaltenixGestureListener(taskID, dynamicForm, v));
			if (v instanceof ZaltenixBaseListView) {
				ZaltenixBaseListView<?> lv = (ZaltenixBaseListView<?>) v;
				// List views get the detector through their own callback, and the detector's
				// result is returned; a null taskID is not treated specially here.
				lv.SetTouchCallBack(new IZaltenixListViewTouchCallBack() {
					@Override
					public boolean onTouchEvent(View v, MotionEvent event) {
						return detector.onTouchEvent(event);
					}
				});
			} else {
				// A null taskID removes any touch listener instead of installing one.
				if (taskID == null) {
					v.setOnTouchListener(null);
				} else {
					v.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							detector.onTouchEvent(event);
							// Returning true consumes every touch, so the view's own touch and
							// click handling no longer sees these events.
							return true;
						}
					});
				}
			}
		}
	}

	@JavascriptInterface
	public void SetIndex(int index, String tempID) {
		View v = dynamicForm.GetView(tempID);
		// The instanceof test is false for null, so a missing view is ignored; the index is set on
		// the calling thread.
		if (v instanceof ZaltenixPageIndexView) {
			((ZaltenixPageIndexView) v).SetIndex(index);
		}
	}

	@JavascriptInterface
	public void SetValue(String text, String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			if (v instanceof TextView) {
				// A checkbox becomes checked only for the exact, case-sensitive text "true"; any
				// other text unchecks it.
				if (v instanceof CheckBox) {
					Html.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							((CheckBox) v).setChecked(text.equals("true"));
						}
					});
				} else if (v instanceof ZaltenixEditText) {
					Html.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							android.util.Log.i("js", "SetValue "+text);
							ZaltenixEditText ed = (ZaltenixEditText) v;
							// The flag is raised before setText and is not cleared here.
							ed.isSetValue = true;
							ed.setText(text);
						}
					});
				} else {
					Html.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							((TextView) v).setText(text);
						}
					});
				}
			}
			// These type checks are not exclusive, so a view matching several types gets each
			// update.
			if (v instanceof ZaltenixWebColumnView) {
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ZaltenixWebColumnView) v).SetHtml(text);
					}
				});
			}
			if (v instanceof ZaltenixTitleBar) {
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ZaltenixTitleBar) v).SetTitle(text);
					}
				});
			}
			if (v instanceof ZaltenixPageIndexView) {
				((ZaltenixPageIndexView) v).SetCount(Integer.parseInt(text));
			}
			if(v instanceof ZaltenixDateTextView){
				((ZaltenixDateTextView)v).dateString = text;
			}
		}
		
	}

	@JavascriptInterface
	public void SetPageChanged(String taskID, String tempID) {
		View v = dynamicForm.GetView(tempID);
		if (v != null && v instanceof ZaltenixWebColumnView) {
			((ZaltenixWebColumnView) v).SetOnPageChanged(new IZaltenixWebColumnView() {

				@Override
				public void OnPageChanged(int index,int count) {
					// The payload is "index,count", e.g. page 2 of 5 sends "2,5".
					dynamicForm.RunTask(taskID, index+","+count);
				}
			});
		}
	}

	@JavascriptInterface
	public void SetPadding(String l, String t, String r, String b,
			String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Padding values are raw pixels with no dip2px conversion, unlike sizes and
					// positions; "8" means 8px on every density.
					v.setPadding(Integer.parseInt(l), Integer.parseInt(t),
							Integer.parseInt(r), Integer.parseInt(b));
				}
			});
		}

	}

	@JavascriptInterface
	public void Show(String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null && v instanceof ZaltenixPopupView) {
			ZaltenixPopupView popup = (ZaltenixPopupView) v;
			// The popup's anchor is resolved from its parendID through the same form before Show
			// is called, and this path does not post to the UI thread.
			popup.anchor = dynamicForm.GetView(popup.parendID);
			((ZaltenixPopupView) v).Show();
		} else if (v != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					v.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@JavascriptInterface
	public void Hide(String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null && v instanceof ZaltenixPopupView) {
			ZaltenixPopupView popup = (ZaltenixPopupView) v;
			popup.Hide();
		} else if (v != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// GONE removes the view from layout, so it takes no space while hidden.
					v.setVisibility(View.GONE);
				}
			});
		}
	}

	@JavascriptInterface
	public void SetBackground(String src, String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					// Only sources containing "drawable@" are handled: the prefix is removed and
					// the rest is looked up as a drawable name in a fixed package; other sources
					// are ignored.
					if (src.contains("drawable@")) {
						Resources resources = Html.activity.getResources();
						int id = resources.getIdentifier(
								src.replace("drawable@", ""), "drawable",
								"zaltenix.desktop.android");
						// getIdentifier returns 0 when no resource matches, so an unknown name
						// leaves the background unchanged.
						if (id > 0) {
							Drawable btnDrawable = resources.getDrawable(id);
							ZaltenixViewAdapter.SetBackGround(v, btnDrawable);
						}
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void SetFocus(String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null) {
			// Focus has an effect only for date text views, where it opens their dialog.
			if(v instanceof ZaltenixDateTextView){
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ZaltenixDateTextView)v).ShowDialog();
					}
				});
			}
		}
	}

	@JavascriptInterface
	public void LoadUrl(String url, String taskID, String tempID) {
		final View v = dynamicForm.GetView(tempID);
		if (v != null && v instanceof ZaltenixWebView) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ZaltenixWebView) v).LoadUrl(url, new IWebView() {
						@Override
						public void Run() {
							// The load callback runs the task on Html.mainDynamicForm, not on this
							// adapter's form.
							Html.mainDynamicForm.RunTask(taskID);
						}
					});
					((ZaltenixWebView) v).requestFocus();
				}
			});
		}
	}


	@JavascriptInterface
	public void GetSize(String taskID, String tempID) {
		View v = dynamicForm.GetView(tempID);
		if (v != null) {
			// Reads layout params rather than measured size, so match-parent and wrap-content come
			// back as -1 and -2, and other values as pixels.
			int width = v.getLayoutParams().width;
			int height = v.getLayoutParams().height;
			// Builds a JSON-like string with unquoted keys, e.g. "{width:200,height:-2}".
			String json = "{width:" + Integer.toString(width) + ",height:"
					+ Integer.toString(height) + "}";
			Html.mainDynamicForm.RunTask(taskID, json);
		}
	}

	@JavascriptInterface
	public void Start(String jd, String wd, String tempID) {
		View v = dynamicForm.GetView(tempID);
		if (v != null) {
			final ZaltenixMapMainView mapMainView = (ZaltenixMapMainView) v;
			if (mapMainView != null) {
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both coordinate strings are parsed as floats on the UI thread before
						// being passed to the map view.
						mapMainView.Start(Float.parseFloat(jd),
								Float.parseFloat(wd));
					}
				});

			}
		}
	}

	@JavascriptInterface
	public void Stop(String tempID) {
		View v = dynamicForm.GetView(tempID);
		if (v != null) {
			final ZaltenixMapMainView mapMainView = (ZaltenixMapMainView) v;
			if (mapMainView != null) {
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mapMainView.Stop();
					}
				});
			}
		}
	}

	@JavascriptInterface
	public void SetUserFontSize(String tempID) {
		View v = dynamicForm.GetView(tempID);
		if (v != null) {
			if (v instanceof ZaltenixTextView) {
				ZaltenixTextView textview = (ZaltenixTextView) v;
				textview.SetIsUserFontSize(true);
			}
			if (v instanceof ZaltenixWebView) {
				ZaltenixWebView webview = (ZaltenixWebView) v;
				webview.SetIsUserFontSize(true);
			}
		}
	}

	@JavascriptInterface
	@SuppressLint("NewApi")
	public void SetClickColor(String[] color, String tempID){
		View v = dynamicForm.GetView(tempID);
		// List and grid views get a flat selector color; tab views and grid page views store the
		// color themselves; any other view falls to the pressed-state background.
		if (v != null &&v instanceof ZaltenixListView) {
			final ZaltenixListView lv = (ZaltenixListView)v;
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lv.listView.setSelector(new ColorDrawable(GetColor(color)));
				}
			});
		}else if(v != null &&v instanceof ZaltenixGridView){
			final ZaltenixGridView lv = (ZaltenixGridView)v;
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lv.listView.setSelector(new ColorDrawable(GetColor(color)));
				}
			});
		}else if(v != null &&v instanceof ZaltenixTabView){
			ZaltenixTabView tv = (ZaltenixTabView)v;
			tv.setClickColor(GetColor(color));
		}else if(v != null &&v instanceof ZaltenixGridPageView){
			ZaltenixGridPageView gp = (ZaltenixGridPageView)v;
			// Only the field is stored, on the calling thread.
			gp.clickColor = GetColor(color);
		}else{
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This replaces the view's existing background with the pressed-only drawable.
					ZaltenixViewAdapter.SetBackGround(v, getSelectorDrawable(GetColor(color)));
				}
			});
		}
	}
	
	@JavascriptInterface
	public void SetSelected(final int index,String tempID){
		View v = dynamicForm.GetView(tempID);
		if(v != null && v instanceof ZaltenixTabView){
			final ZaltenixTabView tv = (ZaltenixTabView)v;
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv.SetSelected(index);
				}
			});
		}
	}
	
	/**
	 * Only the pressed state has a drawable, so in any other state the background shows nothing
	 * and the color appears only while pressed.
	 */
	public Drawable getSelectorDrawable(int color) {
		ColorDrawable cdPressed = new ColorDrawable(color);

		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, cdPressed);
		return sld;
	}
	
	@JavascriptInterface
	public void AddTabButton(String name,String taskID,String tempID){
		View v = dynamicForm.GetView(tempID);
		if(v != null && v instanceof ZaltenixTabView){
			final ZaltenixTabView tv = (ZaltenixTabView)v;
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The callback's own taskID parameter shadows the outer one, so it runs
					// whatever task id the tab view passes back.
					tv.AddTabButton(name, taskID, new IZaltenixTabView() {
						@Override
						public void OnClick(String taskID) {
							dynamicForm.RunTask(taskID);
						}
					});
				}
			});
		}
	}
	
	@JavascriptInterface
	public void SetDateFormat(String format,String tempID){
		View v = dynamicForm.GetView(tempID);
		if(v != null && v instanceof ZaltenixDateTextView){
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ZaltenixDateTextView)v).format = format;
				}
			});
		}
	}
	
	@JavascriptInterface
	public void SetNumber(String tempID){
		View v = dynamicForm.GetView(tempID);
		if(v != null && v instanceof ZaltenixEditText){
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ZaltenixEditText)v).isNumber = true;
				}
			});
		}
	}
	@JavascriptInterface
	public void SetMin(String min,String tempID){
		View v = dynamicForm.GetView(tempID);
		if(v != null && v instanceof ZaltenixEditText){
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ZaltenixEditText)v).min = Double.parseDouble(min);
				}
			});
		}
	}
	@JavascriptInterface
	public void SetMax(String max,String tempID){
		View v = dynamicForm.GetView(tempID);
		if(v != null && v instanceof ZaltenixEditText){
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ZaltenixEditText)v).max = Double.parseDouble(max);
				}
			});
		}
	}
	@JavascriptInterface
	public void SetPrecision(String precision,String tempID){
		View v = dynamicForm.GetView(tempID);
		if(v != null && v instanceof ZaltenixEditText){
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ZaltenixEditText)v).precision = Integer.parseInt(precision);
				}
			});
		}
	}
	
	@JavascriptInterface
	public void SetEnable(String enabled,String tempID){
		View v = dynamicForm.GetView(tempID);
		if(v != null){
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the exact text "true" enables the view; anything else disables it.
					v.setEnabled(enabled.equals("true"));
				}
			});
		}
	}
}
