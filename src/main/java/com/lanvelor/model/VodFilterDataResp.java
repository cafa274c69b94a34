/*
 * Holds three lists of filter options: category, region and rdate. Each list is returned as held
 * and may be null.
 */
package com.lanvelor.model;

import java.util.List;

public class VodFilterDataResp {
    private List<FilterCategory> category;
    private List<FilterRegion> region;
    private List<FilterRdate> rdate;

    public List<FilterCategory> getCategory() {
        return category;
    }

    public List<FilterRegion> getRegion() {
        return region;
    }

    public List<FilterRdate> getRdate() {
        return rdate;
    }
}
