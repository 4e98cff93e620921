package com.norrolix.cssm;

/** The state of one group, built by the native side. */
public class CssMonGrpInfo {
}
