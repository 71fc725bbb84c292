/*
 * Shows the web page named by the facebook_url string resource in a WebView, and keeps the pages
 * its links lead to inside that same view rather than handing them to another app.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.sybeto.android.cuckooradio.R;

/**
 * Name          : SocialFragment1
 * Purpose       : Displays the Facebook page in a webview
 */

public class SocialFragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_social, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webview1);
        // Loading the url here and returning true means the WebView itself follows each link the
        // page navigates to, instead of the system opening a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getResources().getString(R.string.facebook_url));
        return rootView;
    }
}
