// Stand-in for com.bumptech.glide.RequestManager: makes a request for a URL.
package com.bumptech.glide;

public class RequestManager {
    RequestManager() {
    }

    public DrawableRequestBuilder load(String url) {
        return new DrawableRequestBuilder(url);
    }
}
