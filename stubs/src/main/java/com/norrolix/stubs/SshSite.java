package com.norrolix.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Stands in for an MPP site, the remote host the console works on over SSH: an SSH server
 * (Apache MINA SSHD) on loopback with password login only, commands run by /bin/sh in the home
 * folder, and the SFTP subsystem on this machine's files.
 * usage: SshSite PORT USER PASSWORD [HOME]   (PORT 0 picks a free port; HOME defaults to user.home)
 */
public class SshSite {

	public static SshServer start(int port, String user, String password, File home) throws IOException {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setUserAuthFactories(Collections.singletonList(UserAuthPasswordFactory.INSTANCE));
		server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		server.setCommandFactory((channel, command) -> new ShellCommand(command, home));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		File home = new File(args.length > 3 ? args[3] : System.getProperty("user.home"));
		SshServer server = start(Integer.parseInt(args[0]), args[1], args[2], home);
		System.out.println("SSH site on 127.0.0.1:" + server.getPort() + ", home " + home);
		Thread.currentThread().join();
	}

	/** A command run by /bin/sh -c; its output and exit status go back to the client. */
	static class ShellCommand implements Command {
		private final String command;
		private final File home;
		private OutputStream out, err;
		private ExitCallback exit;
		private Process process;

		ShellCommand(String command, File home) {
			this.command = command;
			this.home = home;
		}

		public void setInputStream(InputStream in) {
			// commands read no input
		}

		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		public void setErrorStream(OutputStream err) {
			this.err = err;
		}

		public void setExitCallback(ExitCallback exit) {
			this.exit = exit;
		}

		public void start(ChannelSession channel, Environment env) throws IOException {
			process = new ProcessBuilder("/bin/sh", "-c", command).directory(home).start();
			process.getOutputStream().close();
			Thread errors = new Thread(() -> copy(process.getErrorStream(), err));
			errors.start();
			new Thread(() -> {
				copy(process.getInputStream(), out);
				int code = 1;
				try {
					errors.join();
					code = process.waitFor();
				} catch (InterruptedException e) {
					process.destroy();
				}
				exit.onExit(code);
			}).start();
		}

		public void destroy(ChannelSession channel) {
			if (process != null)
				process.destroy();
		}

		private static void copy(InputStream from, OutputStream to) {
			try {
				from.transferTo(to);
				to.flush();
			} catch (IOException e) {
				// the client went away
			}
		}
	}
}
