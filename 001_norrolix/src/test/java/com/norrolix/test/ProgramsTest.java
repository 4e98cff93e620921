/*
 * Runs each command-line program in a child JVM through Program and checks its exit status,
 * standard output, standard error or the files it writes into the per-test temporary directory.
 * Tests that need input write it into that directory first. The ASM test also starts a server
 * process, reads the port from the server's first output line and stops the server in a finally
 * block.
 */
package com.norrolix.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line programs P1-P9 (JOBS.md), each run as the README runs it. */
class ProgramsTest {
	@TempDir
	Path dir;

	@Test
	void p1TestJniLoadsEachWrapper() throws Exception {
		// Each wrapper name is passed to TestJni in lower case, and each run must exit 0 with
		// output starting "test ".
		for (String name : Arrays.asList("audit_dll", "connect_dll", "backup_dll", "drman_dll", "crypt_dll", "dwmon_dll",
				"licread_dll", "para_dll", "dmracm_dll", "cssm_dll", "asm_dll", "instance_dll", "impexp_dll", "logmnr_dll")) {
			Program r = Program.java("com.norrolix.test.TestJni", name);
			assertEquals(0, r.exit, name + ": " + r.err);
			assertTrue(r.out.startsWith("test "), name);
		}
		// The same name in upper case is expected to be rejected, with exit status 255 and the
		// name echoed on standard error.
		Program r = Program.java("com.norrolix.test.TestJni", "AUDIT_DLL");
		assertEquals(255, r.exit);
		assertTrue(r.err.contains("AUDIT_DLL"));
	}

	@Test
	void p2TestDrmanDllHashsByFlag() throws Exception {
		assertTrue(Program.java("com.norrolix.test.TestDrmanDLL", "help").out.contains("dll_cyt_get_hashs_ex <int flag>"));
		// Flag 0 should give the six MD5/SHA names and flag 1 only SM3; assertEquals compares the
		// whole output, so no trailing newline may be printed.
		assertEquals("MD5,SHA1,SHA224,SHA256,SHA384,SHA512", Program.java("com.norrolix.test.TestDrmanDLL", "dll_cyt_get_hashs_ex", "0").out);
		assertEquals("SM3", Program.java("com.norrolix.test.TestDrmanDLL", "dll_cyt_get_hashs_ex", "1").out);
	}

	@Test
	void p3DrmanDllPrintsTheLists() throws Exception {
		List<String> lines = Program.java("com.norrolix.console.backup.DrmanDLL").out.lines().toList();
		assertTrue(lines.get(0).startsWith("[[DES_ECB, "), lines.get(0));
		assertTrue(lines.get(0).endsWith("SM4_CBC], [MD5, SHA1, SHA224, SHA256, SHA384, SHA512, SM3], [soft_sm, hsm_card]]"));
		// subList's end is exclusive, so the output lines at indexes 2 through 6 must be exactly
		// these five values.
		assertEquals(Arrays.asList("2", "7", "2", "SM4_ECB", "SM4_CBC"), lines.subList(2, 7));
	}

	@Test
	void p4DmAsmListsGroupsAndFiles() throws Exception {
		// Creates two groups, DATA and LOG; the expected size=5 comes from the five characters
		// written to system.dbf, and ctl should list as a directory of size 0.
		Files.createDirectories(dir.resolve("DATA/ctl"));
		Files.writeString(dir.resolve("DATA/system.dbf"), "12345");
		Files.createDirectories(dir.resolve("LOG"));
		Process server = new ProcessBuilder(Paths.get(Program.NATIVE, "bin", "dmasmsvr").toString(), "0", dir.toString()).start();
		try {
			String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			// The port is the text after the last space, so a line ending " 4321" gives "4321".
			String port = first.substring(first.lastIndexOf(' ') + 1);
			Program r = Program.java("-Dasm.host=127.0.0.1", "-Dasm.port=" + port, "com.norrolix.dmasm.DmASMDLL");
			assertTrue(r.out.startsWith("group 1 DATA disks=1 total="), r.out + r.err);
			assertTrue(r.out.contains("\n file system.dbf size=5\n"));
			assertTrue(r.out.contains("\n dir  ctl size=0\n"));
			assertTrue(r.out.contains("\ngroup 2 LOG disks=1 total="));
		} finally {
			// Destroyed in finally so that a failed assertion doesn't leave the server running.
			server.destroy();
		}
	}

	/**
	 * Writes the given ini as monitor.ini and points DwMonTest at it, and at the directory where
	 * monitor.log is expected to appear.
	 */
	private Program dwMon(String ini) throws Exception {
		Files.writeString(dir.resolve("monitor.ini"), ini);
		return Program.java("-Ddwmon.ini=" + dir.resolve("monitor.ini"), "-Ddwmon.log=" + dir, "com.norrolix.test.DwMonTest");
	}

	@Test
	void p5DwMonStopsTheGroupsInstancesAfterLogin() throws Exception {
		Program r = dwMon("[GROUP_A]\nINST = A1\n[GROUP_B]\nINST = B1\nINST = B2\n");
		// The log's first line is skipped. After login, only GROUP_B's two instances are expected
		// to be stopped, then logout follows.
		assertEquals("dwmon alloc handle success!\ndwmon init success!\nstop instance failed, code:-5\n", r.out);
		List<String> log = Files.readAllLines(dir.resolve("monitor.log"));
		assertEquals(Arrays.asList("login SYSa", "stop instance B1 of group GROUP_B", "stop instance B2 of group GROUP_B", "logout SYSa"),
				log.subList(1, 5));
	}

	@Test
	void p5DwMonUnknownGroup() throws Exception {
		// With only GROUP_A in the ini, the output should end with code -5 followed by a failure
		// with code -2.
		assertTrue(dwMon("[GROUP_A]\nINST = A1\n").out.endsWith("code:-5\nstop instance failed, code:-2\n"));
	}

	private Program logMiner(String log2) throws Exception {
		// a1.log holds two |-separated records and a2.log holds one, so reading both should give a
		// count of 3.
		Files.writeString(dir.resolve("a1.log"), "1001|INSERT|T1|INSERT INTO T1 VALUES(1)\n1002|UPDATE|T1|UPDATE T1 SET C1=2\n");
		Files.writeString(dir.resolve("a2.log"), "1003|DELETE|T1|DELETE FROM T1\n");
		return Program.java("-Dlogmnr.log1=" + dir.resolve("a1.log"), "-Dlogmnr.log2=" + dir.resolve(log2), "com.norrolix.test.Test");
	}

	@Test
	void p6LogMinerCountsTheRecords() throws Exception {
		assertTrue(logMiner("a2.log").out.endsWith("record count: 3\n"));
	}

	@Test
	void p6LogMinerMissingFile() throws Exception {
		Program r = logMiner("gone.log");
		// When the second file is missing, the error must name its path, and no count may be
		// printed.
		assertTrue(r.err.contains("cannot open archive log file " + dir.resolve("gone.log")), r.err);
		assertFalse(r.out.contains("record count"));
	}

	@Test
	void p7ExportWritesTheDump() throws Exception {
		Program r = Program.java("-Dimpexp.host=127.0.0.1", "-Dimpexp.dir=" + dir, "com.norrolix.test.TestImpExpDLL");
		assertEquals(0, r.exit, r.err);
		List<String> dump = Files.readAllLines(dir.resolve("dexp.dmp"));
		assertEquals(Arrays.asList("USERID=SYSDBA@127.0.0.1", "FILE=dexp.dmp", "DIRECTORY=" + dir, "TABLES=DEM.ADMIN_USER"), dump.subList(1, 5));
	}

	@Test
	void p8FastLoader() throws Exception {
		// Instance must exit 0 first. The -R options pass the library path and output file to the
		// JVM in which jshell runs the script.
		assertEquals(0, Program.java("com.norrolix.floader.Instance").exit);
		Path rows = dir.resolve("rows.txt");
		Program r = Program.run(Arrays.asList(Program.bin("jshell"), "-R-Djava.library.path=" + Program.NATIVE, "-R-Dfldr.out=" + rows,
				"--class-path", Program.CLASSES, Paths.get("examples", "sendrows.jsh").toString()));
		assertEquals("sent 3 rows", r.out.trim(), r.err);
		// The script should report three rows sent and write them to fldr.out, one id|text pair
		// per line.
		assertEquals(Arrays.asList("1|one", "2|two", "3|three"), Files.readAllLines(rows));
	}

	@Test
	void p9MainRuns() throws Exception {
		Program r = Program.java("com.norrolix.test.Main");
		assertEquals(0, r.exit);
		// Main must exit 0 and print nothing to either stream.
		assertEquals("", r.out + r.err);
	}
}
