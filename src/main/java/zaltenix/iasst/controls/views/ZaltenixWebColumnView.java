/*
 * Splits HTML text into screen-sized horizontal pages inside a WebView and reports page turns.
 * SetHtml renders the text in a hidden measuring WebView, whose script passes the body's scroll
 * height to GetHeight through the JavaScript bridge. GetHeight divides that height by this view's
 * height to get the page count, then loads the visible WebView with a multi-column layout of that
 * many screen widths. The visible page's scroll script snaps to page boundaries and calls
 * PageChanged, which forwards the index and count to the listener. The view must already be laid
 * out, since all sizes come from getWidth and getHeight.
 */
package zaltenix.iasst.controls.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import zaltenix.iasst.controls.interfaces.IZaltenixWebColumnView;

public class ZaltenixWebColumnView extends LinearLayout
{
	WebView webView;
	WebView tmpWebView;
	int count;
	String html;
	IZaltenixWebColumnView pageChanged;
	public ZaltenixWebColumnView(Context context)
	{
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	String color = "";

	@SuppressLint("SetJavaScriptEnabled")
	public void SetHtml(String html)
	{
		Log.i("js", html);
		this.html = html;
		if (webView == null)
		{
			webView = new WebView(getContext());
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(ZaltenixWebColumnView.this, "ZaltenixWebColumnView");
			this.addView(webView);
		}
		
		// off-screen view used to measure the content height; the one of the last call is released
		if (tmpWebView != null)
			tmpWebView.destroy();
		tmpWebView = new WebView(getContext());
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tmpWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));						
		
		tmpWebView.loadData(GetTestHtmlString(html), "text/html", "utf-8"); 
		tmpWebView.getSettings().setJavaScriptEnabled(true);
		tmpWebView.addJavascriptInterface(ZaltenixWebColumnView.this, "ZaltenixWebColumnView");
		tmpWebView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				view.loadUrl("javascript:ZaltenixWebColumnView.GetHeight(document.body.scrollHeight);");
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Log.d("js", "Load error");
			}
		});
	}

	@JavascriptInterface
	public void GetHeight(float height)
	{
		// Runs on the JavaScript bridge thread, hence the post to the UI thread. E.g. a scroll
		// height of 1500 in a 600 px view gives ceil(2.5) = 3 pages.
		this.count = (int) (Math.ceil(height / getHeight()));
		((Activity) getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Each page keeps two columns, as in the measuring layout, so 3 pages give 6
				// columns spread across three view widths.
				webView.loadData(GetHtmlString(html, count), "text/html", "utf-8"); 
				
				webView.setWebViewClient(new WebViewClient()
				{
					public void onPageFinished(WebView view, String url)
					{
						// Reports page 0 once the paged content has loaded.
						PageChanged(0);
					}

					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{
						Log.d("js", "Load error");
					}
				});		
			}
		});
		
	}

	public String GetTestHtmlString(String html)
	{
		int w = this.getWidth();
		return "<!DOCTYPE html><html><head><meta charset='utf-8'/><style>p {word-warp:break-word;-webkit-column-gap:5px;-webkit-column-count:2;width:"
				+ (w) + "px;padding:0px;margin:0px;}</style></head><body style='padding-left:5px;margin:0px;word-warp:break-word;'><p>"
				+ html + "</p></body></html>";
	}

	public String GetHtmlString(String html, int count)
	{
		return "<!DOCTYPE html><html><head><meta charset='utf-8'/><script>"
				+ GetOnScrollJS()
				+ "</script><style>p {word-warp:break-word;-webkit-column-break-before:page;-webkit-column-gap:5px;-webkit-column-count:"
				+ count * 2 + ";width:" + this.getWidth() * count + "px;height:" + this.getHeight()
				+ "px;padding:0px;margin:0px;}</style></head><body style='padding-left:5px;margin:0px;word-warp:break-word;background:" + color + ";'><p>"
				+ html + "</p></body></html>";
	}

	/**
	 * Builds the paged view's script: 200 ms after the last scroll event, nothing happens if
	 * scrollLeft sits exactly on a page boundary; otherwise the index moves one page in the scroll
	 * direction and the view snaps to it. E.g. with width 400, index 1 and scrollLeft 530, the
	 * position is not a boundary and is above 400, so the index becomes 2, scrollLeft is set to
	 * 800 and PageChanged(2) is called. width and count are fixed when the page is built.
	 */
	public String GetOnScrollJS()
	{
		return 
				"var scrollIndex = 0;"
			+	"var timeout = false;"
			+	"var width = " + this.getWidth() + ";"
			+	"var count = " + count + ";"
			+	"window.onscroll = function(event) {"
			+ 		"if(timeout) clearTimeout(timeout);"
			+	    "timeout = setTimeout(function() {"
			+		    "for(var i = 0;i <= count;i ++) {"
			+         		" if(document.body.scrollLeft == i * width)"
			+          			" return;"
			+       	" }"
			+       "if(document.body.scrollLeft > width * scrollIndex) {"
			+		    "scrollIndex += 1;"
			+   	    "} else {"
			
			+		    "scrollIndex -= 1;"
			+   	    "}"
			+       "document.body.scrollLeft = width * scrollIndex;" 
			+       "ZaltenixWebColumnView.PageChanged(scrollIndex);"
			+    "}, 200);"	
			+	"};";
    }
    
    @JavascriptInterface
    public void PageChanged(int index)
    {
    	// Called from Java with 0 and from the page script; count is the value GetHeight computed.
    	if(pageChanged != null)
    		pageChanged.OnPageChanged(index, count);
    }
    
    public void SetOnPageChanged(IZaltenixWebColumnView pageChanged)
    {
    	this.pageChanged = pageChanged;
    }
    
    /**
     * Takes effect on the next page built by GetHeight, since the color is only read into the CSS
     * there.
     */
    public void SetColor(String color)
    {
    	this.color = color;
    }
}
