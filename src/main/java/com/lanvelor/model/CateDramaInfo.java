/*
 * Wraps the category drama list as a list of VodCateInfo.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * Read-only holder whose only field is all_drama_list.
 */
public class CateDramaInfo {
    private List<VodCateInfo> all_drama_list;

    public List<VodCateInfo> getAll_drama_list() {
        return all_drama_list;
    }
}
