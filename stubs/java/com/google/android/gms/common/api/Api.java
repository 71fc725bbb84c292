// Stand-in for com.google.android.gms.common.api.Api: plain stand-in, an API token.
package com.google.android.gms.common.api;

public class Api {
}
