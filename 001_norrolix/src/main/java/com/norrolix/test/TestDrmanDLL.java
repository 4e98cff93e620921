/*
 * Command-line harness that loads the native backup library and then dispatches on the first
 * argument. "help" prints usage, and "dll_cyt_get_hashs_ex" reads an int flag from the second
 * argument, can pause for a debugger, then prints the hashes that getExternalHashs returns,
 * separated by commas. Any other first argument, or no argument at all, prints "args error" to
 * stderr.
 */
package com.norrolix.test;

import com.norrolix.JNIUtil;
import com.norrolix.console.backup.DrmanDLL;

public class TestDrmanDLL {

    public static final String METHOD_HELP = "help";
    public static final String METHOD_DLL_CYT_GET_HASHS_EX = "dll_cyt_get_hashs_ex";

    public static void main(String[] args) {

	    if (args == null || args.length < 1) {
	        System.err.println("args error");
	        return;
        }

	    // load the library.
        new DrmanDLL();

        // Construction happens before dispatch, so the library is loaded even for "help".
        if (JNIUtil.equals(args[0], METHOD_HELP)) {
            // print help info
            help();
        }

        else if (JNIUtil.equals(args[0], METHOD_DLL_CYT_GET_HASHS_EX)) {
            dll_cyt_get_hashs_ex(args);
        }

        else {
            System.err.println("args error");
        }

    }


    /**
     * 打印帮助信息
     */
    public static void help() {
        System.out.println("HELP:");

        System.out.println("dll_cyt_get_hashs_ex <int flag>");
        System.out.println("");
        System.out.println("");
        System.out.println("-DWAIT_ATTACH_TIME=10");
        System.out.println("wait 10s for attach");
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------//

    /**
     * 按 flag 获取哈希并以逗号分隔打印
     * @see DrmanDLL#getExternalHashs(int)
     */
    public static void dll_cyt_get_hashs_ex(String[] args) {
        // Only args.length >= 1 is checked, so a missing flag throws
        // ArrayIndexOutOfBoundsException and a non-numeric one throws NumberFormatException.
        int flag = Integer.valueOf(JNIUtil.trimToEmpty(args[1]));
        // The pause comes before getExternalHashs so a debugger can attach before the native code runs.
        sleepWaitForAttach();
        String[] strArr = DrmanDLL.getExternalHashs(flag);
        // Null and empty results are treated the same: one message and nothing else.
        if (strArr == null || strArr.length == 0) {
            System.out.println("hashs is empty!");
            return;
        }
        // The comma goes only between elements, so ["a","b","c"] prints a,b,c with no trailing
        // comma and no newline.
        for (int i = 0; i < strArr.length; i++) {
            System.out.print(strArr[i]);
            if (i < strArr.length - 1) {
                System.out.print(",");
            }
        }
    }

    /**
     * 等待 WAIT_ATTACH_TIME 秒, 以供我们有时间attach
     */
    private static void sleepWaitForAttach() {
        String str = JNIUtil.trimToEmpty(System.getProperty("WAIT_ATTACH_TIME"));
        // When the property is unset there is no pause.
        if (JNIUtil.isEmpty(str)) {
            return;
        }
        try {
            // Seconds become milliseconds, so 10 gives 10000 ms; a non-numeric value throws
            // NumberFormatException, which is caught here, and the run goes on without waiting.
            Thread.sleep(1000 * Integer.valueOf(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
