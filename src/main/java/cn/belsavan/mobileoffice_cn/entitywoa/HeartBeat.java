package cn.belsavan.mobileoffice_cn.entitywoa;

import java.io.Serializable;
import java.util.List;

/**
 * Pairs a flag string with a list of HBUndoWork items. getUndoWork hands back the stored list
 * itself, which is null when never set.
 */
public class HeartBeat implements Serializable {
    private String flag;
    private List<HBUndoWork> undoWork;

    public String getFlag() {
        return flag;
    }

    public List<HBUndoWork> getUndoWork() {
        return undoWork;
    }
}
