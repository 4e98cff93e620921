package com.norrolix.cssm;

/** The configuration of one node, built by the native side. */
public class CssMonEpConfigInfo {
}
