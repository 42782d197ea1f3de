/*
 * A plain mutable pair of public strings, both null until set.
 */
package com.dralafen;

public class KeyValue {
    public String key;

    public String value;
}
