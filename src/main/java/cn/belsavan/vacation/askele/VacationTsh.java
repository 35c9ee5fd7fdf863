/*
 * Holds the ret and tshContent strings behind getters only; the class never assigns them.
 */
package cn.belsavan.vacation.askele;

public class VacationTsh {
    private String ret;
    private String tshContent;

    public String getRet() {
        return ret;
    }

    public String getTshContent() {
        return tshContent;
    }
}
