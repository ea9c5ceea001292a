package albetra.core.model;

import java.io.Serializable;

/**
 * The part chosen for one layer: its image name (null for an empty layer) and its colour,
 * where -1 means none.
 */
public class ImagePart implements Serializable {
    /**
     * Saved slots are stored as serialized lists of these, so changing this id makes slots already
     * stored unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String imageName;
    private int color = -1;

    public ImagePart(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Restores the -1 no-colour marker and leaves the image name as it is.
     */
    public void clearColor() {
        color = -1;
    }
}
