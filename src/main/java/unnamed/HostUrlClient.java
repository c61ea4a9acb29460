/*
 * WebView client that keeps navigation inside the app's view: each URL a page asks to open is
 * loaded into `host.owner.webView`, and returning true stops the WebView's default handling of
 * that request.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class HostUrlClient extends WebViewClient {
    public final WebViewHost host;

    public HostUrlClient(WebViewHost host) {
        this.host = host;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        this.host.owner.webView.loadUrl(webResourceRequest.getUrl().toString());
        return true;
    }
}
