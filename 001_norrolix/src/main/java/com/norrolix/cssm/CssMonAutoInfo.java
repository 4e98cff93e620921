package com.norrolix.cssm;

/** The automatic restart settings, built by the native side. */
public class CssMonAutoInfo {
}
