package com.norrolix.common.remote;

/**
 * A failure to connect to a remote host or to work on it.
 */
public class RemoteException extends Exception {
	private static final long serialVersionUID = 1L;

	public RemoteException(String message, Throwable cause) {
		super(message, cause);
	}
}
