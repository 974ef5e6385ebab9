/*
 * Wraps a single list of Frame objects, read and replaced through one getter and setter.
 */
package melvonor.imagepdfcreator.model;

import java.util.List;

public class Frames {
    private List<Frame> page;

    public List<Frame> getPage() {
        return page;
    }

    public void setPage(List<Frame> page) {
        this.page = page;
    }
}
