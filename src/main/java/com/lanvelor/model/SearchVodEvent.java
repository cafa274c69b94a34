/*
 * Carries the search keyword in a public field that can be read or replaced directly.
 */
package com.lanvelor.model;

public class SearchVodEvent {
    public String keyWord;

    public SearchVodEvent(String keyWord) {
        this.keyWord = keyWord;
    }
}
