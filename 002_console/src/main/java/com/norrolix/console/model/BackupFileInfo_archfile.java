/*
 * Holds one archive file entry of a backup: its sequence number, path, length, and the LSN and
 * sequence number at its start and end. The accessors only read and assign fields and do not check
 * that the start values precede the end values.
 */
package com.norrolix.console.model;

public class BackupFileInfo_archfile {
		private long file_seqno;
		private String file_path;
		private long file_len;
		private long begin_lsn;
		private long begin_seqno;
		private long end_lsn;
		private long end_seqno;
		
		
		public long getFile_seqno() {
			return file_seqno;
		}
		/**
		 * Parameters use camelCase and differ from the underscore field names, which is why no
		 * setter here needs this.
		 */
		public void setFile_seqno(long fileSeqno) {
			file_seqno = fileSeqno;
		}
		public String getFile_path() {
			return file_path;
		}
		public void setFile_path(String filePath) {
			file_path = filePath;
		}
		public long getFile_len() {
			return file_len;
		}
		public void setFile_len(long fileLen) {
			file_len = fileLen;
		}
		public long getBegin_lsn() {
			return begin_lsn;
		}
		public void setBegin_lsn(long beginLsn) {
			begin_lsn = beginLsn;
		}
		public long getBegin_seqno() {
			return begin_seqno;
		}
		public void setBegin_seqno(long beginSeqno) {
			begin_seqno = beginSeqno;
		}
		public long getEnd_lsn() {
			return end_lsn;
		}
		public void setEnd_lsn(long endLsn) {
			end_lsn = endLsn;
		}
		public long getEnd_seqno() {
			return end_seqno;
		}
		public void setEnd_seqno(long endSeqno) {
			end_seqno = endSeqno;
		}
		
}
