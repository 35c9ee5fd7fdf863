/*
 * Holds a salary user's identifiers and agency name, offering raw getters alongside masked
 * versions for display. Only the agency name has a setter, so the other fields can be filled only
 * by reflection.
 */
package cn.belsavan.mobileoffice_cn.entity;

public class YTHSalaryUser {

    private String sal_ic_id,sal_per_id,sal_card;

    private String sal_agency_name;

    public String getSal_ic_id() {
        return sal_ic_id;
    }

    public String getShowSal_id(){
        // Null values and values shorter than 15 characters are returned unchanged, so short
        // identifiers are shown in full.
        if(sal_ic_id==null||sal_ic_id.length()<15){
            return sal_ic_id;
        }
        // For an 18-character value, the first four characters, eight asterisks and the last four
        // are kept. The output is always 16 characters long, whatever the input length.
        return sal_ic_id.substring(0,4)+"********"+sal_ic_id.substring(sal_ic_id.length()-4);

    }

    public String getSal_per_id() {
        return sal_per_id;
    }

    public String getSal_card() {
        return sal_card;
    }

    public String getShowSal_card(){
        // The card threshold is 10, lower than the identifier's 15. A 10-character card yields 4 +
        // 8 + 4 = 16 characters, hiding only its fifth and sixth characters.
        if(sal_card==null||sal_card.length()<10){
            return sal_card;
        }
        return sal_card.substring(0,4)+"********"+sal_card.substring(sal_card.length()-4);
    }

    public String getSal_agency_name() {
        return sal_agency_name;
    }

    public void setSal_agency_name(String sal_agency_name) {
        this.sal_agency_name = sal_agency_name;
    }
}
