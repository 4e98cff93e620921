package com.norrolix.console.racmon;

/** The state of one node, built by the native side. */
public class RacMonEp {
}
