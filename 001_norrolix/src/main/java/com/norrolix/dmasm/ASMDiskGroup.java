/*
 * Holds one disk group's id, name, disk count, total size and free size, all set once by the
 * constructor; only the name can be read back, and toString prints all five.
 */
package com.norrolix.dmasm;

/** One ASM disk group; the native side builds it through the constructor. */
public class ASMDiskGroup {
	private int groupId;
	private String groupName;
	private int diskNum;
	private long totalSize;
	private long freeSize;

	public ASMDiskGroup(int groupId, String groupName, int diskNum, long totalSize, long freeSize) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.diskNum = diskNum;
		this.totalSize = totalSize;
		this.freeSize = freeSize;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * For example, id 1, name DATA, 1 disk, total 100 and free 40 give "group 1 DATA disks=1
	 * total=100 free=40".
	 */
	public String toString() {
		return "group " + groupId + " " + groupName + " disks=" + diskNum + " total=" + totalSize + " free=" + freeSize;
	}
}
