// Stand-in for com.google.android.gms.common.ConnectionResult: plain stand-in, never delivered.
package com.google.android.gms.common;

public class ConnectionResult {
}
