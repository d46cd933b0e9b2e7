/*
 * Builds a row View from the ZaltenixListViewCell, a WebView and a Runnable callback.
 */
package zaltenix.iasst.controls.interfaces;

import android.view.View;
import android.webkit.WebView;

import zaltenix.iasst.controls.views.ZaltenixListViewCell;

public interface IZaltenixListViewCell {
    public View CreateView(ZaltenixListViewCell cell,WebView webview,Runnable callback);
}
