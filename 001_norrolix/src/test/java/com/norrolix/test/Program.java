package com.norrolix.test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One run of a command-line program in a child JVM, started as the README starts it: the
 * module's classes and the native stand-in on java.library.path.
 */
final class Program {
	static final String NATIVE = System.getProperty("java.library.path");
	static final String CLASSES = Paths.get("target", "classes").toAbsolutePath().toString();

	final int exit;
	final String out;
	final String err;

	private Program(int exit, String out, String err) {
		this.exit = exit;
		this.out = out;
		this.err = err;
	}

	/** java with JVM options, the main class and its arguments, in that order */
	static Program java(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(bin("java"), "-Djava.library.path=" + NATIVE, "-cp", CLASSES));
		cmd.addAll(Arrays.asList(args));
		return run(cmd);
	}

	static String bin(String tool) {
		return Paths.get(System.getProperty("java.home"), "bin", tool).toString();
	}

	static Program run(List<String> cmd) throws Exception {
		File out = File.createTempFile("out", ".txt");
		File err = File.createTempFile("err", ".txt");
		Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IllegalStateException("still running: " + cmd);
		}
		Program r = new Program(p.exitValue(), Files.readString(out.toPath()), Files.readString(err.toPath()));
		out.delete();
		err.delete();
		return r;
	}
}
