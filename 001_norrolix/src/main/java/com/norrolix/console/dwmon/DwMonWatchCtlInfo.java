package com.norrolix.console.dwmon;

/** The watch control information of one instance, built by the native side. */
public class DwMonWatchCtlInfo {
}
