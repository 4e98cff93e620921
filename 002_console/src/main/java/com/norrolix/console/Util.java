/*
 * Static helpers for the console's instance bookkeeping. Two lists of name and ini path entries,
 * instances and dws, live in instance.xml in the working directory; each is read, appended to or
 * pruned by a reader, saver and deleter that parse and rewrite the whole file on every call.
 * getInstances merges the XML list with installed OS services and refreshes each XML entry's name
 * from its ini file. The remaining helpers read key=value ini files, skipping lines that start
 * with '#', to find the server port, a single property, the enabled child configuration files or
 * the instance name. They also probe a port by trying to bind it and pick a cipher list from one
 * of two backup libraries.
 */
package com.norrolix.console;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLException;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.console.backup.DrmanDLL;
import com.norrolix.console.model.Instance;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.Item;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.ServiceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class Util {
	/**
	 * Lists XML instances whose ini file still exists, then OS-service instances whose ini path is
	 * not already in the XML list. Each XML entry is removed and written back after its name is
	 * re-read from the ini. If that read throws, the entry is written back as it was and is not
	 * listed.
	 */
	public static List<Instance> getInstances() {
		List<Instance> instanceList = new ArrayList<Instance>();
		// Read once before any rewrite; the duplicate check below runs against this whole
		// snapshot, so an OS service whose ini path matches any XML entry is left out even when
		// that entry was dropped above for a missing ini file or a failed read.
		List<Instance> instances = getInstanceFromXML();
		if(instances != null && instances.size() > 0) {
			for(Instance instance : instances) {
				File file = new File(instance.getIniPath());
				if(file.exists()) {
					try {
						instance.setDbca(false);
						// Delete runs before readIni because it matches on name and ini path; once
						// readIni changes the name, the old node would no longer be found and a
						// second copy would stay in the file. Delete plus save also moves the
						// entry to the end of the instances element.
						delInstanceFromXML(instance);
						try {
							readIni(instance.getIniPath(), instance);
						} finally {
							// The entry is written back even when readIni throws, so a failed read
							// never removes it from instance.xml; the exception then reaches the
							// outer catch and the entry is only left off the returned list.
							saveInstanceToXML(instance);
						}
						instanceList.add(instance);
					} catch (Exception ex) {
						// If read instance name failed, not add instance to list
					}
				}
			}
		}

		List<OsService> osServiceList = ServiceUtil.getOsServiceList(false);
		for (OsService tmpOsService : osServiceList) {
			// The cast through Object compiles for any element type; an element that is not an
			// OsInstanceService fails here with a ClassCastException, which this method does not
			// catch.
			OsInstanceService osInstanceService = (OsInstanceService) (Object) tmpOsService;
			Item item = osInstanceService.getItem();
			if(item != null && item.check()) {
				Instance tmpInstance = new Instance();
				tmpInstance.setDbca(true);
				tmpInstance.setIniPath(item.getIniPath());
				tmpInstance.setInstanceName(item.getInstanceName());
				boolean exist = false;
				if(instances != null && instances.size() > 0) {
					for(Instance instance : instances) {
						// Case-insensitive, so C:\DM\dm.ini and c:\dm\DM.INI count as the same
						// instance.
						if(instance.getIniPath().equalsIgnoreCase(item.getIniPath())) {
							exist = true;
							break;
						}
					}
				}
				if(!exist) {
					instanceList.add(tmpInstance);
				}
			}
		}
		return instanceList;
	}
	
	/**
	 * A missing file returns null, and so does any exception, which is printed first, so callers
	 * cannot tell the two apart; a parsed file with no instance nodes gives an empty list.
	 */
	private static List<Instance> getInstanceFromXML() {
		try {
			File configFile = new File(System.getProperty("user.dir"), "instance.xml");
			if (!configFile.exists()) {
				return null;
			}
			XMLReader reader = XMLHandlerFactory.getXMLReader();
			Object doc = reader.parse(configFile);
			List<Object> nodeList = reader.getNodeList(doc, "config/instances/instance");
			List<Instance> instances = new ArrayList<Instance>();
			for(Object node : nodeList) {
				Instance instance = new Instance();
				Object instanceName = reader.getNode(node, "name");
				instance.setInstanceName(reader.getElementValue(instanceName));
				Object iniPath = reader.getNode(node, "iniPath");
				instance.setIniPath(reader.getElementValue(iniPath));
				Object dcrIniPath = reader.getNode(node, "dcrIniPath");
				// dcrIniPath and dfsIniPath are optional; when the element is absent the setter is
				// not called.
				if (dcrIniPath != null) {
					instance.setDcrIniPath(reader.getElementValue(dcrIniPath));
				}
				Object dfsIniPath = reader.getNode(node, "dfsIniPath");
				if (dfsIniPath != null) {
					instance.setDfsIniPath(reader.getElementValue(dfsIniPath));
				}
				instances.add(instance);
			}
			return instances;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Removes every node whose name and iniPath both equal the instance's, case-sensitively, so
	 * duplicates collapse in one call. Parse failures are not caught and reach the caller.
	 */
	public static void delInstanceFromXML(Instance  instance){
		XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		Object doc = null;
		File configFile = new File(System.getProperty("user.dir"), "instance.xml");
		if(!configFile.exists()){
		  return;
		}
		doc = xmlReader.parse(configFile);
		List<Object> nodeList = xmlReader.getNodeList(doc, "config/instances/instance");
		for(Object node : nodeList){
		   Object instanceName = xmlReader.getNode(node, "name");
		   String name = xmlReader.getElementValue(instanceName);
		   Object iniPath = xmlReader.getNode(node, "iniPath");
		   String ini = xmlReader.getElementValue(iniPath);
		   if(name.equals(instance.getInstanceName()) && ini.equals(instance.getIniPath())){
			   xmlWriter.removeNode(node);
		   }
		}
		// The file is rewritten even when no node matched.
		xmlWriter.write(doc, configFile, "UTF-8");
	}
	
	/**
	 * Always appends a new instance element and never checks for an existing one, so callers
	 * delete the old entry first, as getInstances does.
	 */
	public static void saveInstanceToXML(Instance instance) {
		XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		Object doc = null;
		File configFile = new File(System.getProperty("user.dir"), "instance.xml");
		if (configFile.exists()) {
			try {
				doc = xmlReader.parse(configFile);
			} catch (XMLException e) {
				doc = XMLHandlerFactory.getXMLWriter().createDocument();
				XMLHandlerFactory.getXMLWriter().addChildElement(doc, "config");
				XMLHandlerFactory.getXMLWriter().write(doc, configFile, "UTF-8");
			}
		} else {
			doc = XMLHandlerFactory.getXMLWriter().createDocument();
			XMLHandlerFactory.getXMLWriter().addChildElement(doc, "config");
			XMLHandlerFactory.getXMLWriter().write(doc, configFile, "UTF-8");
		}
		Object config = xmlReader.getNode(doc, "config");
		Object instanceElements = xmlReader.getNode(config, "instances");
		// The instances container is created on the first save into a fresh or empty config.
		if (instanceElements == null)
			instanceElements = xmlWriter.addChildElement(config, "instances");
		Object instanceElement = xmlWriter.addChildElement(instanceElements, "instance");
		Object nameElement = xmlWriter.addChildElement(instanceElement, "name");
		xmlWriter.setElementValue(nameElement, instance.getInstanceName());
		Object iniPathElement = xmlWriter.addChildElement(instanceElement, "iniPath");
		xmlWriter.setElementValue(iniPathElement, instance.getIniPath());
		// Empty optional paths are not written, which matches the null checks in
		// getInstanceFromXML.
		if (StringUtil.isNotEmpty(instance.getDcrIniPath())) {
			Object idcrIniPathElement = xmlWriter.addChildElement(instanceElement, "dcrIniPath");
			xmlWriter.setElementValue(idcrIniPathElement, instance.getDcrIniPath());
		}
		if (StringUtil.isNotEmpty(instance.getDfsIniPath())) {
			Object idfsIniPathElement = xmlWriter.addChildElement(instanceElement, "dfsIniPath");
			xmlWriter.setElementValue(idfsIniPathElement, instance.getDfsIniPath());
		}
		xmlWriter.write(doc, configFile, "UTF-8");
	}
	
	/**
	 * Same file and error handling as getInstanceFromXML but reads config/dws/dw, takes only name
	 * and iniPath, and silently skips entries whose ini file no longer exists.
	 */
	public static List<Instance> getDWConfigFromXML() {
		try {
			File configFile = new File(System.getProperty("user.dir"), "instance.xml");
			if (!configFile.exists()) {
				return null;
			}
			XMLReader reader = XMLHandlerFactory.getXMLReader();
			Object doc = reader.parse(configFile);
			List<Object> nodeList = reader.getNodeList(doc, "config/dws/dw");
			List<Instance> instances = new ArrayList<Instance>();
			for(Object node : nodeList) {
				Instance instance = new Instance();
				Object instanceName = reader.getNode(node, "name");
				instance.setInstanceName(reader.getElementValue(instanceName));
				Object iniPath = reader.getNode(node, "iniPath");
				String iniPathStr = reader.getElementValue(iniPath);
				File iniFile = new File(iniPathStr);
				if(!iniFile.exists()) {
					continue;
				}
				instance.setIniPath(iniPathStr);
				instances.add(instance);
			}
			return instances;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Mirror of delInstanceFromXML for the dws list, with the same exact, case-sensitive match and
	 * unconditional rewrite.
	 */
	public static void delDWConfigFromXML(Instance  instance){
		XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		Object doc = null;
		File configFile = new File(System.getProperty("user.dir"), "instance.xml");
		if(!configFile.exists()){
		  return;
		}
		doc = xmlReader.parse(configFile);
		List<Object> nodeList = xmlReader.getNodeList(doc, "config/dws/dw");
		for(Object node : nodeList){
		   Object instanceName = xmlReader.getNode(node, "name");
		   String name = xmlReader.getElementValue(instanceName);
		   Object iniPath = xmlReader.getNode(node, "iniPath");
		   String ini = xmlReader.getElementValue(iniPath);
		   if(name.equals(instance.getInstanceName()) && ini.equals(instance.getIniPath())){
			   xmlWriter.removeNode(node);
		   }
		}
		xmlWriter.write(doc, configFile, "UTF-8");
	}
	
	/**
	 * Mirror of saveInstanceToXML for the dws list: it appends unconditionally and resets an
	 * unparsable file to an empty config root.
	 */
	public static void saveDWConfigToXML(Instance instance) {
		XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		Object doc = null;
		File configFile = new File(System.getProperty("user.dir"), "instance.xml");
		if (configFile.exists()) {
			try {
				doc = xmlReader.parse(configFile);
			} catch (XMLException e) {
				doc = XMLHandlerFactory.getXMLWriter().createDocument();
				XMLHandlerFactory.getXMLWriter().addChildElement(doc, "config");
				XMLHandlerFactory.getXMLWriter().write(doc, configFile, "UTF-8");
			}
		} else {
			doc = XMLHandlerFactory.getXMLWriter().createDocument();
			XMLHandlerFactory.getXMLWriter().addChildElement(doc, "config");
			XMLHandlerFactory.getXMLWriter().write(doc, configFile, "UTF-8");
		}
		Object config = xmlReader.getNode(doc, "config");
		Object dwElements = xmlReader.getNode(config, "dws");
		if (dwElements == null)
			dwElements = xmlWriter.addChildElement(config, "dws");
		Object dwElement = xmlWriter.addChildElement(dwElements, "dw");
		Object nameElement = xmlWriter.addChildElement(dwElement, "name");
		xmlWriter.setElementValue(nameElement, instance.getInstanceName());
		Object iniPathElement = xmlWriter.addChildElement(dwElement, "iniPath");
		xmlWriter.setElementValue(iniPathElement, instance.getIniPath());
		xmlWriter.write(doc, configFile, "UTF-8");
	}
	
	/**
	 * 服务器是否启动。 检查指定端口是否已经被占用可以判断服务器的状态。
	 * @param strINIPath
	 * @return
	 *      true  -  Instance is running
	 *      false - Instance service isn't running
	 *      null  -  Error exists
	 */
	public static Boolean isServerRunning(String strINIPath) {
		// getServerPort has already shown an error dialog whenever it returns -1, so null here
		// only signals that failure.
		int port = getServerPort(strINIPath);
		if (port == -1)
			return null;

		// A port that is already bound is read as a running server, e.g. PORT_NUM = 1234 with 1234
		// taken gives true.
		return isPortUsed(port);
	}

	/**
	 * Needs an absolute path to an existing file; otherwise, or when no uncommented PORT_NUM line
	 * exists, or the value is not an integer, an error dialog opens on the active shell and -1 is
	 * returned. The first matching line wins.
	 */
	private static int getServerPort(String strINIPath) {
		try {
			File f = new File(strINIPath);
			if (!f.isAbsolute()) {
				SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), strINIPath
						+ Messages.getMessage("error.io.file.validdirectiory")); //$NON-NLS-1$
				return -1;
			}
			if (!f.exists()) {
				SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), strINIPath
						+ Messages.getMessage("error.io.file.noexist")); //$NON-NLS-1$
				return -1;
			}
			BufferedReader iniFile = new BufferedReader(new InputStreamReader(
					new FileInputStream(f)));
			String temp;
			while ((temp = iniFile.readLine()) != null) {
				// Only whole-line comments are skipped here; trailing comments after a value are
				// cut by getPropertyKey.
				if (temp.trim().startsWith("#")) { //$NON-NLS-1$
					continue;
				}
				temp = getPropertyKey(temp, "PORT_NUM"); //$NON-NLS-1$
				if (temp != null) {
					iniFile.close();
					return Integer.parseInt(temp);
				}
			}
			iniFile.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), strINIPath
				+ Messages.getMessage("systeminfo.error.get")); //$NON-NLS-1$
		return -1;
	}

	/**
	 * Same lookup as getServerPort for any key, but it returns the raw string and reports every
	 * failure as an Exception carrying the message instead of a dialog; a missing key throws with
	 * the systeminfo.error.get message.
	 */
	public static String getPropertyFromIni(String strINIPath, String property) throws Exception {
		try {
			File f = new File(strINIPath);
			if (!f.isAbsolute()) {
				throw new Exception(strINIPath + Messages.getMessage("error.io.file.validdirectiory")); //$NON-NLS-1$
			}
			if (!f.exists()) {
				throw new Exception(strINIPath + Messages.getMessage("error.io.file.noexist")); //$NON-NLS-1$
			}
			BufferedReader iniFile = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			String temp;
			while ((temp = iniFile.readLine()) != null) {
				if (temp.trim().startsWith("#")) { //$NON-NLS-1$
					continue;
				}
				temp = getPropertyKey(temp, property);
				if (temp != null) {
					iniFile.close();
					return temp;
				}
			}
			iniFile.close();
		} catch (Exception ex) {
			throw ex;
		}
		throw new Exception(strINIPath + Messages.getMessage("systeminfo.error.get")); //$NON-NLS-1$
	}
		
	/**
	 * Splits on every '=' and compares the trimmed first piece to the key, case-sensitively. The
	 * value is the second piece up to its first '#', trimmed: "PORT_NUM = 1234 # listen" gives
	 * "1234", while "K=a=b" gives only "a".
	 */
	private static String getPropertyKey(String line, String key) {
		String[] arr = line.split("="); //$NON-NLS-1$
		if (arr[0].trim().equals(key)) {
			return arr[1].split("#")[0].trim(); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Any failure to bind the wildcard address on that port counts as in use, including causes
	 * other than another listener. A successful bind means the port is free, and the socket is
	 * closed in finally so the probe does not keep it.
	 */
	private static boolean isPortUsed(int port) {
		InetSocketAddress isa = new InetSocketAddress(port);
		ServerSocket ss = null;
		boolean b = false;
		try {
			ss = new ServerSocket();
			ss.setSoTimeout(100);
			ss.bind(isa);
			b = false;
		} catch (Exception e) {
			b = true;
		} finally {
			if (ss != null) {
				try {
					ss.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return b;
	}
	
	/**
	 * 获取服务器另外的配置文件, 主要有阅读参数文件dmarch.ini/dmmal.ini/dmwatch.ini
	 * @param instance
	 * @return
	 */
	public static List<Instance> getChildIni(Instance instance) {
		List<Instance> childInis = new ArrayList<Instance>();
		try {
			// A missing ini returns null, but a read or parse failure later returns only the
			// children found so far.
			File f = new File(instance.getIniPath());
			if (!f.exists()) {
				return null;
			}
			BufferedReader iniFile = new BufferedReader(new InputStreamReader(
					new FileInputStream(f)));
			// Every child file is expected to be a sibling of the main ini, with a fixed name per
			// flag.
			String dir = new File(instance.getIniPath()).getParent();
			String temp;
			boolean isValidDwUdpPort = false;
			boolean isValidInstUdpPort = false;
			Instance sqlLogIni = null;
			String svrLogName = null;
			while ((temp = iniFile.readLine()) != null) {
				if (temp.trim().startsWith("#")) { //$NON-NLS-1$
					continue;
				}
				// Each line is tested against every key. Entries follow the order of the lines,
				// and a flag set to 1 twice adds its entry twice; a non-numeric value stops the
				// scan through the catch.
				String value = getPropertyKey(temp, "MAL_INI");
				if (value != null && Integer.parseInt(value) == 1) {
					Instance childIni = new Instance();
					childIni.setInstanceName(Messages.getMessage("instance.mal_ini"));
					childIni.setIniPath(dir + File.separator + "dmmal.ini");
					childIni.setType("MAIL");
					childInis.add(childIni);
				}
				value = getPropertyKey(temp, "ARCH_INI");
				if (value != null && Integer.parseInt(value) == 1) {
					Instance childIni = new Instance();
					childIni.setInstanceName(Messages.getMessage("instance.arch_ini"));
					childIni.setIniPath(dir + File.separator + "dmarch.ini");
					childIni.setType("ARCH");
					childInis.add(childIni);
				}
				value = getPropertyKey(temp, "REP_INI");
				if (value != null && Integer.parseInt(value) == 1) {
					Instance childIni = new Instance();
					childIni.setInstanceName(Messages.getMessage("instance.rep_ini"));
					childIni.setIniPath(dir + File.separator + "dmrep.ini");
					childIni.setType("REP");
					childInis.add(childIni);
				}
				value = getPropertyKey(temp, "LLOG_INI");
				if (value!= null && Integer.parseInt(value) == 1) {
					Instance childIni = new Instance();
					childIni.setInstanceName(Messages.getMessage("instance.llog_ini"));
					childIni.setIniPath(dir + File.separator + "dmllog.ini");
					childIni.setType("LLOG");
					childInis.add(childIni);
				}
				value = getPropertyKey(temp, "TIMER_INI");
				if (value!= null && Integer.parseInt(value) == 1) {
					Instance childIni = new Instance();
					childIni.setInstanceName(Messages.getMessage("instance.timer_ini"));
					childIni.setIniPath(dir + File.separator + "dmtimer.ini");
					childIni.setType("TIMER");
					childInis.add(childIni);
				}
				value = getPropertyKey(temp, "MPP_INI");
				if (value!= null && Integer.parseInt(value) == 1) {
					Instance childIni = new Instance();
					childIni.setInstanceName(Messages.getMessage("instance.mpp_ini"));
					childIni.setIniPath(dir + File.separator + "dmmpp.ini");
					childIni.setType("MPP");
					childInis.add(childIni);
				}
				value = getPropertyKey(temp, "SVR_LOG");
				if (value!= null && Integer.parseInt(value) == 1) {
					sqlLogIni = new Instance();
					sqlLogIni.setInstanceName(Messages.getMessage("instance.sqllog_ini"));
					sqlLogIni.setIniPath(dir + File.separator + "sqllog.ini");
					sqlLogIni.setType("SQLLOG");
					// SVR_LOG_NAME may come before or after SVR_LOG. If it came first, it is
					// applied here; if later, it is applied when it is found. Either way, for
					// SVR_LOG = 1 and SVR_LOG_NAME = a, the sqllog entry gets "a".
					if(svrLogName != null){
						sqlLogIni.setExtraPara(svrLogName);
					}
					childInis.add(sqlLogIni);
				}
				// Only the first SVR_LOG_NAME line is kept, because the lookup stops once
				// svrLogName is set.
				if(svrLogName == null){
					svrLogName = getPropertyKey(temp, "SVR_LOG_NAME");
					if (svrLogName != null && sqlLogIni != null) {
						sqlLogIni.setExtraPara(svrLogName);
					}
				}
				// dmwatch.ini
				value = getPropertyKey(temp, "DW_UDP_PORT");
				if (value!= null && Integer.parseInt(value) != 0) {
					isValidDwUdpPort = true;
				}
				value = getPropertyKey(temp, "INST_UDP_PORT");
				if (value!= null && Integer.parseInt(value) != 0) {
					isValidInstUdpPort = true;
				}
			}
			
			// DW监视器
			if(isValidDwUdpPort && isValidInstUdpPort) {
				Instance childIni = new Instance();
				childIni.setInstanceName(Messages.getMessage("instance.dmwatch_ini"));
				childIni.setIniPath(dir + File.separator + "dmwatch.ini");
				childIni.setType("WATCH");
				childInis.add(childIni);
			}
			
			iniFile.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return childInis;
	}

	/**
	 * 读ini文件，获得instance name
	 * @param iniPath
	 * @param instance
	 */
	public static void readIni(String iniPath, Instance instance) throws Exception {
		// Takes the first line that contains INSTANCE_NAME ahead of any '#', so comments are
		// skipped. The name is the text between the first '=' and the first '#', so
		// "INSTANCE_NAME = INST1 # x" gives "INST1". If no such line exists, the name is left
		// unchanged.
		File iniFile = new File(iniPath);
		// A missing file throws here and propagates; getInstances treats that as a failed read.
		BufferedReader reader = new BufferedReader(new FileReader(iniFile));
		String line = null;
		while((line = reader.readLine()) != null) {
			// This is a substring search, so any key containing INSTANCE_NAME ahead of a '#' also
			// qualifies.
			if(line.indexOf("INSTANCE_NAME") == -1 || (line.indexOf("#") != -1 && line.indexOf("#") < line.indexOf("INSTANCE_NAME"))) {
				continue;
			}
			int begin = line.indexOf("=");
			int end = line.indexOf("#");
			if(end == -1) {
				end = line.length();
			}
			String instanceName = line.substring(begin + 1, end).trim();
			instance.setInstanceName(instanceName);
			break;
		}
		reader.close();
	}
	
	public static String[] getCiphers() {
		String[] cipherArr = { "" };
		// The DrmanDLL list is used only when Globals.DM8 and Globals.CIPHER_USE_RMAN are both
		// true; in every other case BackupDLL supplies it, so the initial value is always
		// replaced.
		if (Globals.DM8 && Globals.CIPHER_USE_RMAN) {
			cipherArr = DrmanDLL.getCiphers();
		} else {
			cipherArr = BackupDLL.getCiphers();
		}
		return cipherArr;
	}
}
