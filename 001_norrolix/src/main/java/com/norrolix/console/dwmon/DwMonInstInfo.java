package com.norrolix.console.dwmon;

/** The state of one instance of a group, built by the native side. */
public class DwMonInstInfo {
}
