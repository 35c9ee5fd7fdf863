/*
 * Flat record joining one user-to-department link with the user's details, the department's
 * details and post details, grouped by the block comments. Every field is private, and there are
 * no setters or constructor, so values can only be filled in by reflection; otherwise every getter
 * returns null. Getter names repeat the upper-case field names.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class UserDept {

    /*USER_DEPT*/

    private String USER_DEPT_IDX;
    /**
     * Like every field here, flags and numbers are kept as strings, so callers compare text rather
     * than numeric values.
     */
    private String DEPT_SEL_DEF;
    private String USER_ID;
    private String DEPT_IDX;
    /**
     * Post fields on the link itself; the POST_INFO block below repeats id, name and code with an
     * S_ prefix, and each of the six has its own getter.
     */
    private String POS_ID;
    private String POS_CODE;
    private String POS_NAME;

    /*USER_INFO*/

    private String USER_CODE;
    private String PWD;
    private String USER_NAME;
    private String EMAIL;
    private String OFFICE_TEL;
    private String OTHER_TEL;
    private String TEL;
    private String TYPE_ID;
    private String IS_LEAF;
    /**
     * IS_LEAF and LEVEL_NUM are kept as plain text; nothing in this class interprets them.
     */
    private String LEVEL_NUM;
    private String LEADER;
    private String USER_BDEL;
    private String USER_CDATE;
    private String REMARK;
    private String FLAG;
    private String LAST_IP;

    /*DEPT_INFO*/

    private String DEPT_CODE;
    private String DEPT_NAME;
    /**
     * PID is only a string with no reference to another UserDept object, so any department tree
     * must be built by the caller.
     */
    private String PID;
    private String DEPT_NAME_ALL;
    private String DEPT_ID;
    private String DEPT_BDEL;
    private String DEPT_CDATE;


    /*POST_INFO*/

    private String S_POS_NAME;
    private String S_POS_ID;
    private String S_POS_CODE;


    public String getUSER_DEPT_IDX() {
        return USER_DEPT_IDX;
    }

    public String getDEPT_NAME() {
        return DEPT_NAME;
    }

    public String getPOS_ID() {
        return POS_ID;
    }

    public String getS_POS_NAME() {
        return S_POS_NAME;
    }

    public String getS_POS_ID() {
        return S_POS_ID;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public String getFLAG() {
        return FLAG;
    }

    public String getLAST_IP() {
        return LAST_IP;
    }

    public String getDEPT_IDX() {
        return DEPT_IDX;
    }

    public String getUSER_BDEL() {
        return USER_BDEL;
    }

    public String getUSER_CDATE() {
        return USER_CDATE;
    }

    public String getLEADER() {
        return LEADER;
    }

    public String getDEPT_NAME_ALL() {
        return DEPT_NAME_ALL;
    }

    public String getPWD() {
        return PWD;
    }

    public String getOTHER_TEL() {
        return OTHER_TEL;
    }

    public String getREMARK() {
        return REMARK;
    }

    public String getPOS_NAME() {
        return POS_NAME;
    }

    public String getOFFICE_TEL() {
        return OFFICE_TEL;
    }

    public String getS_POS_CODE() {
        return S_POS_CODE;
    }

    public String getDEPT_ID() {
        return DEPT_ID;
    }

    public String getDEPT_BDEL() {
        return DEPT_BDEL;
    }

    public String getDEPT_CODE() {
        return DEPT_CODE;
    }

    public String getPID() {
        return PID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public String getDEPT_SEL_DEF() {
        return DEPT_SEL_DEF;
    }

    public String getUSER_CODE() {
        return USER_CODE;
    }

    public String getTYPE_ID() {
        return TYPE_ID;
    }

    public String getIS_LEAF() {
        return IS_LEAF;
    }

    public String getLEVEL_NUM() {
        return LEVEL_NUM;
    }

    public String getTEL() {
        return TEL;
    }

    public String getDEPT_CDATE() {
        return DEPT_CDATE;
    }

    public String getPOS_CODE() {
        return POS_CODE;
    }
}
