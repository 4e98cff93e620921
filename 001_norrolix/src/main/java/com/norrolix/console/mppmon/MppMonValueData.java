package com.norrolix.console.mppmon;

/** An out-parameter of the exec-message call (message length or more-to-come flag). */
public class MppMonValueData {
}
