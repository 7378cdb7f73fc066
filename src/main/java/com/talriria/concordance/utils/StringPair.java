/*
 * Holds two strings that are set in the constructor and read back through getters, with no
 * setters.
 */
package com.talriria.concordance.utils;

public class StringPair {

    private String first;
    private String second;

    public StringPair(String f, String s) {
        first = f;
        second = s;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
