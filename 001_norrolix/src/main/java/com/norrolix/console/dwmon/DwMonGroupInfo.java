package com.norrolix.console.dwmon;

/** The state of one monitored group, built by the native side. */
public class DwMonGroupInfo {
}
