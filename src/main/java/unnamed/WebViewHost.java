package unnamed;

import android.webkit.WebView;

/**
 * A WebView whose links open in its owner's view: a host made for a popup window loads them in the
 * host that opened it; a host with no owner owns itself.
 */
public final class WebViewHost {
    public final WebViewHost owner;
    public final WebView webView;

    public WebViewHost(WebView webView, WebViewHost owner) {
        this.webView = webView;
        this.owner = owner == null ? this : owner;
        webView.setWebViewClient(new HostUrlClient(this));
    }
}
