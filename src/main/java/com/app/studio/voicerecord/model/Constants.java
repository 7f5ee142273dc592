package com.app.studio.voicerecord.model;

/**
 * Broadcast actions, extras and menu commands shared by the list adapter and its screen.
 */
public class Constants {
    public static final String ACTION_ITEM_SELECTED = "com.app.studio.voicerecord.ITEM_SELECTED";
    public static final String ACTION_LIST_UPDATED = "com.app.studio.voicerecord.LIST_UPDATED";
    public static final String ACTION_LOAD_FINISHED = "com.app.studio.voicerecord.LOAD_FINISHED";
    public static final String ACTION_MENU_COMMAND = "com.app.studio.voicerecord.MENU_COMMAND";
    public static final String EXTRA_MENU_COMMAND = "menu_command";
    public static final int COMMAND_DELETE = 1;
    public static final int COMMAND_RENAME = 2;
    public static final int COMMAND_SEND = 3;
}
