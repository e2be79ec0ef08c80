/*
 * Part of the stand-in host (Robolectric has no browser engine): a WebView that keeps every script
 * the app sends to the page and, as a real one would, reports a page as started when it is loaded
 * or reloaded. finishPage() reports it finished, as the page's own end of loading would.
 */
package standin;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    @RealObject
    private WebView realView;
    public final List<String> scripts = new ArrayList<>();
    public final List<String> loadedUrls = new ArrayList<>();
    private String loadingUrl;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        loadedUrls.add(url);
        startPage(url);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        startPage(getLastLoadedUrl());
    }

    private void startPage(String url) {
        loadingUrl = url;
        if (getWebViewClient() != null) getWebViewClient().onPageStarted(realView, url, null);
    }

    /** The page being loaded is done: progress 100, then onPageFinished. False if none loads. */
    public boolean finishPage() {
        if (loadingUrl == null) return false;
        String url = loadingUrl;
        loadingUrl = null;
        if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(realView, 100);
        if (getWebViewClient() != null) getWebViewClient().onPageFinished(realView, url);
        return true;
    }
}
