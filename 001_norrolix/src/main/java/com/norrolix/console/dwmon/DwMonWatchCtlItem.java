package com.norrolix.console.dwmon;

/** One watch control item of an instance, built by the native side. */
public class DwMonWatchCtlItem {
}
