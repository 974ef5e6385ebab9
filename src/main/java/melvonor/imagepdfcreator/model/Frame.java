package melvonor.imagepdfcreator.model;

import java.util.List;

/**
 * One frame group from the frames endpoint: its id, its name and the image URLs of its frames.
 */
public class Frame {
    private String id;
    private String name;
    private List<Object> images;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Object> getImages() {
        return images;
    }
}
