/*
 * Reads records from two archived log files through the native log-mining wrapper, using the call
 * order init, connect, add files, start, fetch, end, deinit. Each log path comes from a system
 * property with a fixed default. Records are fetched in batches of up to 1000 until a batch is
 * null or empty, and the running total is printed.
 */
package com.norrolix.test;

import com.norrolix.logmnr.LogmnrDll;
import com.norrolix.logmnr.LogmnrRecord;

public class Test {
	
	public static void main(String[] args) {
		long count = 0;
		try {
			System.out.println(System.getProperty("java.library.path"));

			LogmnrDll.initLogmnr();
				
			long connid = LogmnrDll.createConnect("localhost", 5236, "SYSDBA", "SYSDBA");
			LogmnrDll.addLogFile(connid, System.getProperty("logmnr.log1", "C:\\dmdbms\\data\\DAMENG\\ARCHIVE_LOCAL1_20140904104135845.log"), 3);
			LogmnrDll.addLogFile(connid, System.getProperty("logmnr.log2", "C:\\dmdbms\\data\\DAMENG\\ARCHIVE_LOCAL1_20140909164802039.log"), 3);
			LogmnrDll.startLogmnr(connid, -1, null, null);
			LogmnrRecord[] records = LogmnrDll.getData(connid, 1000);
			
			// After the first fetch, the printed total includes batches counted so far but not the
			// batch just fetched.
			while(records != null && records.length > 0){
				count +=records.length;
				records = LogmnrDll.getData(connid, 1000);
				System.out.println("record count: " + count);
			}
			
			LogmnrDll.endLogmnr(connid, 1);
			LogmnrDll.deinitLogmnr();
			
			System.out.println("record count: " + count);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
}
