// Stand-in for AdListener (minified): plain stand-in.
package com.google.android.gms.ads;

public abstract class c_2 extends AdListener {
}
