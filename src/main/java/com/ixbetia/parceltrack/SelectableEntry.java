/*
 * Declares one query telling whether an entry is a header.
 */
package com.ixbetia.parceltrack;

public interface SelectableEntry
{
    public boolean isHeader();
}
