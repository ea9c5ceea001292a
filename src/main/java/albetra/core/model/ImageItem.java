package albetra.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of the avatar: its ".0.png" preview and the names of its parts.
 */
public class ImageItem {
    public String preview;
    public List<String> items = new ArrayList<>();

    public ImageItem(String preview) {
        this.preview = preview;
    }

    /**
     * Appends without checking for duplicates; the order of calls sets the part order.
     */
    public void addItem(String partName) {
        items.add(partName);
    }
}
