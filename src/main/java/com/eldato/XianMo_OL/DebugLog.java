/*
 * Gates and formats diagnostic output. Every writer checks the same condition: the static enabled
 * flag, or App.runMode being any value other than 3. When both fail it writes nothing. The Android
 * Log methods take a tag and a level, and the print family writes to System.out. The array, matrix
 * and cube dumpers spread one value over several entries. Each opens with a "name={" header and
 * closes with a brace and a "length=" line that counts only the outer dimension. The short
 * overloads near the end only forward to these writers, so changing a helper's format changes what
 * every forwarding caller emits.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

/**
 * Has only static members; the public constructor does nothing and there is no instance state to
 * set up.
 */
public final class DebugLog {

    public DebugLog() {
        return;
    }

    public static void print(String s) {
        // run is true for every runMode except 3, so output happens when either run or enabled
        // holds; only runMode 3 with enabled false silences the call, and every method below
        // repeats this same test.
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            System.out.println(s);
        }
    }

    /**
     * Verbose-level Android log entry with the message written unchanged, with no function-name
     * prefix.
     */
    public static void verbose(String tag, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            Log.v(tag, s);
        }
    }

    /**
     * As verboseCall: the message prefixed with fun followed by "() ".
     */
    public static void verbose(String tag, String fun, String s) {
        verboseCall(tag, fun, s);
    }

    /**
     * Prefixes the message with fun and "() "; a null fun is concatenated as text, giving "null()
     * msg", unlike traceCall, which drops the prefix.
     */
    public static void verboseCall(String tag, String fun, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            Log.v(tag, fun + "() " + s);
        }
    }

    /**
     * Writes one verbose entry per element rather than one joined string; e.g. {4, -1} with fun
     * "f" and s "b" logs "f() b={", "4,", "-1", " }", "length=2". An empty array still logs the
     * header, " }" and "length=0".
     */
    public static void dumpBytes(String tag, String fun, byte[] is, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            // A null array yields a single entry ending in " is null!" and no length line.
            if (is == null) {
                Log.v(tag, fun + "() " + s + " is null!");
                return;
            }
            Log.v(tag, fun + "() " + s + "={");
            for (int i = 0; i < is.length; i++) {
                // Every element except the last gets a trailing comma, so the final value is
                // printed bare.
                if (i < is.length - 1) {
                    Log.v(tag, "" + is[i] + ",");
                } else {
                    Log.v(tag, "" + is[i]);
                }
            }
            Log.v(tag, " }");
            Log.v(tag, "length=" + is.length);
        }
        return;
    }

    /**
     * Same one-entry-per-element layout as dumpBytes, for int values.
     */
    public static void dumpInts(String tag, String fun, int[] is, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (is == null) {
                Log.v(tag, fun + "() " + s + " is null!");
                return;
            }
            Log.v(tag, fun + "() " + s + "={");
            for (int i = 0; i < is.length; i++) {
                if (i < is.length - 1) {
                    Log.v(tag, "" + is[i] + ",");
                } else {
                    Log.v(tag, "" + is[i]);
                }
            }
            Log.v(tag, " }");
            Log.v(tag, "length=" + is.length);
        }
        return;
    }

    /**
     * Same layout as dumpBytes; a null element prints as the text null through string
     * concatenation.
     */
    public static void dumpStrings(String tag, String fun, String[] strings, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (strings == null) {
                Log.v(tag, fun + "() " + s + " is null!");
                return;
            }
            Log.v(tag, fun + "() " + s + "={");
            for (int i = 0; i < strings.length; i++) {
                if (i < strings.length - 1) {
                    Log.v(tag, "" + strings[i] + ",");
                } else {
                    Log.v(tag, "" + strings[i]);
                }
            }
            Log.v(tag, " }");
            Log.v(tag, "length=" + strings.length);
        }
        return;
    }

    /**
     * Same layout as dumpBytes, for short values.
     */
    public static void dumpShorts(String tag, String fun, short[] shorts, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (shorts == null) {
                Log.v(tag, fun + "() " + s + " is null!");
                return;
            }
            Log.v(tag, fun + "() " + s + "={");
            for (int i = 0; i < shorts.length; i++) {
                if (i < shorts.length - 1) {
                    Log.v(tag, "" + shorts[i] + ",");
                } else {
                    Log.v(tag, "" + shorts[i]);
                }
            }
            Log.v(tag, " }");
            Log.v(tag, "length=" + shorts.length);
        }
        return;
    }

    /**
     * Unlike the flat dumps, each row is joined into one entry; e.g. {{1,2},{3}} logs "  {1,2},"
     * then "  {3}". A null or empty row prints as "  {}" because the inner loop tests the row for
     * null before each step.
     */
    public static void dumpByteMatrix(String tag, String fun, byte[][] bytes, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (bytes == null) {
                Log.v(tag, fun + "() " + s + " is null!");
                return;
            }
            Log.v(tag, fun + "() " + s + "={");
            for (int i = 0; i < bytes.length; i++) {
                String row = "  {";
                for (int j = 0; bytes[i] != null && j < bytes[i].length; j++) {
                    if (j < bytes[i].length - 1) {
                        row = row + bytes[i][j] + ",";
                    } else {
                        row = row + bytes[i][j];
                    }
                }
                row = row + "}";
                if (i < bytes.length - 1) {
                    Log.v(tag, row + ",");
                } else {
                    Log.v(tag, row);
                }
            }
            Log.v(tag, " }");
            Log.v(tag, "length=" + bytes.length);
        }
        return;
    }

    /**
     * Same row-per-entry layout as dumpByteMatrix, for int rows; null rows print as "  {}".
     */
    public static void dumpIntMatrix(String tag, String fun, int[][] ints, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (ints == null) {
                Log.v(tag, fun + "() " + s + " is null!");
                return;
            }
            Log.v(tag, fun + "() " + s + "={");
            for (int i = 0; i < ints.length; i++) {
                String row = "  {";
                for (int j = 0; ints[i] != null && j < ints[i].length; j++) {
                    if (j < ints[i].length - 1) {
                        row = row + ints[i][j] + ",";
                    } else {
                        row = row + ints[i][j];
                    }
                }
                row = row + "}";
                if (i < ints.length - 1) {
                    Log.v(tag, row + ",");
                } else {
                    Log.v(tag, row);
                }
            }
            Log.v(tag, " }");
            Log.v(tag, "length=" + ints.length);
        }
        return;
    }

    /**
     * Cells within a row are separated by semicolons while rows are still separated by commas;
     * {{"a","b"},{"c"}} logs "  {a;b}," then "  {c}".
     */
    public static void dumpStringMatrix(String tag, String fun, String[][] strings, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (strings == null) {
                Log.v(tag, fun + "() " + s + " is null!");
                return;
            }
            Log.v(tag, fun + "() " + s + "={");
            for (int i = 0; i < strings.length; i++) {
                String row = "  {";
                for (int j = 0; strings[i] != null && j < strings[i].length; j++) {
                    if (j < strings[i].length - 1) {
                        row = row + strings[i][j] + ";";
                    } else {
                        row = row + strings[i][j];
                    }
                }
                row = row + "}";
                if (i < strings.length - 1) {
                    Log.v(tag, row + ",");
                } else {
                    Log.v(tag, row);
                }
            }
            Log.v(tag, " }");
            Log.v(tag, "length=" + strings.length);
        }
        return;
    }

    /**
     * Each outer entry is framed by its own "  {" and "  }" lines, with one "    {...}" line per
     * innermost array, closed with a space before the brace; {{{1,2}},{{3}}} logs "  {", "    {1,2
     * }", "  },", "  {", "    {3 }", "  }". A null innermost array prints "    { }", and a null
     * middle entry prints only its frame.
     */
    public static void dumpIntCube(String tag, String fun, int[][][] ints, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (ints == null) {
                Log.v(tag, fun + "() " + s + " is null!");
                return;
            }
            Log.v(tag, fun + "() " + s + "={");
            for (int i = 0; i < ints.length; i++) {
                Log.v(tag, "  {");
                for (int j = 0; ints[i] != null && j < ints[i].length; j++) {
                    String row = "    {";
                    for (int k = 0; ints[i][j] != null && k < ints[i][j].length; k++) {
                        if (k < ints[i][j].length - 1) {
                            row = row + ints[i][j][k] + ",";
                        } else {
                            row = row + ints[i][j][k];
                        }
                    }
                    row = row + " }";
                    // Comma after every innermost row except the last one of its group.
                    if (ints[i] != null && j < ints[i].length - 1) {
                        Log.v(tag, row + ",");
                    } else {
                        Log.v(tag, row);
                    }
                }
                // Groups are separated by a comma on their closing brace line; the last group gets
                // none.
                if (i < ints.length - 1) {
                    Log.v(tag, "  }" + ",");
                } else {
                    Log.v(tag, "  }");
                }
            }
            Log.v(tag, " }");
            Log.v(tag, "length=" + ints.length);
        }
        return;
    }

    /**
     * System.out counterpart of dumpBytes: no tag and no function prefix, and the header is just s
     * followed by "={".
     */
    public static void printBytes(byte[] is, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (is == null) {
                System.out.println(s + " is null!");
                return;
            }
            System.out.println(s + "={");
            for (int i = 0; i < is.length; i++) {
                if (i < is.length - 1) {
                    System.out.println("" + is[i] + ",");
                } else {
                    System.out.println("" + is[i]);
                }
            }
            System.out.println(" }");
            System.out.println("length=" + is.length);
        }
        return;
    }

    /**
     * Same layout as printBytes, for int values.
     */
    public static void printInts(int[] is, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (is == null) {
                System.out.println(s + " is null!");
                return;
            }
            System.out.println(s + "={");
            for (int i = 0; i < is.length; i++) {
                if (i < is.length - 1) {
                    System.out.println("" + is[i] + ",");
                } else {
                    System.out.println("" + is[i]);
                }
            }
            System.out.println(" }");
            System.out.println("length=" + is.length);
        }
        return;
    }

    /**
     * Same layout as printBytes, for long values.
     */
    public static void printLongs(long[] longs, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (longs == null) {
                System.out.println(s + " is null!");
                return;
            }
            System.out.println(s + "={");
            for (int i = 0; i < longs.length; i++) {
                if (i < longs.length - 1) {
                    System.out.println("" + longs[i] + ",");
                } else {
                    System.out.println("" + longs[i]);
                }
            }
            System.out.println(" }");
            System.out.println("length=" + longs.length);
        }
        return;
    }

    /**
     * Same layout as printBytes; null elements print as null.
     */
    public static void printStrings(String[] strings, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (strings == null) {
                System.out.println(s + " is null!");
                return;
            }
            System.out.println(s + "={");
            for (int i = 0; i < strings.length; i++) {
                if (i < strings.length - 1) {
                    System.out.println("" + strings[i] + ",");
                } else {
                    System.out.println("" + strings[i]);
                }
            }
            System.out.println(" }");
            System.out.println("length=" + strings.length);
        }
        return;
    }

    /**
     * Same layout as printBytes, for short values.
     */
    public static void printShorts(short[] shorts, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (shorts == null) {
                System.out.println(s + " is null!");
                return;
            }
            System.out.println(s + "={");
            for (int i = 0; i < shorts.length; i++) {
                if (i < shorts.length - 1) {
                    System.out.println("" + shorts[i] + ",");
                } else {
                    System.out.println("" + shorts[i]);
                }
            }
            System.out.println(" }");
            System.out.println("length=" + shorts.length);
        }
        return;
    }

    /**
     * Rows are built as in dumpIntMatrix, but the closing line is "}" without the leading space
     * that the Log versions use.
     */
    public static void printIntMatrix(int[][] ints, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (ints == null) {
                System.out.println(s + " is null!");
                return;
            }
            System.out.println(s + "={");
            for (int i = 0; i < ints.length; i++) {
                String row = "  {";
                for (int j = 0; ints[i] != null && j < ints[i].length; j++) {
                    if (j < ints[i].length - 1) {
                        row = row + ints[i][j] + ",";
                    } else {
                        row = row + ints[i][j];
                    }
                }
                row = row + "}";
                if (i < ints.length - 1) {
                    System.out.println(row + ",");
                } else {
                    System.out.println(row);
                }
            }
            System.out.println("}");
            System.out.println("length=" + ints.length);
        }
        return;
    }

    /**
     * Same layout as printIntMatrix, for long rows.
     */
    public static void printLongMatrix(long[][] longs, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (longs == null) {
                System.out.println(s + " is null!");
                return;
            }
            System.out.println(s + "={");
            for (int i = 0; i < longs.length; i++) {
                String row = "  {";
                for (int j = 0; longs[i] != null && j < longs[i].length; j++) {
                    if (j < longs[i].length - 1) {
                        row = row + longs[i][j] + ",";
                    } else {
                        row = row + longs[i][j];
                    }
                }
                row = row + "}";
                if (i < longs.length - 1) {
                    System.out.println(row + ",");
                } else {
                    System.out.println(row);
                }
            }
            System.out.println("}");
            System.out.println("length=" + longs.length);
        }
        return;
    }

    /**
     * Semicolons separate cells inside a row, as in dumpStringMatrix; the output goes to
     * System.out.
     */
    public static void printStringMatrix(String[][] strings, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (strings == null) {
                System.out.println(s + " is null!");
                return;
            }
            System.out.println(s + "={");
            for (int i = 0; i < strings.length; i++) {
                String row = "  {";
                for (int j = 0; strings[i] != null && j < strings[i].length; j++) {
                    if (j < strings[i].length - 1) {
                        row = row + strings[i][j] + ";";
                    } else {
                        row = row + strings[i][j];
                    }
                }
                row = row + "}";
                if (i < strings.length - 1) {
                    System.out.println(row + ",");
                } else {
                    System.out.println(row);
                }
            }
            System.out.println("}");
            System.out.println("length=" + strings.length);
        }
        return;
    }

    /**
     * Same nesting as dumpIntCube, written to System.out, with a bare "}" as the closing line.
     */
    public static void printIntCube(int[][][] ints, String s) {
        boolean run = App.runMode != 3;
        if (DebugLog.enabled || run) {
            if (ints == null) {
                System.out.println(s + " is null!");
                return;
            }
            System.out.println(s + "={");
            for (int i = 0; i < ints.length; i++) {
                System.out.println("  {");
                for (int j = 0; ints[i] != null && j < ints[i].length; j++) {
                    String row = "    {";
                    for (int k = 0; ints[i][j] != null && k < ints[i][j].length; k++) {
                        if (k < ints[i][j].length - 1) {
                            row = row + ints[i][j][k] + ",";
                        } else {
                            row = row + ints[i][j][k];
                        }
                    }
                    row = row + " }";
                    if (ints[i] != null && j < ints[i].length - 1) {
                        System.out.println(row + ",");
                    } else {
                        System.out.println(row);
                    }
                }
                if (i < ints.length - 1) {
                    System.out.println("  }" + ",");
                } else {
                    System.out.println("  }");
                }
            }
            System.out.println("}");
            System.out.println("length=" + ints.length);
        }
        return;
    }

    /**
     * Produces the same nesting as printIntCube, for strings. Cells are separated by commas here,
     * not the semicolons of the string matrices. Each row's closing brace and separator are
     * appended before its single println.
     */
    public static void printStringCube(String[][][] strings, String s) {
        int k;
        int j;
        int i;
        String strRow;
        boolean run = App.runMode != 3;
        if (enabled || run) {
            // Null input prints the " is null!" line and skips the length line, like the other
            // dumpers, through the else branch instead of an early return.
            if (strings == null) {
                System.out.println(s + " is null!");
            } else {
                System.out.println(s + "={");
                for (i = 0; i < strings.length; ++i) {
                    System.out.println("  {");
                    for (j = 0; strings[i] != null && j < strings[i].length; ++j) {
                        strRow = "    {";
                        for (k = 0; strings[i][j] != null && k < strings[i][j].length; ++k) {
                            if (k < strings[i][j].length - 1) {
                                strRow = strRow + strings[i][j][k] + ",";
                                continue;
                            }
                            strRow = strRow + strings[i][j][k];
                        }
                        if ((strings[i] != null) && (j < strings[i].length - 1)) {
                            strRow = strRow + " },";
                        } else {
                            strRow = strRow + " }";
                        }
                        System.out.println(strRow);
                    }
                    if (i < strings.length - 1) {
                        System.out.println("  }" + ",");
                        continue;
                    }
                    System.out.println("  }");
                }
                System.out.println("}");
                System.out.println("length=" + strings.length);
            }
        }
    }

    /**
     * Debug-level entry with the message unchanged.
     */
    public static void debug(String tag, String message) {
        boolean run = App.runMode != 3;
        if (enabled || run) {
            Log.d(tag, message);
        }
    }

    /**
     * A null fun drops the prefix entirely: traceCall(t, null, "x") logs just "x", where
     * verboseCall would log "null() x".
     */
    public static void traceCall(String tag, String fun, String message) {
        boolean run = App.runMode != 3;
        if (enabled || run) {
            String str = "";
            if (fun != null) {
                str = fun + "() ";
            }
            Log.v(tag, str + message);
        }
    }

    /**
     * Debug-level entry, prefixed with fun followed by "() ".
     */
    public static void debug(String tag, String fun, String message) {
        boolean run = App.runMode != 3;
        if (enabled || run) {
            Log.d(tag, fun + "() " + message);
        }
    }

    /**
     * Info-level entry, prefixed with fun followed by "() ".
     */
    public static void info(String tag, String fun, String message) {
        boolean run = App.runMode != 3;
        if (enabled || run) {
            Log.i(tag, fun + "() " + message);
        }
    }

    /**
     * Info-level entry with no function prefix.
     */
    public static void info(String tag, String message) {
        boolean run = App.runMode != 3;
        if (enabled || run) {
            Log.i(tag, message);
        }
    }

    /**
     * Error-level entry with the fun prefix; it is still gated, so nothing is logged when runMode
     * is 3 and enabled is false.
     */
    public static void errorCall(String tag, String fun, String message) {
        boolean run = App.runMode != 3;
        if (enabled || run) {
            Log.e(tag, fun + "() " + message);
        }
    }

    /**
     * Error-level entry with the message unchanged, under the same gate as the other writers.
     */
    public static void error(String tag, String message) {
        boolean run = App.runMode != 3;
        if (enabled || run) {
            Log.e(tag, message);
        }
    }

    // The names below are the ones the callers use; each hands on to the helper above that
    // writes the same form.

    public static void log(String s) {
        print(s);
    }

    public static void log(String tag, String s) {
        verbose(tag, s);
    }

    public static void log(String tag, String fun, String s) {
        verboseCall(tag, fun, s);
    }

    public static void log(String tag, String fun, byte[] values, String s) {
        dumpBytes(tag, fun, values, s);
    }

    public static void log(String tag, String fun, int[] values, String s) {
        dumpInts(tag, fun, values, s);
    }

    /**
     * Goes to System.out through printInts, while the tag-taking int[] overload above goes to
     * Android Log.
     */
    public static void log(int[] values, String s) {
        printInts(values, s);
    }

    public static void log(String[] values, String s) {
        printStrings(values, s);
    }

    /**
     * Prints a string table with semicolon-separated cells through printStringMatrix.
     */
    public static void log(String[][] values, String s) {
        printStringMatrix(values, s);
    }

    public static void dump(int[] values, String s) {
        printInts(values, s);
    }

    public static void dump(long[] values, String s) {
        printLongs(values, s);
    }

    public static void dump(int[][] values, String s) {
        printIntMatrix(values, s);
    }

    public static void dump(long[][] values, String s) {
        printLongMatrix(values, s);
    }

    /**
     * Forwards to printStringCube, so the cells are comma-separated, unlike the semicolon string
     * matrices.
     */
    public static void dump(String[][][] values, String s) {
        printStringCube(values, s);
    }

    public static void printStringArray(String[] values, String s) {
        printStrings(values, s);
    }

    /**
     * Writes verbose-level entries through dumpInts, not debug-level ones.
     */
    public static void debugArray(String tag, String fun, int[] values, String s) {
        dumpInts(tag, fun, values, s);
    }

    public static void debugArray(String tag, String fun, short[] values, String s) {
        dumpShorts(tag, fun, values, s);
    }

    /**
     * Verbose-level semicolon table through dumpStringMatrix.
     */
    public static void debugTable(String tag, String fun, String[][] values, String s) {
        dumpStringMatrix(tag, fun, values, s);
    }

    public static void logArray(String tag, String fun, int[] values, String s) {
        dumpInts(tag, fun, values, s);
    }

    public static void logArray(String tag, String fun, short[] values, String s) {
        dumpShorts(tag, fun, values, s);
    }

    /**
     * One verbose entry per string through dumpStrings.
     */
    public static void logArray(String tag, String fun, String[] values, String s) {
        dumpStrings(tag, fun, values, s);
    }

    public static void logArray(String tag, String fun, String[][] values, String s) {
        dumpStringMatrix(tag, fun, values, s);
    }

    /**
     * Prints the line and keeps it in buffer (a line break after it), so a caller can write the
     * whole buffer to its log file afterwards.
     */
    public static void println(String s, StringBuffer buffer) {
        print(s);
        // The buffer is appended whether or not the gate lets print write, so it collects every
        // line even when nothing reaches the output.
        if (buffer != null) {
            buffer.append(s).append("\n");
        }
    }

    /**
     * Unlike print(s), this goes to Android Log at verbose level under the given tag.
     */
    public static void print(String tag, String s) {
        verbose(tag, s);
    }

    /**
     * Key and value are joined with no separator: key "hp=" and value "5" give "hp=5".
     */
    public static void printKeyValue(String tag, String key, String value) {
        verbose(tag, key + value);
    }

    /**
     * Prints the text and keeps it in buffer with no line break.
     */
    public static void print(String s, StringBuffer buffer) {
        print(s);
        // As in println, the buffer gets the text even when printing is gated off.
        if (buffer != null) {
            buffer.append(s);
        }
    }

    /**
     * Error-level entry under the tag "Error".
     */
    public static void error(String message) {
        error("Error", message);
    }

    /**
     * Static switch, false until set; setting it true forces output even when App.runMode is 3.
     */
    public static boolean enabled;

}
