/*
 * Collects the column bindings for one batch and hands them to a loader Instance. Each set method
 * checks the column number and appends a BindItem that holds a type code, the value array, a
 * maximum length and an indicator array. sendRows then binds the items in the order they were
 * added, using the converter's fixed thread number, and asks the instance to send the rows. The
 * binding list is shared by all set calls on this converter and is emptied by every sendRows call
 * that has at least one item.
 */
package com.norrolix.floader;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DataConvertor {
    /**
     * Pending bindings in the order the set methods added them. The list is public, so callers can
     * also inspect it or change it directly.
     */
    public ArrayList<BindItem> bindings = new ArrayList();
    private Instance instance;
    /**
     * Fixed at construction and passed unchanged to every native bind and send call made through
     * the instance.
     */
    private int threadNum;

    public DataConvertor(Instance instance, int threadNum) {
        this.instance = instance;
        this.threadNum = threadNum;
    }

    /**
     * With no bindings this returns true at once, without sending and without clearing. With rows
     * equal to 0 the bind loop is skipped and the send still runs. Binding stops at the first
     * failure, so the later items are not bound and the send is skipped. Example: with three items
     * where the second fails, the third is never bound, nothing is sent, the list is cleared and
     * the result is false.
     */
    public boolean sendRows(long rows, int seqNo) {
        boolean success = false;
        int cols = this.bindings.size();

        if (cols == 0) {
            return true;
        } else {
            if (rows != 0L) {
                for (int i = 0; i < cols; ++i) {
                    BindItem item = this.bindings.get(i);

                    // Only items built by setStringArray_direct carry the direct flag, so
                    // ByteBuffer data takes the direct native bind and every array-backed item
                    // takes the ordinary one.
                    if (item.isDirect()) {
                        success = this.instance.fldr_Bind_Columns_Direct_ex(item.getColpos(), item.getType(), item.getDatefmt(), item.getData(), item.getMaxlen(), item.getInd_len(), this.threadNum);
                    } else {
                        success = this.instance.fldr_Bind_Columns_ex(item.getColpos(), item.getType(), item.getDatefmt(), item.getData(), item.getMaxlen(), item.getInd_len(), this.threadNum);
                    }
                    if (!success) {
                        break;
                    }
                }
            } else {
                success = true;

            }

            if (success) {
                // The send runs only when every bind succeeded, or the zero-rows shortcut left
                // success true.
                success = this.instance.fldr_Send_Rows_ex(rows, this.threadNum, seqNo);
            }

            // The list is cleared whatever the result. A caller that retries after a false result
            // must add its bindings again through the set methods.
            this.bindings.clear();
            return success;
        }
    }

    /**
     * Wraps the single string in a one-element array with type code 2. The indicator length is the
     * string's byte length in the platform default charset, or -1 for null. For example, "abc"
     * gives 3, and two CJK characters give 6 under UTF-8.
     */
    public boolean setString(int colNumber, String datefmt, String name, int maxcollen) {
        // Every setter accepts column numbers from 0 to 2048 inclusive. Any other number returns
        // false and adds nothing.
        if (colNumber >= 0 && colNumber <= 2048) {
            String[] vals = new String[]{name};
            int ind_len = name == null ? -1 : name.getBytes().length;
            this.bindings.add(new BindItem(colNumber, 2, vals, datefmt, maxcollen, new int[]{ind_len}));
            return true;
        } else {
            return false;
        }
    }

    /**
     * The single byte array is bound with type code 1, and the caller supplies the maximum length
     * and the indicator array. A null val is still added as a binding.
     */
    public boolean setBytes(int colNumber, byte[] val, int maxcollen, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            byte[][] vals = new byte[][]{val};
            this.bindings.add(new BindItem(colNumber, 1, vals, null, maxcollen, ind_len));
            return true;
        } else {
            return false;
        }
    }

    public boolean setTinyInt(int colNumber, byte val, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            byte[] vals = new byte[]{val};
            // The fixed-width scalar setters pass the element size as the maximum length: 1 for
            // byte, 2 for short, 4 for int and float, 8 for long and double. Each passes the
            // caller's ind_len array through unchanged.
            this.bindings.add(new BindItem(colNumber, 3, vals, null, 1, ind_len));
            return true;
        } else {
            return false;
        }
    }

    public boolean setShort(int colNumber, short val, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            short[] vals = new short[]{val};
            this.bindings.add(new BindItem(colNumber, 4, vals, null, 2, ind_len));
            return true;
        } else {
            return false;
        }
    }

    public boolean setInt(int colNumber, int val, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            int[] vals = new int[]{val};
            this.bindings.add(new BindItem(colNumber, 5, vals, null, 4, ind_len));
            return true;
        } else {
            return false;
        }
    }

    public boolean setLong(int colNumber, long val, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            long[] vals = new long[]{val};
            this.bindings.add(new BindItem(colNumber, 6, vals, null, 8, ind_len));
            return true;
        } else {
            return false;
        }
    }

    public boolean setFloat(int colNumber, float val, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            float[] vals = new float[]{val};
            this.bindings.add(new BindItem(colNumber, 7, vals, null, 4, ind_len));
            return true;
        } else {
            return false;
        }
    }

    public boolean setDouble(int colNumber, double val, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            double[] vals = new double[]{val};
            this.bindings.add(new BindItem(colNumber, 8, vals, null, 8, ind_len));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each element of val is one row's value. A null or empty array returns true without adding a
     * binding, so the column is simply left out of the next sendRows.
     */
    public boolean setStringArray(int colNumber, String datefmt, byte[][] val, int maxcollen, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            if (val != null && val.length != 0) {
                this.bindings.add(new BindItem(colNumber, 2, val, datefmt, maxcollen, ind_len));
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * A null buffer returns true and binds nothing. Any other buffer, even one with no remaining
     * bytes, is added with the direct flag set.
     */
    public boolean setStringArray_direct(int colNumber, String datefmt, ByteBuffer val, int maxcollen, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            if (val == null) {
                return true;
            } else {
                this.bindings.add(new BindItem(colNumber, 2, val, datefmt, maxcollen, ind_len, true));
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean setBytesArray(int colNumber, byte[][] val, int maxcollen, int[] ind_len) {
        if (colNumber >= 0 && colNumber <= 2048) {
            if (val != null && val.length != 0) {
                this.bindings.add(new BindItem(colNumber, 1, val, null, maxcollen, ind_len));
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike setStringArray and setBytesArray, the numeric array setters return false for a null
     * array. An empty array returns true without adding a binding.
     */
    public boolean setTinyIntArray(int colNumber, byte[] val, int[] ind_len) {
        if (val != null && colNumber >= 0 && colNumber <= 2048) {
            if (val != null && val.length != 0) {
                this.bindings.add(new BindItem(colNumber, 3, val, null, 1, ind_len));
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean setShortArray(int colNumber, short[] val, int[] ind_len) {
        if (val != null && colNumber >= 0 && colNumber <= 2048) {
            if (val != null && val.length != 0) {
                this.bindings.add(new BindItem(colNumber, 4, val, null, 2, ind_len));
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean setIntArray(int colNumber, int[] val, int[] ind_len) {
        if (val != null && colNumber >= 0 && colNumber <= 2048) {
            if (val != null && val.length != 0) {
                this.bindings.add(new BindItem(colNumber, 5, val, null, 4, ind_len));
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean setLongArray(int colNumber, long[] val, int[] ind_len) {
        if (val != null && colNumber >= 0 && colNumber <= 2048) {
            if (val != null && val.length != 0) {
                this.bindings.add(new BindItem(colNumber, 6, val, null, 8, ind_len));
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean setFloatArray(int colNumber, float[] val, int[] ind_len) {
        if (val != null && colNumber >= 0 && colNumber <= 2048) {
            if (val != null && val.length != 0) {
                this.bindings.add(new BindItem(colNumber, 7, val, null, 4, ind_len));
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean setDoubleArray(int colNumber, double[] val, int[] ind_len) {
        if (val != null && colNumber >= 0 && colNumber <= 2048) {
            if (val != null && val.length != 0) {
                this.bindings.add(new BindItem(colNumber, 8, val, null, 8, ind_len));
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
