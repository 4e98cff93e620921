package com.norrolix.tool.model;

/**
 * A service that runs a database instance, that is, one started with a dm.ini.
 */
public class OsInstanceService extends OsService {
	private Item item;

	public OsInstanceService(String name, String iniPath) {
		super(name, iniPath);
		item = new Item(iniPath);
	}

	/** The instance the service runs. */
	public Item getItem() {
		return item;
	}
}
