package albetra.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A purchase kept by older versions: the part files it unlocked.
 */
public class BoughtPart implements Serializable {
    /**
     * Changing this id makes instances serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    private List<String> fileNames = new ArrayList<>();

    public List<String> getFileNames() {
        return fileNames;
    }
}
