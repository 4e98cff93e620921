package com.norrolix.console.mppmon;

/** One MPP site, built by the native side. */
public class MppMonSiteInfo {
}
