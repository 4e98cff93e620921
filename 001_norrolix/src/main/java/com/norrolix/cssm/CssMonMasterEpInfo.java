package com.norrolix.cssm;

/** The master node of a cluster group, built by the native side. */
public class CssMonMasterEpInfo {
}
