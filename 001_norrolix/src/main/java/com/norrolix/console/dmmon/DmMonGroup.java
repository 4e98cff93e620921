package com.norrolix.console.dmmon;

/** The state of the monitored group, built by the native side. */
public class DmMonGroup {
}
