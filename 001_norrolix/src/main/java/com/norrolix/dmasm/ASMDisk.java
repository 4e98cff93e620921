package com.norrolix.dmasm;

/** One disk of a disk group, built by the native side. */
public class ASMDisk {
}
