/*
 * Manual harness for the native import/export bindings. test_2 and test_3 build lists of key/value
 * pairs for user id, dump file, directory and tables, then pass them to the list-based export or
 * import call. test_3 also asks for existing tables to be replaced. test_1 instead uses the
 * byte-array export overload with a mode number and canonical paths for the export and log files.
 */
package com.norrolix.test;

import com.norrolix.impExp.ImpExpDLL;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestImpExpDLL {

    public static void main(String[] args) {
        // Only test_2 runs, so change this call to run another test.
        test_2();
    }


    public static void test_3() {
        List<String[]> list = new ArrayList<>();
        // The host part can be overridden with -Dimpexp.host and falls back to the default when
        // the property is unset.
        list.add(new String[] {"USERID", "SYSDBA/SYSDBA@" + System.getProperty("impexp.host", "192.168.1.23")} );
        list.add(new String[] {"FILE", "dexp.dmp"} );
        list.add(new String[] {"DIRECTORY", "k:\\test1\\imp"} );
        list.add(new String[] {"TABLES", "DEM.ADMIN_USER"} );
        list.add(new String[] {"TABLE_EXISTS_ACTION", "REPLACE"} );

        ImpExpDLL.dll_imp_dm(list);
    }

    public static void test_2() {
        List<String[]> list = new ArrayList<>();
        list.add(new String[] {"USERID", "SYSDBA/SYSDBA@" + System.getProperty("impexp.host", "192.168.1.23")} );
        list.add(new String[] {"FILE", "dexp.dmp"} );
        // Unlike test_3, the directory here can be overridden through impexp.dir.
        list.add(new String[] {"DIRECTORY", System.getProperty("impexp.dir", "k:\\test1")} );
        list.add(new String[] {"TABLES", "DEM.ADMIN_USER"} );
        ImpExpDLL.dll_exp_dm(list);
    }


    public static void test_1() {
        // exp_dm test
        int expMode = 3;
        String userIdStr = "SYSDBA/SYSDBA@192.168.1.23:5236";
        String schemaNameStr = "DEM";
        String tableNameStr  = "ADMIN_USER";  // to upper case
        String dirPath  = "k:/test";
        File expFile = null;
        File logFile = null;
        // If canonicalisation fails, the stack trace is printed and expFile or logFile stays null,
        // so the call below throws NullPointerException.
        try {
            expFile = new File(dirPath, "test.exp").getCanonicalFile();
            logFile = new File(dirPath, "test.log").getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each string goes through String.getBytes(), so it is encoded in the platform default
        // charset.
        ImpExpDLL.dll_exp_dm(expMode, userIdStr.getBytes(), schemaNameStr.getBytes(), tableNameStr.getBytes(), expFile.getPath().getBytes(), logFile.getPath().getBytes());
    }

}
