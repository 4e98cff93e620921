package com.norrolix.console.mppmon;

/** The state of one MPP group, built by the native side. */
public class MppMonGroupInfo {
}
