package com.norrolix.cssm;

/** The node names of one group, built by the native side. */
public class CssMonEpNameArray {
}
