/*
 * Holds tables of the parameters that dm.ini and its child ini files may carry, each an IniItem
 * with a default, an editor type, limits and a description. Every item also gets a line pattern
 * from line(), which IniItem keeps as descEng. The child-file tables are static arrays built once
 * when the class loads, so every reader sees the same item objects. getDMIniMap instead builds
 * fresh items on each call and groups them under category texts looked up through Messages.
 */
package com.norrolix.tool.model;

import com.norrolix.common.i18n.Messages;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The known parameters of dm.ini and of its child ini files, with their defaults, editors and
 * ranges (see IniItem.controlType). The ranges are those the add dialogs check.
 */
public class DMIni {

	/** Builds an item whose line in the file reads "NAME = value # desc". */
	private static IniItem item(String name, String valueDef, int controlType, String min, String max, String desc) {
		// Uses the seven-argument constructor, so category and remark stay null, paramType stays 0
		// and value is left unset; only the getDMIniMap items carry a category.
		return new IniItem(name, valueDef, desc, controlType, min, max, line(name, desc));
	}

	/**
	 * Pads the name to 24 columns and leaves "% -10d" in place for the value, so the result is
	 * itself a format pattern. For MAL_PORT it gives two tabs, "MAL_PORT" plus 16 spaces, then "=
	 * % -10d   # Port the instance listens on for links" and CRLF. Formatting that later with 5269
	 * puts " 5269" left-justified in ten columns. A percent sign in a description would be read as
	 * another specifier; none here has one.
	 */
	private static String line(String name, String desc) {
		return "\t\t" + String.format("%-24s", name) + "= % -10d   # " + desc + "\r\n";
	}

	/**
	 * The limits are strings; some, such as 4294967294, lie beyond the int range. A type-0 item
	 * with limits, such as ARCH_TIMER_NAME 1..128, bounds the text length. ARCH_TYPE, with its
	 * five options, is plain text.
	 */
	public static final IniItem[] ARCH_INI = {
			item("ARCH_TYPE", "LOCAL", 0, "", "", "Archive type: LOCAL, REALTIME, TIMELY, ASYNC or REMOTE"),
			item("ARCH_DEST", "", 2, "", "", "Archive destination: a directory, or the target instance"),
			item("ARCH_FILE_SIZE", "1024", 1, "64", "2048", "Size of one archive file, in MB"),
			item("ARCH_SPACE_LIMIT", "0", 1, "1024", "4294967294", "Space limit of the archive in MB, 0 for none"),
			item("ARCH_TIMER_NAME", "", 0, "1", "128", "Timer that starts a TIMELY archive"),
			item("ARCH_INCOMING_PATH", "", 2, "", "", "Directory for archives received from the source") };

	/**
	 * Type 12 marks the two host entries as IP addresses and type 4 a choice list; both ports take
	 * 1024..65534.
	 */
	public static final IniItem[] MAL_INI = {
			item("MAL_CHECK_INTERVAL", "30", 1, "0", "1800", "Seconds between link checks, 0 for none"),
			item("MAL_CONN_FAIL_INTERVAL", "10", 1, "2", "1800", "Seconds before a silent link counts as failed"),
			item("MAL_LOGIN_TIMEOUT", "15", 1, "3", "1800", "Seconds allowed for a login between instances"),
			item("MAL_COMPRESS_LEVEL", "0", 1, "0", "10", "Message compression level, 0 for none"),
			item("MAL_UTHR_FLAG", "0", 4, "", "", "Use separate threads for message handling"),
			item("MAL_BUF_SIZE", "100", 1, "0", "10000", "Message buffer size of a link, in MB"),
			item("MAL_VPOOL_SIZE", "32", 1, "1", "100", "Message pool size, in MB"),
			item("MAL_INST_NAME", "", 0, "1", "128", "Name of the instance this link reaches"),
			item("MAL_HOST", "", 12, "", "", "IP address the instance listens on for links"),
			item("MAL_PORT", "5269", 1, "1024", "65534", "Port the instance listens on for links"),
			item("MAL_INST_HOST", "", 12, "", "", "IP address clients use to reach the instance"),
			item("MAL_INST_PORT", "5236", 1, "1024", "65534", "Port clients use to reach the instance") };

	public static final IniItem[] MPP_INI = {
			item("MPP_2PC_FLAG", "1", 4, "", "", "Commit across sites in two phases"),
			item("MPP_INST_NAME", "", 0, "1", "128", "Name of the instance at this site"),
			item("MPP_SEQ_NO", "0", 1, "0", "1023", "Sequence number of the site") };

	/**
	 * SWITCH_MODE (type 6) and USER_MODE (type 5) have choice-list types of their own. The unit of
	 * SWITCH_LIMIT follows SWITCH_MODE: under the default mode 2, the 128 is in MB.
	 */
	public static final IniItem[] SQLLOG_INI = {
			item("BUF_TOTAL_SIZE", "10240", 1, "1024", "1024000", "Total size of the SQL log buffers, in KB"),
			item("BUF_SIZE", "1024", 1, "50", "409600", "Size of one SQL log buffer, in KB"),
			item("BUF_KEEP_CNT", "50", 1, "50", "409600", "Number of buffers kept"),
			item("SQL_TRACE_MASK", "1", 0, "", "", "Kinds of statement logged, as a mask"),
			item("FILE_NUM", "5", 1, "0", "1024", "Number of log files kept, 0 for no limit"),
			item("SWITCH_MODE", "2", 6, "", "", "When to switch files: 0 never, 1 by records, 2 by size, 3 by time"),
			item("SWITCH_LIMIT", "128", 1, "1", "10000000", "Records, MB or minutes before a switch, by mode"),
			item("ASYNC_FLUSH", "1", 4, "", "", "Write the log asynchronously"),
			item("MIN_EXEC_TIME", "0", 1, "0", "4294967294", "Log only statements running at least this many ms"),
			item("FILE_PATH", "", 2, "", "", "Directory of the log files"),
			item("PART_STOR", "0", 4, "", "", "Store the log in parts"),
			item("ITEMS", "0", 0, "", "", "Columns logged, 0 for all"),
			item("USER_MODE", "0", 5, "", "", "Users logged: 0 all, 1 those listed, 2 all but those listed"),
			item("USERS", "", 0, "", "", "User names for USER_MODE, separated by commas") };

	/**
	 * Dates and times are type-0 text with no limits, so no range here holds them to the
	 * yyyy-MM-dd or HH:mm:ss form.
	 */
	public static final IniItem[] TIMER_INI = {
			item("IS_VALID", "1", 4, "", "", "The timer is in use"),
			item("DESCRIBE", "", 0, "", "", "Description of the timer"),
			item("TYPE", "1", 1, "1", "9", "Schedule: 1 once, 2 daily, 3 weekly, 4..9 monthly"),
			item("DURING_START_DATE", "", 0, "", "", "First day of the schedule, yyyy-MM-dd"),
			item("DURING_END_DATE", "", 0, "", "", "Last day of the schedule, yyyy-MM-dd"),
			item("NO_END_DATE_FLAG", "1", 4, "", "", "The schedule has no last day"),
			item("FREQ_MINUTE_INTERVAL", "0", 1, "0", "1440", "Minutes between runs within a day, 0 for once"),
			item("START_TIME", "00:00:00", 0, "", "", "Time of day of the first run, HH:mm:ss"),
			item("END_TIME", "23:59:59", 0, "", "", "Time of day of the last run, HH:mm:ss"),
			item("FREQ_SUB_INTERVAL", "0", 1, "0", "31", "Days of the week (bit mask) or day of the month"),
			item("FREQ_MONTH_WEEK_INTERVAL", "1", 1, "0", "365", "Days, weeks or months between runs") };

	/**
	 * INST_OGUID stops at 2147483647, the largest int, while MON_INST_OGUID in WMON_INI allows up
	 * to 4294967294.
	 */
	public static final IniItem[] WATCH_INI = {
			item("DW_MODE", "0", 4, "", "", "Switch over: 0 by hand, 1 automatically"),
			item("DW_BRO_ADDR", "", 12, "", "", "Broadcast address of the watch group"),
			item("DW_UDP_PORT", "5243", 1, "1024", "65534", "UDP port of the watch group"),
			item("DW_INST_ERROR_TIME", "10", 1, "3", "50000", "Seconds before a silent local instance counts as failed"),
			item("DW_FAR_ERROR_TIME", "10", 1, "0", "50000", "Seconds before a silent remote watcher counts as failed"),
			item("DW_MON_CONFIRM", "0", 4, "", "", "Switch over only when a monitor confirms"),
			item("INST_OGUID", "0", 1, "0", "2147483647", "Identifier shared by the watched instances"),
			item("INST_NAME", "", 0, "", "", "Name of the watched instance"),
			item("INST_SERVICE_IP", "", 12, "", "", "IP address of the watched instance"),
			item("INST_UDP_PORT", "5244", 1, "1024", "65534", "UDP port of the watched instance"),
			item("INST_STARTUP_MODE", "0", 4, "", "", "Start the instance as: 0 a service, 1 a command"),
			item("INST_STARTUP_CMD", "", 0, "", "", "Command that starts the instance"),
			item("INST_AUTO_RESTART", "1", 4, "", "", "Restart the instance when it stops") };

	public static final IniItem[] WMON_INI = {
			item("MON_INST_OGUID", "0", 1, "0", "4294967294", "Identifier of the watched instances"),
			item("MON_UDP_PORT", "5245", 1, "1024", "65534", "UDP port of the monitor"),
			item("MON_GROUP_NAME", "", 0, "", "", "Name of the watched group"),
			item("MON_BRO_ADDR", "", 12, "", "", "Broadcast address of the watch group"),
			item("MON_DW_CONFIRM", "0", 4, "", "", "The monitor confirms switch-overs") };

	/**
	 * The known dm.ini parameters by name, each a new item carrying the text of its category. paramType
	 * is 1 for a parameter the server takes while running, 0 for one read at startup.
	 */
	public static Map<String, IniItem> getDMIniMap() {
		// A LinkedHashMap keeps insertion order, so iteration yields the parameters grouped by
		// category in the order below. Putting a name a second time would replace its item but
		// keep the first position.
		Map<String, IniItem> map = new LinkedHashMap<String, IniItem>();
		// cat is reassigned before each group, and every put until the next reassignment carries
		// that text.
		String cat = Messages.getMessage("dmini.category.instance");
		put(map, "INSTANCE_NAME", "", 0, "1", "128", "Name of the instance", cat, 0);
		put(map, "PORT_NUM", "5236", 1, "1024", "65534", "Port the server listens on", cat, 0);
		put(map, "MAX_SESSIONS", "100", 1, "1", "65000", "Largest number of sessions", cat, 0);
		cat = Messages.getMessage("dmini.category.files_location");
		// CTL_PATH is the only file editor (type 3); the other paths are directories (type 2).
		put(map, "CTL_PATH", "", 3, "", "", "Control file (.ctl)", cat, 0);
		put(map, "SYSTEM_PATH", "", 2, "", "", "Directory of the system data files", cat, 0);
		put(map, "CONFIG_PATH", "", 2, "", "", "Directory of the configuration files", cat, 0);
		put(map, "TEMP_PATH", "", 2, "", "", "Directory of the temporary files", cat, 0);
		put(map, "BAK_PATH", "", 2, "", "", "Default backup directory", cat, 0);
		cat = Messages.getMessage("dmini.category.memory");
		put(map, "MEMORY_POOL", "200", 1, "64", "67108864", "Shared memory pool, in MB", cat, 0);
		put(map, "BUFFER", "100", 1, "8", "1048576", "Data buffer, in MB", cat, 0);
		cat = Messages.getMessage("dmini.category.subsystem");
		// Each *_INI switch is a flag (type 4) that defaults to 0, off.
		put(map, "MAL_INI", "0", 4, "", "", "Use dmmal.ini (instance links)", cat, 0);
		put(map, "ARCH_INI", "0", 4, "", "", "Use dmarch.ini (archiving)", cat, 0);
		put(map, "REP_INI", "0", 4, "", "", "Use dmrep.ini (replication)", cat, 0);
		put(map, "LLOG_INI", "0", 4, "", "", "Use dmllog.ini (logical log)", cat, 0);
		put(map, "TIMER_INI", "0", 4, "", "", "Use dmtimer.ini (timers)", cat, 0);
		put(map, "MPP_INI", "0", 4, "", "", "Use dmmpp.ini (MPP sites)", cat, 0);
		put(map, "DW_UDP_PORT", "0", 1, "1024", "65534", "UDP port of the watch group, 0 for none", cat, 0);
		put(map, "INST_UDP_PORT", "0", 1, "1024", "65534", "UDP port of this instance for the watcher, 0 for none", cat, 0);
		cat = Messages.getMessage("dmini.category.log");
		// Only these two log entries get paramType 1; every other entry is 0, read at startup.
		put(map, "SVR_LOG", "0", 4, "", "", "Log SQL statements as sqllog.ini sets", cat, 1);
		put(map, "SVR_LOG_NAME", "SLOG_ALL", 0, "1", "128", "Section of sqllog.ini in use", cat, 1);
		return map;
	}

	/**
	 * Builds each map item with an empty remark and the same line pattern as item(), keyed by its
	 * name.
	 */
	private static void put(Map<String, IniItem> map, String name, String valueDef, int controlType, String min,
			String max, String desc, String category, int paramType) {
		map.put(name, new IniItem(name, valueDef, desc, controlType, min, max, line(name, desc), category, paramType, ""));
	}
}
