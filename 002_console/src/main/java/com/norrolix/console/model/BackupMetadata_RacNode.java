/*
 * Holds one entry of BackupMetadata.racNodes as five long fields with plain accessors. Each field
 * defaults to 0 until set, and no method here checks that a begin value is not above its matching
 * end value.
 */
package com.norrolix.console.model;

public class BackupMetadata_RacNode {
	private long epSeqNO;
	private long beginLSN;
	private long endLSN;
	private long beginPkgSeq;
	private long endPkgSeq;

	public long getEpSeqNO() {
		return epSeqNO;
	}

	public void setEpSeqNO(long epSeqNO) {
		this.epSeqNO = epSeqNO;
	}

	public long getBeginLSN() {
		return beginLSN;
	}

	public void setBeginLSN(long beginLSN) {
		this.beginLSN = beginLSN;
	}

	public long getEndLSN() {
		return endLSN;
	}

	public void setEndLSN(long endLSN) {
		this.endLSN = endLSN;
	}

	public long getBeginPkgSeq() {
		return beginPkgSeq;
	}

	public void setBeginPkgSeq(long beginPkgSeq) {
		this.beginPkgSeq = beginPkgSeq;
	}

	public long getEndPkgSeq() {
		return endPkgSeq;
	}

	public void setEndPkgSeq(long endPkgSeq) {
		this.endPkgSeq = endPkgSeq;
	}

}
