package com.lanvelor.model;

import java.io.Serializable;

/**
 * A source of a channel: the URL it plays ({@code path}) and the name shown for it.
 */
public class ChannelUrlItem implements Serializable {
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
