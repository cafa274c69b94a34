package com.lanvelor.model;

import java.util.List;

/**
 * One channel's programmes of one day, as the EPG file {@code <alias>/<yyyyMMdd>.json} holds them.
 */
public class EpgInfo {
    private List<EpgItem> epgList;

    public List<EpgItem> getEpgList() {
        return epgList;
    }
}
