/*
 * Wraps one file ID behind a getter; the class never assigns it.
 */
package cn.belsavan.vacation.askele;

public class VacationReport {
    private String fileId;

    public String getFileId() {
        return fileId;
    }
}
