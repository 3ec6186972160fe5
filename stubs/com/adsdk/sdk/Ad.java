/* Stand-in for the AdServe (com.adsdk) SDK (not served): an ad handle. */
package com.adsdk.sdk;

public class Ad {}
