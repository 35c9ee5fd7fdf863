/*
 * Serializable holder of a department name; toString prints it as Department{name='...'}.
 */
package cn.belsavan.vacation.askele;

import java.io.Serializable;

/**
 * 部门
 */

public class Department implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Department{name='" + name + "'}";
    }
}
