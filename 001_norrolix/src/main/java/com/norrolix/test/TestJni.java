/*
 * Command-line harness for the native wrapper classes. main compares its first argument with a
 * fixed set of names, prints a label and constructs the matching wrapper, so any work done is
 * whatever that constructor does. An unmatched name ends the JVM with an error, and no argument
 * falls through to testJNI. The private helpers call a wrapper's methods one after another with
 * empty arrays, zero lengths and null or empty strings, printing only a few results; they share no
 * state beyond the objects each one creates locally.
 */
package com.norrolix.test;

import com.norrolix.audit.AuditDll;
import com.norrolix.common.connect.ConnectDLL;
import com.norrolix.common.connect.ConnectData;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.console.backup.DrmanDLL;
import com.norrolix.console.crypt.CryptDll;
import com.norrolix.console.dmmon.DmMonDLL;
import com.norrolix.console.dwmon.DwMonDLL;
import com.norrolix.console.dwmon.DwMonV3DLL;
import com.norrolix.console.lic.LicData;
import com.norrolix.console.lic.LicReadDll;
import com.norrolix.console.mppmon.MppMonDLL;
import com.norrolix.console.para.ParaDLL;
import com.norrolix.console.racmon.RacMonDLL;
import com.norrolix.cssm.CssMonDLL;
import com.norrolix.dmasm.DmASMDLL;
import com.norrolix.floader.Instance;
import com.norrolix.impExp.ImpExpDLL;
import com.norrolix.logmnr.LogmnrDll;

import java.io.UnsupportedEncodingException;

/**
 * tool:test jni
 *
 */
public class TestJni {
	/**
	 * Each constant is the exact, case-sensitive first argument that selects one branch in main;
	 * because String.equals is used, "AUDIT_DLL" or "audit_dll " would not match and would fall to
	 * the unknown-name error.
	 */
	private static final String AUDIT_DLL_NAME = "audit_dll";
	private static final String CONNECT_DLL_NAME = "connect_dll";
	private static final String BACKUP_DLL_NAME = "backup_dll";
	private static final String DRMAN_DLL_NAME = "drman_dll";
	private static final String CRYPT_DLL_NAME = "crypt_dll";
	private static final String DWMON_DLL_NAME = "dwmon_dll";
	private static final String LICREAD_DLL_NAME = "licread_dll";
	private static final String PARA_DLL_NAME = "para_dll";
	private static final String DMRACM_DLL_NAME = "dmracm_dll";
    private static final String CSSM_DLL_NAME = "cssm_dll";
	private static final String ASM_DLL_NAME = "asm_dll";
	private static final String INSTANCE_DLL_NAME = "instance_dll";
	private static final String IMPEXP_DLL_NAME = "impexp_dll";
	private static final String DMLOGMNR_DLL_NAME = "logmnr_dll";
    
	/**
	 * Only args[0] is read; any further arguments are ignored.
	 */
	public static void main(String[] args)throws UnsupportedEncodingException{
		
		// An empty args array, which is what the launcher passes when no argument is given, fails
		// the length check and runs testJNI instead.
		if(args != null && args.length>0){
			String jniName = args[0];
			// Names are tested in order and all of them differ, so at most one branch runs per
			// start.
			if(jniName.equals(AUDIT_DLL_NAME)){
				// The label is printed before the constructor runs, so it appears ahead of any
				// output or exception the construction produces.
				System.out.println("test AuditDll");
				// The new object is not stored; only the side effects of constructing it matter
				// here.
				new AuditDll();
			}else if(jniName.equals(CONNECT_DLL_NAME)){
				System.out.println("test ConnectDLL");
				new ConnectDLL();
			}else if(jniName.equals(BACKUP_DLL_NAME)){
				System.out.println("test BackupDLL");
				new BackupDLL();
				
			}else if(jniName.equals(DRMAN_DLL_NAME)){
				System.out.println("test DrmanDLL");
				new DrmanDLL();
			}else if(jniName.equals(CRYPT_DLL_NAME)){
				System.out.println("test CryptDll");
				new CryptDll();
			}else if(jniName.equals(DWMON_DLL_NAME)){
				// This label names dwmon but the branch constructs DwMonDLL, not DwMonV3DLL, which
				// main never constructs.
				System.out.println("test dwmon");
				new DwMonDLL();
			}else if(jniName.equals(LICREAD_DLL_NAME)){
				System.out.println("test LicReadDll");
				new LicReadDll();
			}else if(jniName.equals(PARA_DLL_NAME)){
				System.out.println("test ParaDLL");
				new ParaDLL();
			}else if(jniName.equals(DMRACM_DLL_NAME)){
				System.out.println("test RacMonDLL");
				new RacMonDLL();
            }
			else if(jniName.equals(CSSM_DLL_NAME)){
				System.out.println("test CSSM");
				new CssMonDLL();
			}
			else if(jniName.equals(ASM_DLL_NAME)){
				System.out.println("test ASM");
				new DmASMDLL();
			}
			else if(jniName.equals(INSTANCE_DLL_NAME)){
				System.out.println("test Instance");
				// Instance comes from the floader package rather than a *DLL class, yet it is
				// selected and constructed the same way.
				new Instance();
			}
			else if(jniName.equals(IMPEXP_DLL_NAME)){
				System.out.println("test ImpExpDLL");
				new ImpExpDLL();
			}
			else if(jniName.equals(DMLOGMNR_DLL_NAME)){
				System.out.println("test Logmnr");
				new LogmnrDll();
			}
			else{
				// The unmatched name goes to stderr and the process exits with status -1, so a
				// calling script can tell the failure apart from a successful run.
				System.err.println("unknown ："+jniName);
				System.exit(-1);
			}
		}else{
			testJNI();
		}
	}
	
	public static final void testJNI(){
	}
	
	/**
	 * The path is encoded with the platform's file-name encoding (sun.jnu.encoding), and the byte
	 * length, not the character count, is passed; for example, the two characters 桌面 take six
	 * bytes in UTF-8 but four in GBK.
	 */
	private static final void testLic()throws UnsupportedEncodingException{
		String filename = "C:\\Documents and Settings\\user\\桌面\\key\\dm.key";
		LicData licData = new LicData();
		String encoding = System.getProperty("sun.jnu.encoding");
		
		// licData and arrays taken from its getters are passed in many slots; the prints below
		// read from the same object, so they rely on this call writing into what it was given.
		LicReadDll.get_lic_info(filename.getBytes(encoding), filename.getBytes(encoding).length, licData.getLic_version(), licData.getSeries_no(), licData, licData,
				licData.getServer_ver(),licData.getExpiry_date(),licData.getAuthorized_customer(),licData.getAuthorized_user_number(),licData.getConcurrency_user_number(),
				licData.getMax_cpu_num(),licData.getNoactive_deadline(),licData.getHardware_id(),licData.getCheck_code(),licData.getProduct_type(),
				licData.getAuthorized_project(),licData.getCpu_type(),licData.getOs_type(),licData.getMax_core_num(),licData.getHardware_type(),
				licData.getCluster_type(),licData.getDate(),licData,licData.getSsn(),licData.getTnl(),licData.getTsl());
		
		// new String uses the JVM default charset here, which can differ from the encoding used
		// for the file name above.
		System.out.println("Expiry_date: " + new String(licData.getExpiry_date()));
		System.out.println("server_series: " + licData.getServer_series());
	}
	
	private static final void testConnect(){
		// The hex literal has its top bit set, so Java stores it as the negative int -1062731521;
		// it is passed unchanged as the argument to dll_connect_list_get.
		int connectType = 0xc0a800ff;
		
		ConnectData[] connectDatas = ConnectDLL.dll_connect_list_get(connectType);
		
		// The count is printed first; the loop dereferences the returned array directly, so a null
		// result would throw a NullPointerException at this line.
		System.out.println(connectDatas.length+"\t");
		for(ConnectData connectData : connectDatas){
			System.out.print(connectData.getHostname()+"\t");
			System.out.print(connectData.getInst_name()+"\t");
			System.out.print(connectData.getIp()+"\t");
			// Host name, instance name, IP and port share one line, is_active gets its own line,
			// and an empty println adds a blank line, so each entry takes three lines.
			System.out.println(connectData.getPort()+"\t");
			System.out.println(connectData.getIs_active()+"\t");
			System.out.println("");
		}
	}

	/**
	 * Each call passes the same zero-length array with length 0 and null for object arguments, and
	 * every return value is discarded, so the method only checks that each binding can be invoked.
	 */
	private static final void testDmMonFun(){
		byte[] test = new byte[0];
		DmMonDLL dmMonDLL = new DmMonDLL();
		dmMonDLL.dmmon_get_exec_msg(test, 0, null, null);
		dmMonDLL.dmmon_deinit_env();
		
		dmMonDLL.dmmon_get_group_info();
		dmMonDLL.dmmon_get_nth_async_info(0);
		dmMonDLL.dmmon_get_site_info_by_name(test, 0);
		dmMonDLL.dmmon_inst_exit_all();
		dmMonDLL.dmmon_inst_exit_single(test, 0);
		dmMonDLL.dmmon_inst_startup_all();
		dmMonDLL.dmmon_init_env(test, 0, test, 0);
		dmMonDLL.dmmon_inst_startup_single(test, 0);
		dmMonDLL.dmmon_login(test, 0, test, 0);
		dmMonDLL.dmmon_logout();
		dmMonDLL.dmmon_msg_event_exit();
		dmMonDLL.dmmon_msg_event_wait();
		dmMonDLL.dmmon_open_force();
		dmMonDLL.dmmon_startup_all();
		dmMonDLL.dmmon_startup_single(test, 0);
		dmMonDLL.dmmon_stop_all();
		dmMonDLL.dmmon_stop_single(test, 0);
		dmMonDLL.dmmon_takeover();
		dmMonDLL.dmmon_switchover();
	}
	
	/**
	 * racm_init_env runs first with empty strings and racm_deinit_env last, so every call in
	 * between runs after that init attempt.
	 */
	private static final void testDmRacMonFun(){
		byte[] test = new byte[0];
		// A single zero sequence number is reused for every endpoint call, and the empty short
		// array gives racm_get_ok_ep_arr no room to write entries.
		short epSeqno = 0;
		short[] epSeqnoArr = new short[0];
		RacMonDLL rl = new RacMonDLL();
		rl.racm_init_env("","");
		rl.racm_ep_break(epSeqno);
		rl.racm_ep_exit();
		rl.racm_ep_recover(epSeqno);
		rl.racm_ep_start_all();
		rl.racm_ep_start_single(epSeqno);
		rl.racm_get_exec_msg(test, 0, null, null);
		rl.racm_get_nth_ep_info(epSeqno);
		rl.racm_get_nth_watch_info(epSeqno);
		rl.racm_get_ok_ep_arr(epSeqnoArr);
		rl.racm_get_sys_info();
		rl.racm_msg_event_exit();
		rl.racm_msg_event_wait();
		rl.racm_set_auto_off();
		rl.racm_set_auto_on();
		rl.racm_set_exit_event();
		rl.racm_get_exit_flag();
		rl.racm_env_is_init();
		
		rl.racm_deinit_env();
	}
	
	private static final void testDmMppMonFun(){
		byte[] test = new byte[0];
		MppMonDLL mmon = new MppMonDLL();
		// Only this first init result is printed; the remaining calls run whether it returned true
		// or false.
		boolean flag = mmon.mmon_init_env(test, 0, test, 0);
		System.out.println(flag);
		
		mmon.mmon_get_nth_group_info(0);
		mmon.mmon_check();
		mmon.mmon_degrade();
		mmon.mmon_deinit_env();
		mmon.mmon_get_exec_msg(test, 0, null, null);
		mmon.mmon_get_group_info_by_name(test, 0);
		mmon.mmon_get_group_num();
		mmon.mmon_get_mpp_site_num();
		
		mmon.mmon_get_nth_choose_name_by_group(test, 0, 0, test);
		mmon.mmon_get_choose_num_by_group(test, 0);
		mmon.mmon_get_nth_inst_info_by_group(test, 0, 0);
		mmon.mmon_get_nth_mpp_site_info(0);
		mmon.mmon_get_primary_info_by_group(test, 0);
		mmon.mmon_inst_exit_all();
		mmon.mmon_inst_exit_group(test, 0);
		mmon.mmon_inst_startup_group(test, 0);
		mmon.mmon_login(test, 0, test, 0);
		mmon.mmon_logout();
		mmon.mmon_msg_event_exit();
		mmon.mmon_msg_event_wait();
		mmon.mmon_open_primary_inst(test, 0);
		mmon.mmon_recover();
		mmon.mmon_startup_all();
		mmon.mmon_startup_group(test, 0);
		mmon.mmon_stop_all();
		mmon.mmon_stop_group(test, 0);
		mmon.mmon_takeover(test, 0);
		mmon.mmon_upgrade();
		// mmon_init_env is called a second time here, after mmon_deinit_env earlier in the
		// sequence, and this result is discarded.
		mmon.mmon_init_env(test, 0, test, 0);
		mmon.mmon_switchover(test, 0);
		mmon.mmon_get_inst_info_by_name(test, 0, test, 0);
		
	}
	
	private static final void testDwMonFun(){
		// All calls below go through the DwMonV3DLL instance; the DwMonDLL on the next line is
		// constructed and dropped without use.
		DwMonV3DLL dwMonDLL = new DwMonV3DLL();
		new DwMonDLL();
		dwMonDLL.dwmon_check_mppctl();
		dwMonDLL.dwmon_deinit_env();
		dwMonDLL.dwmon_free_handle();		
		dwMonDLL.dwmon_get_dw_confirm();
		dwMonDLL.dwmon_get_exec_msg();
		dwMonDLL.dwmon_get_group_info("");
		dwMonDLL.dwmon_get_inst_arch_info("","");
		dwMonDLL.dwmon_get_inst_info_by_name("", "");
		dwMonDLL.dwmon_get_log_file_size();
		dwMonDLL.dwmon_get_log_interval();
		dwMonDLL.dwmon_get_log_path();
		dwMonDLL.dwmon_get_log_space_limit();
		dwMonDLL.dwmon_get_monitor_info("", "");
		dwMonDLL.dwmon_get_mpp_site_info();
		dwMonDLL.dwmon_get_msg_exit_flag();
		dwMonDLL.dwmon_get_n_group();
		dwMonDLL.dwmon_get_nth_inst_info("",0);
		dwMonDLL.dwmon_get_nth_watch_ctl_item("", "", 0);
		dwMonDLL.dwmon_get_show_interval();
		dwMonDLL.dwmon_get_split_sub_group_inst("", "");
		dwMonDLL.dwmon_get_switchover_standby("");
		dwMonDLL.dwmon_get_takeover_standby("", false);
		dwMonDLL.dwmon_get_watch_ctl_info("", "");
		// dwmon_init_env and dwmon_login come only after the getters above, so those getters run
		// before any init or login in this sequence.
		dwMonDLL.dwmon_init_env("", "");
		dwMonDLL.dwmon_init_handle();
		dwMonDLL.dwmon_login("", "");
		dwMonDLL.dwmon_logout();
		dwMonDLL.dwmon_open_instance("", "");
		dwMonDLL.dwmon_recover_mppctl();
		dwMonDLL.dwmon_reset_cmd_execing();
		dwMonDLL.dwmon_set_cmd_execing();
		// Zero is passed to each setter, so the log size, interval and space limit are all set to
		// 0.
		dwMonDLL.dwmon_set_log_file_size(0);
		dwMonDLL.dwmon_set_log_interval(0);
		dwMonDLL.dwmon_set_log_space_limit(0);
		dwMonDLL.dwmon_set_msg_exit_event();
		dwMonDLL.dwmon_set_show_interval(0);
		dwMonDLL.dwmon_startup_instance("");
		dwMonDLL.dwmon_startup_instance_all();
		dwMonDLL.dwmon_startup_watch("");
		dwMonDLL.dwmon_startup_watch_all();
		dwMonDLL.dwmon_stop_instance("");
		dwMonDLL.dwmon_stop_instance_all();
		dwMonDLL.dwmon_stop_watch("");
		dwMonDLL.dwmon_stop_watch_all();
		dwMonDLL.dwmon_switchover("", "");
		dwMonDLL.dwmon_takeover("", "");
		dwMonDLL.dwmon_takeover_force("", "");
		dwMonDLL.dwmon_tip();
	}
	
}
