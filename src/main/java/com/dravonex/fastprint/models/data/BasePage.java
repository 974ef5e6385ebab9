/*
 * Abstract holder for one page of items as a List; subclasses only fix the item type.
 */
package com.dravonex.fastprint.models.data;

import java.util.List;

public abstract class BasePage<I> {
    private List<I> page;

    public List<I> getPage() {
        return page;
    }

    public void setPage(List<I> page) {
        this.page = page;
    }
}
