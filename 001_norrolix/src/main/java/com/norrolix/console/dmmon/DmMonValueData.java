package com.norrolix.console.dmmon;

/** An out-parameter of the exec-message call (message length or more-to-come flag). */
public class DmMonValueData {
}
