package com.norrolix.tool.model;

import com.norrolix.common.util.FileUtil;

import java.io.File;

/**
 * An instance known by its dm.ini path. check() reads the instance name from the file.
 */
public class Item {
	private String iniPath;
	private String instanceName;

	public Item(String iniPath) {
		this.iniPath = iniPath;
	}

	public String getIniPath() {
		return iniPath;
	}

	/** Known after a successful check(). */
	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * True when the ini file exists and sets INSTANCE_NAME; the name is then kept. A line such as
	 * "INSTANCE_NAME = DB1 # comment" gives DB1; comment lines are skipped.
	 */
	public boolean check() {
		File file = new File(iniPath);
		if (!file.isFile()) {
			return false;
		}
		try {
			for (String line : FileUtil.readLines(file, FileUtil.getFileEncode(file))) {
				int hash = line.indexOf('#');
				String text = hash >= 0 ? line.substring(0, hash) : line;
				int eq = text.indexOf('=');
				if (eq > 0 && text.substring(0, eq).trim().equals("INSTANCE_NAME") && !text.substring(eq + 1).trim().isEmpty()) {
					instanceName = text.substring(eq + 1).trim();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
