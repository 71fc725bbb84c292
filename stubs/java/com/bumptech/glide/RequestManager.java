// Stand-in for com.bumptech.glide.RequestManager: makes a request for a URL.
package com.bumptech.glide;

import e.a.a.d_2;

public class RequestManager {
    RequestManager() {
    }

    public d_2 load(String url) {
        return new d_2(url);
    }

    public d_2 a(String url) {
        return load(url);
    }
}
