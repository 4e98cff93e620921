package com.norrolix.console.mppmon;

/** The state of one instance of a group, built by the native side. */
public class MppMonInstInfo {
}
