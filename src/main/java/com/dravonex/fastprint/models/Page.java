/*
 * Generic holder for one page of results as an ArrayList, with final accessors that subclasses
 * cannot override.
 */
package com.dravonex.fastprint.models;

import java.util.ArrayList;

public class Page<T>
{
    private ArrayList<T> page;

    public final ArrayList<T> getPage()
    {
        return page;
    }

    public final void setPage(ArrayList<T> page)
    {
        this.page = page;
    }
}
