package com.norrolix.common.remote;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.norrolix.common.remote.model.RemoteFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs commands and moves files on a remote host over SSH (JSch). A connection is the object
 * createConnect returns; connectWithPassword logs it in and closeConnect ends it. The SSH port is
 * 22 unless the system property mpp.ssh.port names another. Host keys are not checked. File
 * transfers use SFTP.
 */
public class RemoteConnector {
	private static final int TIMEOUT = 30000;

	private static class Connection {
		String ip;
		Session session;
	}

	public Object createConnect(String ip) {
		Connection conn = new Connection();
		conn.ip = ip;
		return conn;
	}

	public void connectWithPassword(Object conn, String user, String password) throws RemoteException {
		Connection c = (Connection) conn;
		try {
			c.session = new JSch().getSession(user, c.ip, Integer.getInteger("mpp.ssh.port", 22));
			c.session.setPassword(password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8));
			c.session.setConfig("StrictHostKeyChecking", "no");
			c.session.connect(TIMEOUT);
		} catch (Exception e) {
			throw new RemoteException("Cannot log in to " + user + "@" + c.ip + ": " + e.getMessage(), e);
		}
	}

	public void closeConnect(Object conn) {
		Session session = ((Connection) conn).session;
		if (session != null) {
			session.disconnect();
		}
	}

	/** Runs the command and returns true when it exits with status 0. */
	public boolean executeCmd(Object conn, String cmd) throws RemoteException {
		return exec(conn, cmd, new ByteArrayOutputStream()) == 0;
	}

	/**
	 * Runs the command in the directory binPath, with binPath also on the library path, so the
	 * programs there find their libraries.
	 */
	public boolean executeCmd(Object conn, String cmd, String binPath) throws RemoteException {
		String dir = shellQuote(binPath);
		return executeCmd(conn, "cd " + dir + " && LD_LIBRARY_PATH=" + dir + ":$LD_LIBRARY_PATH && export LD_LIBRARY_PATH && " + cmd);
	}

	/**
	 * Runs the command to its end and returns its standard output. The first line of the stream is
	 * the command itself, as a terminal would echo it; callers skip it.
	 */
	public InputStream executeCmdWithResultStream(Object conn, String cmd) throws RemoteException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] echo = (cmd.replace('\r', ' ').replace('\n', ' ') + "\n").getBytes();
		out.write(echo, 0, echo.length);
		exec(conn, cmd, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** True when dir holds an entry named fileName. */
	public boolean isFileExisted(Object conn, String fileName, String dir) throws RemoteException {
		ChannelSftp sftp = openSftp(conn);
		try {
			return stat(sftp, join(dir, fileName)) != null;
		} finally {
			sftp.disconnect();
		}
	}

	/** Deletes the remote file, or folder with all it holds, if it exists; returns whether it did. */
	public boolean deleteFileExisted(Object conn, String path) throws RemoteException {
		ChannelSftp sftp = openSftp(conn);
		try {
			SftpATTRS attrs = null;
			try {
				attrs = sftp.lstat(path);
			} catch (SftpException e) {
				if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
					throw e;
				}
			}
			if (attrs == null) {
				return false;
			}
			delete(sftp, path, attrs);
			return true;
		} catch (SftpException e) {
			throw new RemoteException("Cannot delete " + path + ": " + e.getMessage(), e);
		} finally {
			sftp.disconnect();
		}
	}

	/** Copies the remote file into localDir under its own name. */
	public void downLoadWithSCP(Object conn, String remoteFile, String localDir) throws RemoteException {
		ChannelSftp sftp = openSftp(conn);
		try {
			String name = remoteFile.substring(remoteFile.lastIndexOf('/') + 1);
			sftp.get(remoteFile, new File(localDir, name).getAbsolutePath());
		} catch (SftpException e) {
			throw new RemoteException("Cannot download " + remoteFile + ": " + e.getMessage(), e);
		} finally {
			sftp.disconnect();
		}
	}

	/** Copies the local file into remoteDir under its own name, replacing a file there. */
	public void upLoadWithSCP(Object conn, String localFile, String remoteDir) throws RemoteException {
		ChannelSftp sftp = openSftp(conn);
		try {
			sftp.put(localFile, join(remoteDir, new File(localFile).getName()));
		} catch (SftpException e) {
			throw new RemoteException("Cannot upload " + localFile + ": " + e.getMessage(), e);
		} finally {
			sftp.disconnect();
		}
	}

	/**
	 * The entries of a remote directory, sorted by name. "." is left out; ".." is kept, with the
	 * parent directory as its full path.
	 */
	public List<RemoteFile> sftpGetFileInDir(Object conn, String dir) throws RemoteException {
		ChannelSftp sftp = openSftp(conn);
		try {
			List<RemoteFile> files = new ArrayList<RemoteFile>();
			for (ChannelSftp.LsEntry entry : sftp.ls(dir)) {
				String name = entry.getFilename();
				if (".".equals(name)) {
					continue;
				}
				SftpATTRS attrs = entry.getAttrs();
				RemoteFile file = new RemoteFile();
				file.setName(name);
				file.setFullPath("..".equals(name) ? parent(dir) : join(dir, name));
				file.setType(attrs.isDir() ? RemoteFile.TYPE_DIR : attrs.isLink() ? RemoteFile.TYPE_LINK : RemoteFile.TYPE_FILE);
				file.setSize(attrs.getSize());
				file.setModified(attrs.getMTime() & 0xFFFFFFFFL);
				files.add(file);
			}
			Collections.sort(files, new Comparator<RemoteFile>() {
				public int compare(RemoteFile f1, RemoteFile f2) {
					return f1.getName().compareTo(f2.getName());
				}
			});
			return files;
		} catch (SftpException e) {
			throw new RemoteException("Cannot list " + dir + ": " + e.getMessage(), e);
		} finally {
			sftp.disconnect();
		}
	}

	/** Runs the command, writing its standard output to out, and returns its exit status. */
	private int exec(Object conn, String cmd, ByteArrayOutputStream out) throws RemoteException {
		ChannelExec channel = null;
		try {
			channel = (ChannelExec) ((Connection) conn).session.openChannel("exec");
			channel.setCommand(cmd);
			channel.setOutputStream(out, true);
			channel.setErrStream(new ByteArrayOutputStream(), true);
			channel.connect(TIMEOUT);
			while (!channel.isClosed()) {
				Thread.sleep(50);
			}
			return channel.getExitStatus();
		} catch (Exception e) {
			throw new RemoteException("Cannot run the command on " + ((Connection) conn).ip + ": " + e.getMessage(), e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
	}

	private ChannelSftp openSftp(Object conn) throws RemoteException {
		try {
			ChannelSftp sftp = (ChannelSftp) ((Connection) conn).session.openChannel("sftp");
			sftp.connect(TIMEOUT);
			return sftp;
		} catch (Exception e) {
			throw new RemoteException("Cannot open SFTP on " + ((Connection) conn).ip + ": " + e.getMessage(), e);
		}
	}

	private void delete(ChannelSftp sftp, String path, SftpATTRS attrs) throws SftpException {
		if (!attrs.isDir()) {
			sftp.rm(path);
			return;
		}
		for (ChannelSftp.LsEntry entry : sftp.ls(path)) {
			if (!".".equals(entry.getFilename()) && !"..".equals(entry.getFilename())) {
				delete(sftp, join(path, entry.getFilename()), entry.getAttrs());
			}
		}
		sftp.rmdir(path);
	}

	/** The file's attributes, or null when it does not exist. */
	private SftpATTRS stat(ChannelSftp sftp, String path) throws RemoteException {
		try {
			return sftp.stat(path);
		} catch (SftpException e) {
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				return null;
			}
			throw new RemoteException("Cannot read " + path + ": " + e.getMessage(), e);
		}
	}

	private static String join(String dir, String name) {
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	private static String parent(String dir) {
		String d = dir.endsWith("/") && dir.length() > 1 ? dir.substring(0, dir.length() - 1) : dir;
		int i = d.lastIndexOf('/');
		return i <= 0 ? "/" : d.substring(0, i);
	}

	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
