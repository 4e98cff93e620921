package com.norrolix.console.dwmon;

/** The archive state of one instance, built by the native side. */
public class DwMonArchInfo {
}
