package com.norrolix.cssm;

/** The configuration of one group, built by the native side. */
public class CssMonGroupConfigInfo {
}
