package com.norrolix.console.dmmon;

/** The state of one monitored instance, built by the native side. */
public class DmMonData {
}
