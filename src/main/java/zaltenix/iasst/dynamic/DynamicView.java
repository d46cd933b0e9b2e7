/*
 * A LinearLayout that holds a content panel, a loading panel, a welcome panel, a message panel and
 * a T1 loading panel, and switches between them by setting their visibility. Init must run once
 * after the layout is inflated and before any Show method, because it binds the panel fields that
 * those methods use. Each Show method posts its visibility change through Html.activity, so
 * callers may be on any thread once Html.Init has set that activity. ShowMessage shows a text
 * label and hides it again 2 seconds later.
 */
package zaltenix.iasst.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class DynamicView extends LinearLayout {
	public LinearLayout contentView;
	public View loadingView;
	public View welcomeView;
	public View messageView;
	public View T1LoadingView;
	public TextView messageLabel;
	public boolean isShowLoading;

	public DynamicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public void Init() {
		// Html inflates teculdynamicview and calls Init right away; until then every panel field
		// is null and any Show call would fail.
		contentView = (LinearLayout) findViewById(R.id.dynamicviewcontentview);
		loadingView = findViewById(R.id.dynamicviewloadingview);
		welcomeView = findViewById(R.id.dynamicviewwelcomeview);
		messageView = findViewById(R.id.dynamicviewmessageview);
		T1LoadingView = findViewById(R.id.dynamicviewt1loadingview);
		messageLabel = (TextView) findViewById(R.id.dynamicviewmessagelabel);
		loadingView.setAlpha(10f);
		this.setAlpha(10f);
		loadingView.setVisibility(View.GONE);
		// The back button inside the loading panel pops the current page through Html.ShowBack.
		View back = findViewById(R.id.dynamicviewloadingviewbackbutton);
		back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Html.ShowBack();
			}
		});
	}

	/**
	 * 显示内容视图
	 */
	public void ShowContent() {
		Log.i("js", "ShowContent");
		// Posted through the activity so that calls from JavaScript bridge threads still touch
		// views only on the UI thread.
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				welcomeView.setVisibility(View.GONE);
				T1LoadingView.setVisibility(View.GONE);
			}
		});
	}

	public void ShowT1Loading() {
		Log.i("js", "ShowT1Loading");
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				T1LoadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void ShowContentView() {
		Log.i("js", "ShowContentView");
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				welcomeView.setVisibility(View.GONE);
				T1LoadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示启动视图
	 */
	public void ShowWelcome() {
		Log.i("js", "ShowWelcome");
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The content panel's visibility is left as it is, so the welcome panel only
				// covers it.
				welcomeView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				T1LoadingView.setVisibility(View.GONE);
			}
		});
	}

	public void ShowMessage(final String msg) {
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageView.setVisibility(View.VISIBLE);
				messageLabel.setText(msg);
			}
		});
		// The Timer is a daemon and its task cancels its own timer, so the thread ends after one
		// run. Overlapping calls each keep their own 2000 ms timer: a message shown at 1.5 s after
		// another is hidden by the first timer at 2 s, which is 0.5 s later.
		final Timer timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				timer.cancel();
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messageView.setVisibility(View.GONE);
					}
				});
			}
		};
		timer.schedule(task, 2000);
	}
}
