package com.norrolix.cssm;

/** The monitors connected to the cluster, built by the native side. */
public class CssMonitorInfo {
}
