/*
 * Flat record of a name and a long list of int amount fields, including the numbered slots hold001
 * to hold064. Callers read any field by its name through getByAttributeName instead of through
 * per-field getters, so a column code taken from elsewhere can select the value directly.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.lang.reflect.Field;

public class WWSalDetail {
    private String name;
    private int salarygr_money;
    private int gqjt;
    private int tgjt;
    private int gzxjt;
    private int jbthj;
    private int dwdkxj;
    private int kfgz;
    private int bfgztax;
    private int lxbt;
    private int blfb;
    private int jsdjgz;
    private int bfgz;
    private int yfx;
    private int jbgzhj;
    private int ggbl;
    private int hlf;
    private int jcgz;
    private int sfgz;
    private int ynssde;
    private int jbtxf;
    private int ksds;
    private int bfgzyfe;
    private int possalgr_money;
    private int ptpossalgr_money;
    private int jswmj;
    private int kyiliaobx;
    private int kyanglaobx;
    private int qt;
    private int syqxtslgz;
    private int kfxj;
    private int jblxf;
    private int txbt;
    private int sjjswmj;
    private int shxbt;
    private int hold001;
    private int hold002;
    private int hold003;
    private int hold004;
    private int hold005;
    private int hold006;
    private int hold007;
    private int hold008;
    private int hold009;
    private int hold010;
    private int hold011;
    private int hold012;
    private int hold013;
    private int hold014;
    private int hold015;
    private int hold016;
    private int hold017;
    private int hold018;
    private int hold019;
    private int hold020;
    private int hold021;
    private int hold022;
    private int hold023;
    private int hold024;
    private int hold025;
    private int hold026;
    private int hold027;
    private int hold028;
    private int hold029;
    private int hold030;
    private int hold031;
    private int hold032;
    private int hold033;
    private int hold034;
    private int hold035;
    private int hold036;
    private int hold037;
    private int hold038;
    private int hold039;
    private int hold040;
    private int hold041;
    private int hold042;
    private int hold043;
    private int hold044;
    private int hold045;
    private int hold046;
    private int hold047;
    private int hold048;
    private int hold049;
    private int hold050;
    private int hold051;
    private int hold052;
    private int hold053;
    private int hold054;
    private int hold055;
    private int hold056;
    private int hold057;
    private int hold058;
    private int hold059;
    private int hold060;
    private int hold061;
    private int hold062;
    private int hold063;
    private int hold064;
    private int kzfgjj;
    private int zwjsdjgz;
    private int jxbt;
    private int qtbt;
    private int lczjtxf;
    private int lczjltf;

    /**
     * Returns the field's value boxed, an Integer for the amount fields and a String for name, or
     * null when no such field exists or the read fails; the exception is printed, not thrown.
     */
    public Object getByAttributeName(String attributeName) {
        try {
            // 根据属性名称获取对应的Field对象
            String attrName = attributeName.toLowerCase();
            // getDeclaredField sees only fields declared on this class, not inherited ones, and
            // needs the exact lowercase name.
            Field field = this.getClass().getDeclaredField(attrName);
            // 设置Field对象为可访问状态
            field.setAccessible(true);
            // 使用Field对象获取属性值
            return field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must handle null, which stands both for an unknown name and for a failed
            // read.
            return null;
        }
    }
}
