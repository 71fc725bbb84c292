/*
 * Shows a web page, whose address comes from the twitter_url string resource, inside a WebView
 * with swipe-to-refresh. initViews configures the WebView and starts the load. onCreateView then
 * adds back-key, scroll and refresh handling. WebClient keeps navigation inside the view and
 * drives the refresh spinner from page start and finish.
 */
package app.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybeto.android.cuckooradio.R;

/**
 * Name          : SocialFragment2
 * Purpose       : Displays the social page in a webview
 */

public class SocialFragment2 extends Fragment {

    WebView webView;
    SwipeRefreshLayout swipeRefresh = null;

    public SocialFragment2() {

    }


    // Name              : initViews()
    // Purpose           : To initialize the swipe refresh layout and webview
    // Param Description
    //               view : Layout view
    // Return type       : void

    private void initViews(View view) {

        // JavaScript is turned on and caching is turned off, so each load and reload fetches the
        // page from the network.
        String url = getResources().getString(R.string.twitter_url);
        webView = (WebView) view.findViewById(R.id.webview1);
        CoordinatorLayout coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange,
                R.color.green,
                R.color.blue);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // WebClient reads swipeRefresh in its callbacks, so swipeRefresh is assigned above, before
        // the load starts.
        webView.setWebViewClient(new WebClient());
        webView.loadUrl(url);
    }

    // Name              : onCreateView()
    // Purpose           : Inflates the layout and sets up the webview listeners
    // Param Description :

    //       inflater     |
    //      container     |
    //     savedInstance  |

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstance) {

        View rootView = inflater.inflate(R.layout.fragment_social, container, false);
        initViews(rootView);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key steps back through the page history while there is any. Otherwise
                // it returns false, so the key goes on to the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only while the page is scrolled to its very top,
                // where scrollY is 0.
                if (webView.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 3000 ms the spinner is cleared and the page reloads; the reload's
                // onPageStarted turns the spinner back on until onPageFinished clears it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);

                        // Refreshing the webview
                        webView.reload();
                    }
                }, 3000);


            }
        });

        return rootView;
    }

    public class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded into this same WebView and true is returned, so navigation
            // stays inside the fragment.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The spinner shows for every page load, including ones not started by a pull.
            swipeRefresh.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error callback can arrive after the fragment is detached, so the toast is shown
            // only while an activity exists.
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            // After a failed load, a blank page replaces the error content in the view.
            view.loadUrl("about:blank");

        }
    }
}
