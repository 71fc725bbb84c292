// Stand-in for GoogleSignInResult (minified): plain stand-in.
package com.google.android.gms.auth.api.signin;

public class d_2 extends GoogleSignInResult {
    d_2(GoogleSignInAccount account) {
        super(account);
    }
}
