/*
 * A mutable pair of long bounds that both start at 0; nothing here checks that start is at most
 * end.
 */
package com.dralafen;

public class TimeRange {
    /**
     * 开始时间
     */
    public long start = 0;
    /**
     * 结束时间
     */
    public long end = 0;
}
