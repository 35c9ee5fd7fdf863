/*
 * Holds one salary record as a flat set of private String fields, with no constructor, setters or
 * typed getters. In the code shown, the only way to read a value is getByAttributeName, which
 * finds a field by its exact Java name through reflection and returns its current content. Callers
 * therefore address every column by a string such as "basic_wage". Renaming or removing a field
 * breaks those callers without any compile error, and adding a field makes it readable with no
 * further code. No value is parsed or checked here, so every amount and date stays as raw text.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.lang.reflect.Field;

/**
 * Field names matter at run time, not only in source, because getByAttributeName matches them
 * character for character and case-sensitively. A caller asking for "Basic_wage" or "basic wage"
 * gets null, just as it would for a field that does not exist.
 */
public class YTHSalDetail {
    /**
     * Every field is a String, including those that look like amounts, dates or counts. Any
     * arithmetic, comparison or date handling must convert the text itself and must cope with
     * null, which is what an unset field holds, and with empty text.
     */
    private String admdivcode;
    private String agency_code;
    private String agency_id;
    private String agency_name;
    private String bank_id;
    private String basic_performance_wage;
    private String basic_wage;
    private String bdep_code;
    private String bdep_id;
    private String bdep_name;
    private String bf_gzyfe;
    private String bf_jbgz;
    private String bf_jt;
    private String bf_ltx;
    private String bf_lx;
    private String bf_sfgz;
    private String bf_tx;
    private String bill_id;
    private String bkxj;
    private String by_fycxxm;
    private String city_civiliz_money;
    private String civiliz_money;
    private String create_datetime;
    private String create_user;
    private String create_user_name;
    private String discipline_inspecte_owance;
    private String disposable_bonus;
    private String dwdkxj;
    private String estate_subsid;
    private String gzce;
    private String heating_subsid;
    private String heatstroke_prevention_fee;
    /**
     * The fields hold1 through hold200 form a numbered run of 200, declared in text order (hold1,
     * hold10, hold100, hold101, ...) rather than numeric order. Declaration order has no effect on
     * lookup. getByAttributeName("hold" + n) finds a field for every n from 1 to 200, while n = 0
     * or n = 201 matches nothing and yields null after a printed stack trace.
     */
    private String hold1;
    private String hold10;
    private String hold100;
    private String hold101;
    private String hold102;
    private String hold103;
    private String hold104;
    private String hold105;
    private String hold106;
    private String hold107;
    private String hold108;
    private String hold109;
    private String hold11;
    private String hold110;
    private String hold111;
    private String hold112;
    private String hold113;
    private String hold114;
    private String hold115;
    private String hold116;
    private String hold117;
    private String hold118;
    private String hold119;
    private String hold12;
    private String hold120;
    private String hold121;
    private String hold122;
    private String hold123;
    private String hold124;
    private String hold125;
    private String hold126;
    private String hold127;
    private String hold128;
    private String hold129;
    private String hold13;
    private String hold130;
    private String hold131;
    private String hold132;
    private String hold133;
    private String hold134;
    private String hold135;
    private String hold136;
    private String hold137;
    private String hold138;
    private String hold139;
    private String hold14;
    private String hold140;
    private String hold141;
    private String hold142;
    private String hold143;
    private String hold144;
    private String hold145;
    private String hold146;
    private String hold147;
    private String hold148;
    private String hold149;
    private String hold15;
    private String hold150;
    private String hold151;
    private String hold152;
    private String hold153;
    private String hold154;
    private String hold155;
    private String hold156;
    private String hold157;
    private String hold158;
    private String hold159;
    private String hold16;
    private String hold160;
    private String hold161;
    private String hold162;
    private String hold163;
    private String hold164;
    private String hold165;
    private String hold166;
    private String hold167;
    private String hold168;
    private String hold169;
    private String hold17;
    private String hold170;
    private String hold171;
    private String hold172;
    private String hold173;
    private String hold174;
    private String hold175;
    private String hold176;
    private String hold177;
    private String hold178;
    private String hold179;
    private String hold18;
    private String hold180;
    private String hold181;
    private String hold182;
    private String hold183;
    private String hold184;
    private String hold185;
    private String hold186;
    private String hold187;
    private String hold188;
    private String hold189;
    private String hold19;
    private String hold190;
    private String hold191;
    private String hold192;
    private String hold193;
    private String hold194;
    private String hold195;
    private String hold196;
    private String hold197;
    private String hold198;
    private String hold199;
    private String hold2;
    private String hold20;
    private String hold200;
    private String hold21;
    private String hold22;
    private String hold23;
    private String hold24;
    private String hold25;
    private String hold26;
    private String hold27;
    private String hold28;
    private String hold29;
    private String hold3;
    private String hold30;
    private String hold31;
    private String hold32;
    private String hold33;
    private String hold34;
    private String hold35;
    private String hold36;
    private String hold37;
    private String hold38;
    private String hold39;
    private String hold4;
    private String hold40;
    private String hold41;
    private String hold42;
    private String hold43;
    private String hold44;
    private String hold45;
    private String hold46;
    private String hold47;
    private String hold48;
    private String hold49;
    private String hold5;
    private String hold50;
    private String hold51;
    private String hold52;
    private String hold53;
    private String hold54;
    private String hold55;
    private String hold56;
    private String hold57;
    private String hold58;
    private String hold59;
    private String hold6;
    private String hold60;
    private String hold61;
    private String hold62;
    private String hold63;
    private String hold64;
    private String hold65;
    private String hold66;
    private String hold67;
    private String hold68;
    private String hold69;
    private String hold7;
    private String hold70;
    private String hold71;
    private String hold72;
    private String hold73;
    private String hold74;
    private String hold75;
    private String hold76;
    private String hold77;
    private String hold78;
    private String hold79;
    private String hold8;
    private String hold80;
    private String hold81;
    private String hold82;
    private String hold83;
    private String hold84;
    private String hold85;
    private String hold86;
    private String hold87;
    private String hold88;
    private String hold89;
    private String hold9;
    private String hold90;
    private String hold91;
    private String hold92;
    private String hold93;
    private String hold94;
    private String hold95;
    private String hold96;
    private String hold97;
    private String hold98;
    private String hold99;
    private String hygi_fee;
    private String ic_id;
    private String id;
    private String insur_endo;
    private String insur_endo_dw;
    private String insur_medi;
    private String insur_medi_dw;
    private String is_back;
    private String keep_price_owance;
    private String kfxj;
    private String ksds;
    private String last_op_datetime;
    private String last_op_user;
    private String last_op_user_name;
    private String last_ver;
    private String leave_fee;
    private String life_insurance;
    private String live_owance;
    private String merit_wage;
    private String month;
    private String month_str;
    private String name;
    private String name_firstletter;
    private String nurse_fee;
    private String occupation_annuity;
    private String occupation_annuity_dw;
    private String offic_busi_traffic_subsidy;
    private String only_child_fee;
    /**
     * other_deductio1 to other_deductio10 are another numbered run, also declared in text order.
     * Only suffixes 1 through 10 exist, so a name built with suffix 11 finds no field. Names must
     * be passed exactly as spelled here.
     */
    private String other_deductio1;
    private String other_deductio10;
    private String other_deductio2;
    private String other_deductio3;
    private String other_deductio4;
    private String other_deductio5;
    private String other_deductio6;
    private String other_deductio7;
    private String other_deductio8;
    private String other_deductio9;
    /**
     * other_wage1 to other_wage10 follow the same pattern: ten fields, suffixes 1 to 10, declared
     * in text order. A lookup with suffix 0 or 11 returns null.
     */
    private String other_wage1;
    private String other_wage10;
    private String other_wage2;
    private String other_wage3;
    private String other_wage4;
    private String other_wage5;
    private String other_wage6;
    private String other_wage7;
    private String other_wage8;
    private String other_wage9;
    private String overtime_fee;
    private String pay_grade_wage;
    private String per_id;
    private String police_rank_owance;
    private String pos_sort;
    private String position_wage;
    private String post_owance;
    private String post_wage;
    private String price_subsid;
    private String provin_money;
    private String rank_wage;
    private String remark;
    private String reser_house;
    private String reser_house_dw;
    private String retire_fee;
    private String reward_merits_wage;
    private String sal_account;
    private String salbatch_code;
    private String salbatch_id;
    private String salbatch_name;
    private String saltype_code;
    private String saltype_id;
    private String saltype_name;
    /**
     * sf1 to sf40 are the largest numbered run after the hold fields: 40 fields declared in text
     * order. A loop over "sf" + n must stay within 1 to 40 to hit real fields. Anything outside
     * that range lands in the catch branch of getByAttributeName and produces null plus a stack
     * trace.
     */
    private String sf1;
    private String sf10;
    private String sf11;
    private String sf12;
    private String sf13;
    private String sf14;
    private String sf15;
    private String sf16;
    private String sf17;
    private String sf18;
    private String sf19;
    private String sf2;
    private String sf20;
    private String sf21;
    private String sf22;
    private String sf23;
    private String sf24;
    private String sf25;
    private String sf26;
    private String sf27;
    private String sf28;
    private String sf29;
    private String sf3;
    private String sf30;
    private String sf31;
    private String sf32;
    private String sf33;
    private String sf34;
    private String sf35;
    private String sf36;
    private String sf37;
    private String sf38;
    private String sf39;
    private String sf4;
    private String sf40;
    private String sf5;
    private String sf6;
    private String sf7;
    private String sf8;
    private String sf9;
    /**
     * sfgz is a separate field and is not part of the sf numbered run. A name-building loop over
     * "sf" + n never reaches it, so it must be requested by its own full name.
     */
    private String sfgz;
    private String special_post_owance;
    private String special_subsidy;
    private String status;
    private String supmoney_house;
    private String supmoney_insur_endo;
    private String supmoney_insur_medi;
    private String support_subsid;
    private String sy_fycxxm;
    private String teach_nurse_age_owance;
    private String teach_nurse_raise_wage;
    private String technical_grade_wage;
    private String times;
    private String title_wage;
    private String to_id;
    private String top_org_id;
    private String totalchildren_edu;
    private String totalcontinue_edu;
    private String totalhouse_loan;
    private String totalhouse_rent;
    private String totalserious_illness;
    private String totalsupport_elderly;
    private String traffic_fee;
    private String trainee_wage;
    private String unemploy_insur;
    private String union_fee;
    private String water_electric_fee;
    private String work_owance;
    private String work_year_wage;
    private String year;
    private String yfgz;

    /**
     * The lookup uses getDeclaredField, which sees only fields declared directly on the runtime
     * class returned by getClass(). On an instance of a subclass, the fields declared here would
     * not be found. Every failure, whether an unknown name, a null name (getDeclaredField then
     * throws NullPointerException) or an access error, is caught and turned into null. So a null
     * result cannot tell an unknown name apart from a field that simply holds null.
     */
    public Object getByAttributeName(String attributeName) {  //根据属性名获取属性值
        try {
            // getDeclaredField throws NoSuchFieldException when no field has this exact name. That
            // exception falls to the catch block below instead of reaching the caller.
            Field field = this.getClass().getDeclaredField(attributeName);  //根据属性名来获取Field对象
            // The fields are private. Without this call, field.get would throw
            // IllegalAccessException, which the catch would swallow, and every lookup would return
            // null.
            field.setAccessible(true);
            // For the fields declared in this class the result is always a String or null. Callers
            // can cast it to String or test it with instanceof before using it as text.
            return field.get(this);//传递对应对象;用于获取数据
        } catch (Exception e) {
            // Failures are only printed, never rethrown. A batch of lookups with a misspelled name
            // keeps running, and the problem shows up only as null values and log output.
            e.printStackTrace();
        }
        // Reached only after an exception, because a successful lookup returns from inside the try
        // block.
        return null;
    }

}
