/*
 * Common type for inbox list rows, whether header or message, telling which kind each is.
 */
package com.ixbetia.parceltrack;

public interface ListEntry
{
    public boolean isHeader();
}
