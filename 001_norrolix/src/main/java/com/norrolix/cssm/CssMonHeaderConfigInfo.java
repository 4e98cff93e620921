package com.norrolix.cssm;

/** The header section of the cluster configuration, built by the native side. */
public class CssMonHeaderConfigInfo {
}
