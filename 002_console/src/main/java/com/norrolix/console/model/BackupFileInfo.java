/*
 * Describes a backup set: its directory, a piece name, a size limit and three lists of pieces,
 * data files and archive files. The lists are stored by reference, so later changes to a list a
 * caller passed in show up in the count getters.
 */
package com.norrolix.console.model;

import java.util.List;

public class BackupFileInfo {
	private String backupDirectory;
	private String pieceName;
	/**
	 * Starts at -1 rather than 0, so a size never set can be told apart from an explicit 0.
	 */
	private int maxSize = -1;
	private List<BackupFileInfo_piece> pieces;
	private List<BackupFileInfo_dataFile> dataFiles;
	private List<BackupFileInfo_archfile> archFiles;
	
	public String getBackupDirectory() {
		return backupDirectory;
	}

	public void setBackupDirectory(String backupDirectory) {
		this.backupDirectory = backupDirectory;
	}
	
	public String getPieceName(){
		return this.pieceName;
	}

	public void setPieceName(String pieceName){
		this.pieceName=pieceName;
	}

	public int getDataFileNum() {
		// Returns 0 when no list was set, while getDataFiles returns null in that case;
		// getPieceNum and getArchNum follow the same rule.
		return dataFiles == null ? 0 : dataFiles.size();
	}
	
	public int getPieceNum() {
		return pieces == null ? 0 : pieces.size();
	}

	public List<BackupFileInfo_piece> getPieces() {
		return pieces;
	}

	public void setPieces(List<BackupFileInfo_piece> pieces) {
		// The caller's list is kept itself, not copied.
		this.pieces = pieces;
	}

	public List<BackupFileInfo_dataFile> getDataFiles() {
		return dataFiles;
	}

	public void setDataFiles(List<BackupFileInfo_dataFile> dataFiles) {
		this.dataFiles = dataFiles;
	}

	public List<BackupFileInfo_archfile> getArchFiles() {
		return archFiles;
	}
	
	public void setArchFiles(List<BackupFileInfo_archfile> archFiles) {
		this.archFiles = archFiles;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	
	public int getArchNum() {
		return archFiles == null ? 0 : archFiles.size();
	}
}
