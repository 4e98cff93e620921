package com.norrolix.common.remote;

public class RemoteConnectorFactory {
	private static final RemoteConnector connector = new RemoteConnector();

	/** The connector is stateless; each connection is the object its createConnect returns. */
	public static RemoteConnector getRemoteConnector() {
		return connector;
	}
}
