package com.app.studio.voicerecord.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The recordings handed to the player screen and the position to start at.
 */
public class FileQueue implements Serializable {
    private ArrayList<FileItem> items;
    private int position;

    public FileQueue(List<FileItem> items, int position) {
        this.items = new ArrayList<>(items);
        this.position = position;
    }

    public List<FileItem> getItems() {
        return items;
    }

    public int getPosition() {
        return position;
    }
}
