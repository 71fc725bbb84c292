// Stand-in for com.bumptech.glide.Glide: starts image requests.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
