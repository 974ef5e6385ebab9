/*
 * Process-wide singleton that holds per-page editor state in two maps keyed by page id: sticker
 * lists and frame image URLs. Each map is created lazily on its first put. PageFragment writes the
 * maps on every change and reads them back when its view is rebuilt. haveStickers scans all pages,
 * and clear empties both maps.
 */
package melvonor.imagepdfcreator.manager;

import com.xiaopo.flying.sticker.Sticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageManager {
    private static final PageManager ourInstance = new PageManager();
    /**
     * Raw maps: hashMap holds List-of-Sticker values and hashMapFrame holds String URLs. Both stay
     * null until their first put.
     */
    private HashMap hashMap, hashMapFrame;

    public static PageManager getInstance() {
        return ourInstance;
    }

    private PageManager() {

    }

    /**
     * Replaces any previous list for the page with the list object passed in.
     */
    public void put(int pageId, List stickerList) {
        if (hashMap == null) {
            hashMap = new HashMap();
        }

        hashMap.put(pageId, stickerList);
    }

    public void remove(int pageId) {
        if (hashMap != null) {
            hashMap.remove(pageId);
        }
    }

    /**
     * Requires put to have run at least once, because hashMap is null until then. Returns true as
     * soon as any page's list is non-empty.
     */
    public boolean haveStickers() {
        List<List<Sticker>> list = new ArrayList<List<Sticker>>(hashMap.values());
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isEmpty()) {
                return true;
            }
        }

        return false;
    }

    public List getStickers(int pageId) {
        if (hashMap != null) {
            return (List) hashMap.get(pageId);
        }
        return null;
    }

    /**
     * Empties both maps but keeps the map objects, so later puts reuse them.
     */
    public void clear() {
        if (hashMap != null) {
            hashMap.clear();
        }
        if (hashMapFrame != null) {
            hashMapFrame.clear();
        }
    }

    public void putFrame(int pageId, String frameUrl) {
        if (hashMapFrame == null) {
            hashMapFrame = new HashMap();
        }

        hashMapFrame.put(pageId, frameUrl);
    }

    public String getFrame(int pageId) {
        if (hashMapFrame != null) {
            return (String) hashMapFrame.get(pageId);
        }
        return null;
    }
}
