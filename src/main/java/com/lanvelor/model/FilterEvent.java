package com.lanvelor.model;

/**
 * The filter of the category screen: category, region and year ids (0 = not filtered) and
 * the number of pages already loaded.
 */
public class FilterEvent {
    public int cateid;
    public int regionid;
    public int rdateid;
    public int pageNo;

    /**
     * Whether any of the three filters is set.
     */
    public boolean isFilter() {
        return cateid != 0 || regionid != 0 || rdateid != 0;
    }
}
