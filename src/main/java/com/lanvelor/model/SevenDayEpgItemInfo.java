/*
 * Pairs a day, as a java.util.Date, with that day's EpgItem list. Date is mutable and is stored by
 * reference, so changing it afterwards changes this object too.
 */
package com.lanvelor.model;

import java.util.Date;
import java.util.List;

public class SevenDayEpgItemInfo {
    private Date date;
    private List<EpgItem> epgList;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<EpgItem> getEpgList() {
        return epgList;
    }

    public void setEpgList(List<EpgItem> epgList) {
        this.epgList = epgList;
    }
}
