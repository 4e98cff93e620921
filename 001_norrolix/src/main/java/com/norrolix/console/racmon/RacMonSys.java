package com.norrolix.console.racmon;

/** The state of the cluster as a whole, built by the native side. */
public class RacMonSys {
}
