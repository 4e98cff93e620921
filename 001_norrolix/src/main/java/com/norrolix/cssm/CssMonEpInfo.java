package com.norrolix.cssm;

/** The state of one node of a group, built by the native side. */
public class CssMonEpInfo {
}
