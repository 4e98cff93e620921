/*
 * Drives the native monitor wrapper by hand: allocate a handle, set up the environment from an ini
 * path and a log path, log in, log out, then tear down in reverse order. Each step runs only if
 * the one before it succeeded; a failed environment setup frees the handle at once. test also
 * starts a background thread that waits on a native event and prints queued messages until an exit
 * flag is set. The handle, the last message and the thread are fields shared between the caller
 * and that thread.
 */
package com.norrolix.test;

import com.norrolix.console.dwmon.DwMonMsg;
import com.norrolix.console.dwmon.DwMonV3DLL;

public class DwMonTest {
	
	/**
	 * Written by the test methods and read by the background thread, so the handle must exist
	 * before startThread is called.
	 */
	public DwMonV3DLL monDll=null;
	public DwMonMsg monMsg=null;
	public Thread msgThread=null;
	/**
	 * Each path comes from a system property ("dwmon.ini", "dwmon.log") and falls back to a fixed
	 * Windows path when the property is unset.
	 */
	public String ini_path=System.getProperty("dwmon.ini", "C:\\DMDeploy\\dmmpp\\monitor\\dmmonitor.ini");
	public String log_path=System.getProperty("dwmon.log", "C:\\DMDeploy\\dmmpp\\monitor\\log");
	public String username="SYSa";
	public String password="SYSDBA";
	
	public void startThread(){
		
		msgThread=new Thread(new Runnable() {
			 
	    	public  void run() {
	        		
	    		while(true){
	    		 	// Blocks until the native side signals the event; the exit flag is checked
	    		 	// after every wake-up.
	    		 	monDll.dwmon_msg_event_wait();
	    		 	if(monDll.dwmon_get_msg_exit_flag()){
		    		 	// Answers the exit request on the native side before the loop ends.
		    		 	monDll.dwmon_set_msg_exit_event();
	    		 		break;
	    		 	}
	    		 	// 消息标志为1表示还有后续消息
	    		 	while(true){
	    		 		// Reads messages until the return code is negative or the flag is not 1,
	    		 		// printing only the non-empty ones.
	    		 		monMsg=monDll.dwmon_get_exec_msg();
	    		 		if(monMsg.getReturnCode()<0){
	    		 			break;
	    		 		}
	    		 		if(monMsg.getMsg().length()>0)
	    		 			System.out.print(monMsg.getMsg());
	    		 		if(monMsg.getMsgFlag()!=1){
	    		 			break;
	    		 		}
	    		 	}
	    		}
	    	}
		 });
		msgThread.start();
		
	}
	
	public void endThread() throws InterruptedException{
		if(msgThread!=null&&msgThread.isAlive()){
			// Called only while the thread is running, so with a null or finished thread nothing
			// happens; the method does not wait for the thread to end.
			monDll.dwmon_msg_event_deinit();
		}
	}
 
	public void test() throws InterruptedException{
		boolean ret1=false;
		int ret2=0;
		
		monDll=new DwMonV3DLL();
		ret1=monDll.dwmon_init_handle();
		if(ret1 != true){
			System.out.println("dwmon alloc handle failed!");
			return;
		}
		System.out.println("dwmon alloc handle success!");

		ret2=monDll.dwmon_init_env(ini_path, log_path);
		if(ret2<0){
			System.out.println("dwmon init failed!");
			// In test the thread starts only after this point, so on a fresh instance msgThread is
			// still null and this call does nothing.
			endThread();
			monDll.dwmon_free_handle();
			return;
		}
		System.out.println("dwmon init success!");
		
		// Started after the environment is ready and before login, so messages from login onward
		// can be drained.
		startThread();
		
		ret2=monDll.dwmon_login(username, password);
		if(ret2<0){
			System.out.println("login failed, code:"+ret2);
		}
		// Logout runs even when login failed; a failure only prints its code.
		monDll.dwmon_logout();
		
		endThread();
		monDll.dwmon_deinit_env();
		monDll.dwmon_free_handle();
	}
	
	public void testLogin() throws InterruptedException{
		boolean ret1=false;
		int ret2=0;
		
		monDll=new DwMonV3DLL();
		ret1=monDll.dwmon_init_handle();
		if(ret1 != true){
			System.out.println("dwmon alloc handle failed!");
			return;
		}
		System.out.println("dwmon alloc handle success!");

		ret2=monDll.dwmon_init_env(ini_path, log_path);
		if(ret2<0){
			System.out.println("dwmon init failed!");
			endThread();
			monDll.dwmon_free_handle();
			return;
		}
		System.out.println("dwmon init success!");
		
		ret2=monDll.dwmon_login(username, password);
		if(ret2<0){
			System.out.println("login failed, code:"+ret2);
		}
		monDll.dwmon_logout();
		
		monDll.dwmon_deinit_env();
		monDll.dwmon_free_handle();
	}
	
	public void testLogin1() throws InterruptedException{
		boolean ret1=false;
		int ret2=0;
		
		monDll=new DwMonV3DLL();
		ret1=monDll.dwmon_init_handle();
		if(ret1 != true){
			System.out.println("dwmon alloc handle failed!");
			return;
		}
		System.out.println("dwmon alloc handle success!");

		ret2=monDll.dwmon_init_env(ini_path, log_path);
		if(ret2<0){
			System.out.println("dwmon init failed!");
			endThread();
			monDll.dwmon_free_handle();
			return;
		}
		System.out.println("dwmon init success!");
		// testLogin1 stops the instance once before login and once after, printing the code of
		// each failure without stopping.
		ret2=monDll.dwmon_stop_instance("GROUP_B");
		if(ret2<0){
			System.out.println("stop instance failed, code:"+ret2);
		}
		ret2=monDll.dwmon_login("SYSa", password);
		if(ret2<0){
			System.out.println("login failed, code:"+ret2);
		}
		ret2=monDll.dwmon_stop_instance("GROUP_B");
		if(ret2<0){
			System.out.println("stop instance failed, code:"+ret2);
		}
		monDll.dwmon_logout();
		
		monDll.dwmon_deinit_env();
		monDll.dwmon_free_handle();
	}
	 
	public static void main(String [] args) throws InterruptedException{
		DwMonTest test=new DwMonTest();
		// Only testLogin1 runs; test and testLogin are never called here.
		test.testLogin1();
	}
	
}
