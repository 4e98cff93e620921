package com.norrolix.console.dwmon;

/** The MPP site table, built by the native side. */
public class DwMonMppSiteInfo {
}
