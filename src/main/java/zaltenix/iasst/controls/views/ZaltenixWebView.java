/*
 * Wraps a WebView that runs JavaScript, bypasses the cache, overlays scrollbars and reports
 * finished pages through a callback. LoadUrl stores the callback that the client's onPageFinished
 * invokes, so it keeps firing for later pages until replaced. The font-size code given to the
 * constructor only becomes a text size once SetIsUserFontSize(true) is called.
 */
package zaltenix.iasst.controls.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zaltenix.iasst.controls.interfaces.IWebView;

public class ZaltenixWebView extends WebView
{
	ZaltenixWebView self = null;
	
	int fontsize = 1;

	public ZaltenixWebView(Context context, int fontsize)
	{
		super(context);
		Init(context, fontsize);
	}

	IWebView callback = null;
	boolean IsUserFontSize = false;
	
	WebSettings.TextSize textsize = WebSettings.TextSize.NORMAL;
	@SuppressLint("SetJavaScriptEnabled")
	private void Init(Context context, int fontsize)
	{
		self = this;
		this.fontsize = fontsize;
		
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

		if(IsUserFontSize)
			SetTextSize(fontsize, settings);
		
		this.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return false;
			}
			
			public void onPageFinished(WebView view, String url) 
			{
				if(callback != null)
					callback.Run();
			}
		});
	}

	public void LoadUrl(String url, IWebView callback)
	{
		this.callback = callback;
		this.loadUrl(url);
	}
	/**
	 * Maps 0 to LARGER, 1 to NORMAL and 2 to SMALLER; any other code leaves the text size
	 * unchanged.
	 */
	private void SetTextSize(int fontsize, WebSettings settings)
	{
		if (fontsize == 0)
			settings.setTextSize(WebSettings.TextSize.LARGER);
		if (fontsize == 1)
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		if (fontsize == 2)
			settings.setTextSize(WebSettings.TextSize.SMALLER);
	}

	/**
	 * Applies the stored code when enabled, so a code of 2 gives SMALLER; passing false does not
	 * undo a size already set.
	 */
	public void SetIsUserFontSize(boolean IsUserFontSize)
	{
		this.IsUserFontSize = IsUserFontSize;
		if(IsUserFontSize)
			SetTextSize(fontsize, getSettings());
	}
}
