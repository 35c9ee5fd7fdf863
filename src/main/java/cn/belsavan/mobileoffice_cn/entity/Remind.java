/*
 * Serializable notice classified by RemindType, whose image and title are picked from static
 * tables indexed by the type's id, bsi and oid.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.R;

import java.io.Serializable;

/**
 * desc:提示信息实体类
 * <p/>
 */
public class Remind implements Serializable {

    public static enum RemindType {
        UNSUPPORT(0),
        YSZX(1),
        OA(2),
        YSZX_FIRST(3),
        YSZX_FM(4);

        public int id;

        private RemindType(int id) {
            this.id = id;
        }

        /**
         * Throws NumberFormatException for text that is not an integer.
         */
        public static RemindType fromStr(String str) {
            return Remind.RemindType.fromInt(Integer.parseInt(str));
        }

        /**
         * Code 9 is folded into 2, so it maps to OA; any code with no match gives UNSUPPORT.
         */
        public static RemindType fromInt(int key) {
            if (key == 9) key = 2;
            for (RemindType t : values()) {
                if (t.id == key) {
                    return t;
                }
            }
            return UNSUPPORT;
        }
    }

    public int id = 0;
    public String takeid;
    public RemindType type;
    public int nid = 0;
    public int oid = 0;
    public int bsi = 0;//预算执行业务子模块类型
    public String did = "";
    public String msg;
    public String remark;
    public String stime;
    public String tasktime;
    public int signver = 0;//签收标志

    //预算执行业务，1代表指标，2代表计划，3代表支付

    //oid 1为待办,2为办结
    public int getImageId() {
        int img = 0;
        // type must be set, because switching on a null enum throws NullPointerException. When
        // signver is 1, column 3 wins; otherwise oid picks the image, so YSZX with bsi=2 and oid=1
        // gives jhdb_68. bsi and oid must be 0 to 3, and UNSUPPORT gives 0.
        switch (type) {
            case YSZX:
                img = 1 == signver ? YSZXIMAGES[bsi][3] : YSZXIMAGES[bsi][oid];
                break;
            case OA:
                img = 1 == signver ? OAIMAGES[3] : OAIMAGES[oid];
                break;
            case YSZX_FIRST:
                img = R.mipmap.sjdtx_68;
                break;
            case YSZX_FM:
                img = R.mipmap.zjjk_68;
                break;
        }
        return img;
    }

    private static final int[][] YSZXIMAGES = {
            {0, 0, 0, 0},
            {0, R.mipmap.zbdb_68, R.mipmap.zbyb_68, R.mipmap.zbqm_68},
            {0, R.mipmap.jhdb_68, R.mipmap.jhyb_68, R.mipmap.jhqm_68},
            {0, R.mipmap.zfdb_68, R.mipmap.zfyb_68, R.mipmap.zfqm_68}
    };
    private static final int[] OAIMAGES = {0, R.mipmap.oadb, R.mipmap.oayb, R.mipmap.oaqm};
    private static final String[] BUSNAME = {"", "预算执行业务", "OA业务"};
    private static final String[] TYPENAME = {"", "待办提示", "办结提示",};

    private static final String[] BSINAME = {"", "指标", "计划", "支付",};

    public String getTitle() {
        String s = "";
        switch (type) {
            case OA:
            case YSZX:
                // YSZX has id 1 and OA has id 2, matching the BUSNAME slots; oid must be 0 to 2
                // here because TYPENAME has three entries. OA with oid 2 gives OA业务办结提示.
                s = BUSNAME[type.id] + TYPENAME[oid];
                break;
            case YSZX_FIRST:
                s = "预算执行流程更新";
                break;
            case YSZX_FM:
                s = "预算执行资金监控";
                break;
        }
        return s;
    }

    /**
     * bsi 1 gives 指标详情; bsi must be 0 to 3.
     */
    public String getBudgetDetailTitle() {
        return BSINAME[bsi] + "详情";
    }
}
