/*
 * Types backup/restore jobs as Callables returning Object so a thread pool can submit them.
 */
package com.norrolix.console.service;

import java.util.concurrent.Callable;

public interface IBackupRestoreTask extends Callable<Object> {

}
