// Stand-in for ConnectionResult (minified): plain stand-in, never delivered.
package e.c.b.c.c;

import com.google.android.gms.common.ConnectionResult;

public class b extends ConnectionResult {
}
