package com.norrolix.tool.util;

import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the database services registered with the operating system. A service belongs to the
 * database when its command names an ini file of the database (dm*.ini); it runs an instance when
 * that file is a dm.ini. On Linux and Unix the systemd units and init scripts are read, on Windows
 * the ImagePath of each registered service.
 */
public class ServiceUtil {
	private static final String[] UNIX_DIRS = { "/etc/systemd/system", "/usr/lib/systemd/system", "/lib/systemd/system",
			"/etc/init.d", "/etc/rc.d/init.d" };
	private static final Pattern UNIX_INI = Pattern.compile("(/[^\\s'\"=;]*/(dm[^/\\s'\"=;]*\\.ini))(?=$|[\\s'\";])");
	private static final Pattern WIN_INI = Pattern.compile("([A-Za-z]:\\\\[^'\"=;\\r\\n]*\\\\(dm[^\\\\'\"=;\\r\\n]*\\.ini))(?=$|[\\s'\";])");

	/**
	 * The instance services (OsInstanceService), and with all also the other database services
	 * (watchers, monitors, ...) as plain OsService. A service is listed once per ini path; none
	 * found gives an empty list.
	 */
	public static List<OsService> getOsServiceList(boolean all) {
		List<OsService> services = new ArrayList<OsService>();
		Set<String> iniPaths = new HashSet<String>();
		if (SystemUtil.CURRENT_OS == SystemUtil.OS_WINDOWS) {
			addWindowsServices(services, iniPaths, all);
			return services;
		}
		for (String dirName : UNIX_DIRS) {
			File[] files = new File(dirName).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				boolean unit = dirName.contains("systemd");
				if (!file.isFile() || (unit && !file.getName().endsWith(".service"))) {
					continue;
				}
				try {
					String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
					String name = unit ? file.getName().substring(0, file.getName().length() - 8) : file.getName();
					for (String line : text.split("\n")) {
						// A unit names its program in ExecStart; a script may set the path anywhere.
						if (!unit || line.trim().startsWith("ExecStart")) {
							add(services, iniPaths, all, name, UNIX_INI.matcher(line));
						}
					}
				} catch (Exception e) {
					// an unreadable file names no service
				}
			}
		}
		return services;
	}

	/** Reads "reg query" output: a key line names the service, its ImagePath line the command. */
	private static void addWindowsServices(List<OsService> services, Set<String> iniPaths, boolean all) {
		try {
			Process process = new ProcessBuilder("reg", "query", "HKLM\\SYSTEM\\CurrentControlSet\\Services", "/s", "/v",
					"ImagePath").redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(),
					SystemUtil.CURRENT_OS_ENCODING));
			String line, name = null;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("HKEY_")) {
					name = line.substring(line.lastIndexOf('\\') + 1);
				} else if (name != null && line.trim().startsWith("ImagePath")) {
					add(services, iniPaths, all, name, WIN_INI.matcher(line));
				}
			}
			reader.close();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void add(List<OsService> services, Set<String> iniPaths, boolean all, String name, Matcher m) {
		while (m.find()) {
			String iniPath = m.group(1);
			boolean instance = m.group(2).equalsIgnoreCase("dm.ini");
			if ((instance || all) && iniPaths.add(iniPath.toLowerCase())) {
				services.add(instance ? new OsInstanceService(name, iniPath) : new OsService(name, iniPath));
			}
		}
	}
}
