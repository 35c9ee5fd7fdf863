/*
 * Holds an id and a name behind getters only; nothing in the class assigns them.
 */
package cn.belsavan.vacation.askele;

public class VacationOptNode {
    private String id;
    private String name;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
