/*
 * Carries one piece file's sequence number, length, file name and content type as plain mutable
 * fields with no checks. The two long fields hold values beyond the int range; every field is zero
 * or null until set.
 */
package com.norrolix.console.model;

/**
 * One piece file of a backup set.
 */
public class BackupFileInfo_piece {
	private long bkpSeqno;
	private long bkpLength;
	private String fileName;
	private String contentType;

	public long getBkpSeqno() {
		return bkpSeqno;
	}

	public void setBkpSeqno(long bkpSeqno) {
		this.bkpSeqno = bkpSeqno;
	}

	public long getBkpLength() {
		return bkpLength;
	}

	public void setBkpLength(long bkpLength) {
		this.bkpLength = bkpLength;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
