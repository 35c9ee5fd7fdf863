/*
 * Serializable menu entry carrying a display name, a position, several int codes, and a code with
 * its pre_code. It only stores values and has no logic beyond its getters and setters.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

public class UserMenu implements Serializable {
    private String name;
    private int pos;
    private int fc_code;
    private int pop_type;
    private String code;
    private String pre_code;
    private int new_type;

    /**
     * Left empty so the bean can be filled field by field through setters; the ints then start at
     * 0 and the strings at null.
     */
    public UserMenu(){

    }
    /**
     * Assigns all seven fields in parameter order; pos, fc_code and pop_type are adjacent ints, so
     * swapped arguments still compile.
     */
    public UserMenu(String name, int pos ,int fc_code, int pop_type, String code, String pre_code, int new_type){
        this.name = name;
        this.pos = pos;
        this.fc_code = fc_code;
        this.pop_type = pop_type;
        this.code = code;
        this.pre_code = pre_code;
        this.new_type = new_type;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getFc_code() {
        return fc_code;
    }

    public void setFc_code(int fc_code) {
        this.fc_code = fc_code;
    }

    public int getPop_type() {
        return pop_type;
    }

    public void setPop_type(int pop_type) {
        this.pop_type = pop_type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPre_code() {
        return pre_code;
    }

    public void setPre_code(String pre_code) {
        this.pre_code = pre_code;
    }

    public int getNew_type() {
        return new_type;
    }

    public void setNew_type(int new_type) {
        this.new_type = new_type;
    }
}
