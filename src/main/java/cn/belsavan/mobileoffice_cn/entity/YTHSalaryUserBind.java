/*
 * Holds a bound salary identity: identifier, name and card number. Each number has a getter that
 * returns it unchanged and a second one that returns it masked, with no setters for any field.
 */
package cn.belsavan.mobileoffice_cn.entity;

public class YTHSalaryUserBind {
    private String sal_id,sal_name,sal_card;

    public String getSal_id() {
        return sal_id;
    }

    public String getShowSal_id(){
        // Null values and values under 15 characters are returned as-is, without masking.
        if(sal_id==null||sal_id.length()<15){
            return sal_id;
        }
        // Keeps four characters at each end and puts exactly eight asterisks between them. A
        // 20-character value therefore becomes 16 characters.
        return sal_id.substring(0,4)+"********"+sal_id.substring(sal_id.length()-4);

    }

    public String getSal_name() {
        return sal_name;
    }

    public String getSal_card() {
        return sal_card;
    }

    public String getShowSal_card(){
        // Cards under 10 characters are returned unmasked. Longer cards get the same
        // four-plus-eight-plus-four pattern as the identifier.
        if(sal_card==null||sal_card.length()<10){
            return sal_card;
        }
        return sal_card.substring(0,4)+"********"+sal_card.substring(sal_card.length()-4);
    }
}
