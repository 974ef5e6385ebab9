package melvonor.imagepdfcreator.model.bus;

/**
 * Posted when a page's sticker view starts (false) and ends (true) handling a touch, so the page
 * pager stops and resumes paging.
 */
public class EnableAction {
    private boolean enable;

    public EnableAction(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
