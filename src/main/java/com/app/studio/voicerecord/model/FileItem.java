package com.app.studio.voicerecord.model;

import java.io.File;
import java.io.Serializable;

/**
 * One recording of the list: its file, whether it is selected and its duration as shown.
 */
public class FileItem implements Serializable {
    private File file;
    private boolean selected;
    private String duration;

    // playing is not kept: the play state lives in PlayerAdapter
    public FileItem(File file, boolean selected, String duration, boolean playing) {
        this.file = file;
        this.selected = selected;
        this.duration = duration;
    }

    public File getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
