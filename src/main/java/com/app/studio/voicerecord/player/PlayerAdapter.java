/*
 * Lists the audio files found under a directory, plays one of them inside its row with a seek bar
 * and elapsed time, and passes delete, rename and send commands on as local broadcasts. The
 * constructor starts FileScanTask, which walks the folder tree on a background thread and marks
 * the recorder's current file as selected. Back on the UI thread it swaps in the new list and
 * refreshes, then DurationLoadTask fills in durations and refreshes again. getView rebinds each
 * recycled row to its position and highlights the row at selectedPosition. Inline playback uses
 * shared state: the one player, the row views captured by bindViews and the static playing flag.
 * updateProgress keeps the seek bar moving by posting itself to the handler.
 */
package com.app.studio.voicerecord.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.app.studio.voicerecord.FilePlayActivity;
import com.app.studio.voicerecord.R;
import com.app.studio.voicerecord.model.Constants;
import com.app.studio.voicerecord.model.FileItem;
import com.app.studio.voicerecord.model.FileQueue;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PlayerAdapter extends ArrayAdapter<FileItem> {
    /**
     * String literals used as monitors. Holding loadLock only covers starting the task; the scan
     * itself runs later on another thread, after the lock is released.
     */
    private static String loadLock = "lockLoadData";
    private static String notifyLock = "lock";
    /**
     * Rows are recycled, so these hold views, not positions.
     */
    private RelativeLayout selectedRow;
    /**
     * Row view last bound to position 0. Its highlight is cleared whenever some other position
     * becomes selected.
     */
    private RelativeLayout firstRow;
    private Context context;
    private Activity activity;
    private File directory;
    private MediaPlayer player;
    /**
     * Index into items of the highlighted row. It starts at 0, the scan sets it to the current
     * recording's index, and row clicks and long clicks change it.
     */
    private int selectedPosition = 0;
    private TextView timeText;
    private ImageButton playButton;
    private SeekBar progressBar;
    /**
     * getCount and getView read this list, not ArrayAdapter's own storage, because the super
     * constructor gets no data. The scan task replaces it as a whole.
     */
    private List<FileItem> items = new ArrayList<>();
    /**
     * Read once, when the adapter is built; the scan compares it with each file path, ignoring
     * case.
     */
    private String currentPath = RecorderService.getCurrentFilePath();
    private String timeFormat = "%02d:%02d:%02d";
    private int currentPosition = 0;
    private Handler handler = new Handler();
    /**
     * Both are reset once per scan, before the top-level listFiles call.
     */
    boolean foundCurrent = false;
    int fileCount = 0;
    /**
     * Static, so every instance of this adapter shares it. The play button chooses between start
     * and stop from this flag alone.
     */
    private static boolean playing;

    /**
     * The scan runs asynchronously, so getCount is 0 until FileScanTask's onPostExecute assigns
     * items.
     */
    public PlayerAdapter(Activity activity, Context context, File directory, MediaPlayer player) {
        super(activity, R.layout.row_player_layout);
        this.context = context;
        this.activity = activity;
        this.player = player;
        this.directory = directory;
        loadFiles();
    }

    // Collects all files (recursing into subfolders), newest first, and remembers the position of the current recording
    @SuppressLint("NewApi")
    private List<FileItem> listFiles(File directory) {
        List<FileItem> files = new ArrayList<>();
        // listFiles() returns null for a path that is not a readable folder. The length check then
        // throws, and FileScanTask's catch leaves scanned null.
        File[] fileArray = directory.listFiles();
        // Sorts ascending by last-modified time; the loop below walks backwards to get newest
        // first.
        if (fileArray.length > 0) {
            try {
                // On KITKAT and later an anonymous comparator is used. Older builds wrap each file
                // with a timestamp read once, then copy the sorted files back into fileArray.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Arrays.sort(fileArray, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            long modifiedL = lhs.lastModified();
                            long modifiedR = rhs.lastModified();
                            return modifiedL < modifiedR ? -1 : (modifiedL == modifiedR ? 0 : 1);
                        }
                    });
                } else {
                    ModifiedTimeComparable[] timedFiles = new ModifiedTimeComparable[fileArray.length];
                    for (int i = 0; i < fileArray.length; i++) {
                        timedFiles[i] = new ModifiedTimeComparable(fileArray[i]);
                    }
                    Arrays.sort(timedFiles);
                    for (int i = 0; i < fileArray.length; i++) {
                        fileArray[i] = timedFiles[i].file;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For timestamps 100, 300 and 200, the sorted order 100, 200, 300 is added as 300,
            // 200, 100. A subfolder's files are inserted where the folder falls, so ordering is
            // newest first within each folder, not across the whole tree.
            for (int i = fileArray.length - 1; i >= 0; i--) {
                final File file = fileArray[i];
                if (file.isDirectory()) {
                    files.addAll(listFiles(file));
                } else {
                    // Only names with a dot are listed: "memo.amr" is kept and "memo" is skipped.
                    // Folders are always recursed into.
                    if (file.getName().contains(".")) {
                        FileItem item = new FileItem(file, false, "", false);
                        files.add(item);
                        // fileCount equals the index this file will have in the final flat list,
                        // because recursion appends in the same order and shares the counter.
                        // foundCurrent makes the first match win.
                        if (!foundCurrent && currentPath != null && currentPath.equalsIgnoreCase(item.getFile().getPath())) {
                            selectedPosition = fileCount;
                            foundCurrent = true;
                        }
                        fileCount++;
                    }
                }
            }
        }
        return files;
    }

    /**
     * Moves the highlight from the previous row to this one and records the position. Row 0 is
     * also cleared, since getView may have painted it as the initial selection.
     */
    private void selectRow(RelativeLayout row, int position) {
        if (selectedRow != null) {
            selectedRow.setBackgroundResource(R.color.transfer);
        }
        row.setBackgroundResource(R.color.dark_orange);
        selectedRow = row;
        selectedPosition = position;
        if (selectedPosition != 0 && firstRow != null) {
            firstRow.setBackgroundResource(R.color.transfer);
        }
        // Throws if position is out of range. The intent sent is always ACTION_LIST_UPDATED,
        // whatever the arguments.
        broadcastAction(Constants.ACTION_ITEM_SELECTED, items.get(position).isSelected());
    }

    // Sends the list-updated broadcast; the arguments are not used
    public void broadcastAction(String action, boolean add) {
        Intent intent = new Intent(Constants.ACTION_LIST_UPDATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void playFile(FileItem item, ViewHolder holder) {
        String path = item.getFile().getPath();
        Log.d("myPlayMedia getPath", path);
        // The previous player is released before a new one is made, so only one file plays at a
        // time.
        if (player != null) {
            player.release();
            player = null;
        }
        try {
            // Must run before the lines below: it points timeText, progressBar and playButton at
            // this row's views. If it fails, those fields still refer to the previously bound row.
            bindViews(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            player = new MediaPlayer();
            // prepare() is synchronous, so the UI thread waits while the file is opened.
            timeText.setText("00:00");
            player.setDataSource(path);
            player.prepare();
            // The seek bar range is the duration in milliseconds, so the values that
            // updateProgress and seekTo use are milliseconds too.
            progressBar.setMax(player.getDuration());
            player.start();
            updateProgress();
            // On completion the seek bar returns to 0, the player is freed, the flag is cleared
            // and the play icon comes back. The elapsed text keeps its last value.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (player != null) {
                        progressBar.setProgress(0);
                    }
                    player.release();
                    player = null;
                    playing = false;
                    playButton.setBackgroundResource(R.drawable.player_play_state);
                }
            });
            // Reached only if every step above succeeded; the click handler checks it to decide
            // whether to show the stop icon.
            playing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The play icon is reset even when there is no player; playing is cleared only when a player
     * was actually stopped.
     */
    private void stopPlayback() {
        try {
            playButton.setBackgroundResource(R.drawable.player_play_state);
            if (player != null) {
                player.stop();
                player.release();
                player = null;
                playing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops inline playback, then passes the whole list and the tapped index to FilePlayActivity.
     * They travel as a Serializable FileQueue under "bundle_data", inside the "bundle_object"
     * bundle.
     */
    private void openFile(int position) {
        try {
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent queueIntent = new Intent(context, FilePlayActivity.class);
        FileQueue queue = new FileQueue(items, position);
        Bundle queueBundle = new Bundle();
        queueBundle.putSerializable("bundle_data", queue);
        queueIntent.putExtra("bundle_object", queueBundle);
        context.startActivity(queueIntent);
    }

    /**
     * Sends only the command code; the broadcast carries no position or file.
     */
    private void deleteItem() {
        Log.d("Inside playerDel", "OK");
        broadcastSelection(Constants.COMMAND_DELETE);
    }

    /**
     * Orders files by the modification time read when each wrapper is made, oldest first.
     */
    private class ModifiedTimeComparable implements Comparable<ModifiedTimeComparable> {
        public long lastModified;
        public File file;

        public ModifiedTimeComparable(File file) {
            this.file = file;
            lastModified = file.lastModified();
        }

        @Override
        public int compareTo(ModifiedTimeComparable other) {
            long compareFileTime = other.lastModified;
            return lastModified < compareFileTime ? -1 : (lastModified == compareFileTime ? 0 : 1);
        }
    }

    private void editItem() {
        Log.d("Inside playerEdit", "OK");
        broadcastSelection(Constants.COMMAND_RENAME);
    }

    private void sendItem() {
        Log.d("Inside playerSend", "OK");
        broadcastSelection(Constants.COMMAND_SEND);
    }

    /**
     * Each call starts a new scan; its result replaces items when it finishes.
     */
    public void loadFiles() {
        try {
            synchronized (loadLock) {
                Log.d("synchronized", loadLock);
                new FileScanTask(directory).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not redraw anything; the new highlight appears on the next getView pass.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Points the shared playback views at this holder's row. The seek listener added here controls
     * whichever file the shared player holds.
     */
    public void bindViews(final ViewHolder holder) {
        timeText = holder.startTime;
        progressBar = holder.progressBar;
        playButton = holder.playButton;
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks when a drag ends; onStartTrackingTouch seeks to where the touch began.
                // Moving the bar does nothing until the touch is released.
                seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekTo(seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    /**
     * Ignored unless a file is actually playing. position is in milliseconds, matching the seek
     * bar range set in playFile.
     */
    private void seekTo(int position) {
        try {
            if (player != null && player.isPlaying()) {
                player.seekTo(position);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * it.
     */
    public void broadcastSelection(int action) {
        Intent intent = new Intent(Constants.ACTION_MENU_COMMAND);
        intent.putExtra(Constants.EXTRA_MENU_COMMAND, action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @SuppressLint("NewApi")
    private void showActionDialog() {
        // The constructor's context must be an Activity here. A finishing activity gets no dialog.
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        // Titles and icons share indexes with the click cases below: 0 play, 1 delete, 2 rename, 3
        // send.
        final String[] itemTitles = new String[]{
                context.getString(R.string.btn_play),
                context.getString(R.string.btn_delete),
                context.getString(R.string.rename_file_title),
                context.getString(R.string.btn_send)
        };
        final Integer[] icons = new Integer[]{
                R.drawable.player_play,
                R.drawable.delete_icon_white_48,
                R.drawable.new_48_white,
                R.drawable.sharethis_48_white
        };
        ActionListAdapter adapter = new ActionListAdapter(context, itemTitles, icons);
        AlertDialog.Builder builder;
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 11 on, both branches pick the same dark device theme; older builds use the
        // default theme.
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(context.getResources().getString(R.string.menu_choose_action_title)).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Opens the full player at selectedPosition, which the long-click handler set
                    // just before showing the dialog.
                    openFile(getSelectedPosition());
                } else if (item == 1) {
                    broadcastSelection(Constants.COMMAND_DELETE);
                } else if (item == 2) {
                    broadcastSelection(Constants.COMMAND_RENAME);
                } else if (item == 3) {
                    broadcastSelection(Constants.COMMAND_SEND);
                }
            }
        }).show();
        // Redraws the list so the row picked by the long click shows its highlight and option
        // buttons.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * All listeners are set again on every call, because a recycled row still has the listeners
     * from its previous position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final FileItem item = items.get(position);
        final ViewHolder holder;
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(
                    R.layout.row_player_layout, null);
            holder = new ViewHolder();
            holder.playButton = rowView
                    .findViewById(R.id.btn_listview_play);
            holder.row = rowView.findViewById(R.id.row_of_list_file);
            holder.fileName = rowView
                    .findViewById(R.id.tv_file_name);
            holder.time = rowView.findViewById(R.id.tv_time);
            holder.totalTime = rowView.findViewById(R.id.tv_total_time);
            holder.sizeText = rowView.findViewById(R.id.tv_kb);
            holder.progressBar = rowView
                    .findViewById(R.id.progressBar_player_player);
            holder.startTime = rowView
                    .findViewById(R.id.tv_player_start_time_play);
            holder.deleteButton = rowView
                    .findViewById(R.id.btn_player_delete);
            holder.sendButton = rowView
                    .findViewById(R.id.btn_player_send);
            holder.editButton = rowView
                    .findViewById(R.id.btn_player_edit);
            holder.optionLayout = rowView
                    .findViewById(R.id.layout_row_option);
            holder.nameArea = rowView
                    .findViewById(R.id.my_rl2);
            // The holder is also stored under view ids as keyed tags, but only the plain tag is
            // read back below.
            rowView.setTag(holder);
            try {
                rowView.setTag(R.id.btn_listview_play, holder.playButton);
                rowView.setTag(R.id.row_of_list_file, holder.row);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        final RelativeLayout row = holder.row;
        final LinearLayout optionLayout = holder.optionLayout;
        // Tapping the name opens the full player; tapping elsewhere on the row only selects it.
        holder.nameArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(position);
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRow(row, position);
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because playing is static, while any file plays, every row's button stops it
                // instead of starting another file.
                if (!playing) {
                    selectRow(row, position);
                    FileItem clickedItem = items.get(position);
                    if (clickedItem != null) {
                        playFile(clickedItem, holder);
                        if (playing) {
                            holder.playButton.setBackgroundResource(R.drawable.play_stop);
                        }
                    }
                } else {
                    stopPlayback();
                    playing = false;
                    holder.playButton.setBackgroundResource(R.drawable.player_play_state);
                }
                // Redraws so the highlight and option visibility follow the new selection.
                notifyDataSetChanged();
            }
        });
        // Long Click Listener
        holder.nameArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Selects like selectRow but sends no broadcast, then offers the action dialog.
                if (selectedRow != null) {
                    selectedRow.setBackgroundResource(R.color.transfer);
                }
                row.setBackgroundResource(R.color.dark_orange);
                selectedRow = row;
                selectedPosition = position;
                if (selectedPosition != 0 && firstRow != null) {
                    firstRow.setBackgroundResource(R.color.transfer);
                }
                showActionDialog();
                return true;
            }
        });
        // Long Click Listener
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same as the name-area handler, for long presses elsewhere on the row.
                if (selectedRow != null) {
                    selectedRow.setBackgroundResource(R.color.transfer);
                }
                row.setBackgroundResource(R.color.dark_orange);
                selectedRow = row;
                selectedPosition = position;
                if (selectedPosition != 0 && firstRow != null) {
                    firstRow.setBackgroundResource(R.color.transfer);
                }
                showActionDialog();
                return true;
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    deleteItem();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editItem();
            }
        });
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendItem();
            }
        });
        // Tracks the row currently bound to position 0, so later selections can clear its
        // highlight.
        if (position == 0) {
            firstRow = row;
        }
        if (row != null) {
            // Every branch sets the background and option visibility, because a recycled row keeps
            // whatever state its previous position left.
            if (selectedPosition == position) {
                if (firstRow != null) {
                    firstRow.setBackgroundResource(R.color.transfer);
                }
                row.setBackgroundResource(R.color.dark_orange);
                optionLayout.setVisibility(View.VISIBLE);
                selectedRow = row;
            } else {
                row.setBackgroundResource(R.color.transfer);
                optionLayout.setVisibility(View.GONE);
            }
        }
        String name = item.getFile().getName();
        try {
            // Empty until DurationLoadTask has filled in this item.
            String totalTime = items.get(position).getDuration();
            holder.totalTime.setText(totalTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // java.sql.Date.toString() gives only yyyy-mm-dd, so the time of day is not shown.
        final Date d = new Date(item.getFile().lastModified());
        holder.time.setText(d.toString());
        // Rounded up: 1500 bytes and 2048 bytes show 2KB. An empty or missing file shows 1KB.
        long size = 1;
        if (item.getFile().length() > 0) {
            size = (item.getFile().length() + 1023) / 1024;
        }
        String kbLabel = size + "KB";
        holder.sizeText.setText(kbLabel);
        holder.fileName.setText(name);
        // Tags the button with its position.
        holder.playButton.setTag(position);
        return rowView;
    }

    /**
     * Synchronized on the shared notifyLock literal; any exception from the refresh is logged and
     * swallowed.
     */
    @Override
    public void notifyDataSetChanged() {
        try {
            synchronized (notifyLock) {
                super.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Updates the seek bar and elapsed time, then schedules itself again in one second while playing
    public void updateProgress() {
        String elapsedText = "";
        try {
            // Removes any pending update first, so calls from playFile and from the runnable leave
            // at most one queued.
            handler.removeCallbacks(progressUpdater);
            if (player != null && player.isPlaying()) {
                progressBar.setProgress(player.getCurrentPosition());
                currentPosition = player.getCurrentPosition();
                long seconds = currentPosition / 1000;
                // For example, 3725000 ms is 3725 s and shows "01:02:05", while 125000 ms shows
                // "02:05".
                if (seconds >= (60 * 60)) {
                    long hours = seconds / (60 * 60);
                    elapsedText = String.format(Locale.US, timeFormat, hours, (seconds / 60) % 60, seconds % 60);
                } else {
                    elapsedText = String.format(Locale.US, "%02d:%02d", (seconds / 60) % 60, seconds % 60);
                }
                timeText.setText(elapsedText);
                // Nothing is rescheduled once the player is null or paused, so the loop ends by
                // itself.
                handler.postDelayed(progressUpdater, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to handler by updateProgress; each run updates the display once and may schedule the
     * next run.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Does nothing when no player exists, so the play icon is left as it is.
     */
    public void stopPlaybackIfActive() {
        if (player != null) {
            stopPlayback();
        }
    }

    /**
     * Returns the live list that the adapter draws from, not a copy.
     */
    public List<FileItem> getItems() {
        return items;
    }

    /**
     * Builds the list on a background thread. On the UI thread it then assigns items, broadcasts,
     * refreshes and starts loading durations.
     */
    class FileScanTask extends AsyncTask<Object, Object, String> {
        File directory;
        List<FileItem> scanned;

        public FileScanTask(File directory) {
            this.directory = directory;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // The counters are reset here, on the background thread, just before the top-level
                // call.
                foundCurrent = false;
                fileCount = 0;
                // If the scan throws, scanned stays null.
                scanned = listFiles(directory);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A failed scan keeps the previous list, but the broadcast, refresh and duration
                // load still run.
                if (scanned != null) {
                    items = scanned;
                }
                broadcastAction(Constants.ACTION_LOAD_FINISHED, false);
                notifyDataSetChanged();
                // Durations are written into the same FileItem objects that the list shows.
                new DurationLoadTask(items).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One retriever is reused for every file. A file that fails, for example with no duration
     * metadata, keeps its previous duration, and the loop goes on with the next.
     */
    class DurationLoadTask extends AsyncTask<Object, Object, String> {
        List<FileItem> files;

        public DurationLoadTask(List<FileItem> files) {
            this.files = files;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                for (int i = 0; i < files.size(); i++) {
                    long millis;
                    try {
                        retriever.setDataSource(context, Uri.fromFile(files.get(i)
                                .getFile()));
                        // Truncated to whole seconds: 59999 ms gives 59 s and shows "00:59".
                        millis = Long.parseLong(retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    String displayValue = "";
                    long seconds = millis / 1000;
                    if (seconds >= (60 * 60)) {
                        long hours = seconds / (60 * 60);
                        displayValue = String
                                .format(Locale.US, "%02d:%02d:%02d", hours,
                                        (seconds / 60) % 60, seconds % 60);
                    } else {
                        displayValue = String
                                .format(Locale.US, "%02d:%02d",
                                        (seconds / 60) % 60, seconds % 60);
                    }
                    files.get(i).setDuration(displayValue);
                }
                // Released once, after every file is done.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                // A single refresh shows all the durations found.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one row's views. It is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        public RelativeLayout row;
        public ImageButton playButton;
        public TextView fileName;
        public TextView time;
        public TextView totalTime;
        public TextView sizeText;
        public SeekBar progressBar;
        public TextView startTime;
        public ImageButton deleteButton;
        public ImageButton editButton;
        public ImageButton sendButton;
        public LinearLayout optionLayout;
        public RelativeLayout nameArea;
    }

}
