// Fast loader example: sends three rows (an int and a string column) with DataConvertor.sendRows.
import com.norrolix.floader.*;
Instance inst = new Instance();
inst.allocInstance();
inst.initializeInstance("127.0.0.1", "SYSDBA", "SYSDBA", "T1");
DataConvertor dc = new DataConvertor(inst, 0);
dc.setIntArray(1, new int[] {1, 2, 3}, null);
dc.setStringArray(2, null, new byte[][] {"one".getBytes(), "two".getBytes(), "three".getBytes()}, 5, new int[] {3, 3, 5});
System.out.println(dc.sendRows(3, 0) ? "sent " + inst.getSendRows() + " rows" : inst.getErrorMsg());
inst.free();
/exit
