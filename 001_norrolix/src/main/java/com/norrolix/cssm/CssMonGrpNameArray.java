package com.norrolix.cssm;

/** The names of the monitored groups, built by the native side. */
public class CssMonGrpNameArray {
}
