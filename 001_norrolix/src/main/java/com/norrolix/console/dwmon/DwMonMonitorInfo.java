package com.norrolix.console.dwmon;

/** The monitors connected to an instance, built by the native side. */
public class DwMonMonitorInfo {
}
