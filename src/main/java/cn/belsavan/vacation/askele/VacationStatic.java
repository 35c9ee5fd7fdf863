/*
 * Keeps one process-wide holiday list behind synchronized static accessors; reads return a fresh
 * copy, or an empty list when nothing was set.
 */
package cn.belsavan.vacation.askele;

import java.util.ArrayList;
import java.util.List;

public class VacationStatic {
    private static List<Holiday> HOLIDAYS;

    public synchronized static List<Holiday> getHOLIDAYS() {
        return HOLIDAYS == null ? new ArrayList<>() : new ArrayList<>(HOLIDAYS);
    }

    /**
     * Stores the caller's list itself, so later changes to that list appear in later getHOLIDAYS
     * copies.
     */
    public synchronized static void setHOLIDAYS(List<Holiday> HOLIDAYS) {
        VacationStatic.HOLIDAYS = HOLIDAYS;
    }
}
