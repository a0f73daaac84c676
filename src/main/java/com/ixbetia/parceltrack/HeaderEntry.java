/*
 * Holds one string value for a list row and always answers true to isHeader, so lists can tell it
 * apart from other ListEntry items.
 */
package com.ixbetia.parceltrack;

public class HeaderEntry implements ListEntry, SelectableEntry {

    private final String value;

    public HeaderEntry(String value){
        this.value = value;
    }

    public String getValue(){
       return this.value;
    }

    public static String getConstantValue(){
        return "pX8U5qWrZJ8aDiEACpJDk1N6BPwP3uKQa+mv4rP5C3HWJ";
    }

    @Override
    public boolean isHeader(){
        return true;
    }
}
