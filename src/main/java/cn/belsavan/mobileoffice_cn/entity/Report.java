/*
 * Serializable list of ReportItem entries whose getter hands out copies rather than the stored
 * list.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Report implements Serializable,Cloneable {
    private ArrayList<ReportItem> report;

    /**
     * Builds a new list of shallow item clones, so callers can edit the returned list and its
     * items without touching this report; a null report gives an empty list.
     */
    public ArrayList<ReportItem> getReport() {
        if (report == null) {
            return new ArrayList<>();
        } else {
            ArrayList<ReportItem> temp = new ArrayList<>();
            for (int i = 0; i < report.size(); i++) {
                 temp.add((ReportItem) report.get(i).clone());
            }
            return temp;
        }
    }

    public void setReport(ArrayList<ReportItem> report) {
        this.report = report;
    }

    /**
     * Throws NullPointerException until add, addAll or setReport has supplied a list.
     */
    public ReportItem get(int position) {
        return report.get(position);
    }

    public void add(ReportItem reportItem) {
        if (report == null || report.isEmpty())
            report = new ArrayList<>();
        report.add(reportItem);
    }

    public void addAll(List<ReportItem> list) {
        if (report == null)
            report = new ArrayList<>();
        report.addAll(list);
    }
}
