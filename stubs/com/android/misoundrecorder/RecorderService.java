package com.android.misoundrecorder;

/**
 * Stand-in for the full app's recording service: recording from the microphone is no part of this
 * project. It only reports the path of the current recording, null until one is set.
 */
public class RecorderService {
    private static String currentFilePath;

    public static String getCurrentFilePath() {
        return currentFilePath;
    }

    public static void setCurrentFilePath(String path) {
        currentFilePath = path;
    }
}
