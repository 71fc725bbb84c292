// Stand-in for Auth (minified): plain stand-in, e_4 and e are the sign-in API token, f the GoogleSignInApi.
package e.c.b.c.a.a;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.Api;

public class a extends Auth {
    public static final Api e_4 = GOOGLE_SIGN_IN_API;
    public static final Api e = GOOGLE_SIGN_IN_API;
    public static final GoogleSignInApi f = GoogleSignInApi;
}
