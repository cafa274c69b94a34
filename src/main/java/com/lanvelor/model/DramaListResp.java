/*
 * Wraps the drama-list payload as a plain list of DramaInfo.
 */
package com.lanvelor.model;

import java.util.List;

public class DramaListResp {
    private List<DramaInfo> drama_list;

    public List<DramaInfo> getDrama_list() {
        return drama_list;
    }
}
