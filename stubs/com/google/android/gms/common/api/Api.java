// Stand-in for Google Play services' Api: names an API.
package com.google.android.gms.common.api;

public class Api {}
