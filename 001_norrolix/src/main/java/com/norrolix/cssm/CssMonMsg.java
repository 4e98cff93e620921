package com.norrolix.cssm;

/** A message from the cluster monitor, built by the native side. */
public class CssMonMsg {
}
