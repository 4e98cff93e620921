package com.norrolix.console.racmon;

/** The watcher state of one node, built by the native side. */
public class RacMonWatch {
}
