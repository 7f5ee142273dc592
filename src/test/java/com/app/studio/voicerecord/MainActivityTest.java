/*
 * Drives MainActivity and FilePlayActivity end to end under Robolectric, using real files in the
 * app's external folder. recording writes a file and registers its duration with both
 * ShadowMediaPlayer and ShadowMediaMetadataRetriever. start runs AsyncTask work inline and idles
 * the main looper, so the list is loaded before any assertion. The other helpers read and click
 * rows by position, drive the long-press and rename dialogs, and follow started intents into the
 * player screen or share chooser. The create listener keeps the player field pointing at the
 * newest MediaPlayer, which tests use to check playback state.
 */
package com.app.studio.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.app.studio.voicerecord.player.PlayerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File folder = app.getExternalFilesDir(null);
    /**
     * Read once, so file times and the expected date come from the same instant.
     */
    private final long now = System.currentTimeMillis();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Always the most recently created MediaPlayer, whether it came from the list or the player
     * screen.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        // The path is static, so it is cleared here to keep one test's preselection out of the
        // next.
        RecorderService.setCurrentFilePath(null);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    // PlayerAdapter's play state and LocalBroadcastManager's receivers are static: stop and unregister
    @After
    public void tearDown() {
        ((PlayerAdapter) activity.getListAdapter()).stopPlaybackIfActive();
        // Destroying runs onDestroy, which unregisters the activity's receiver.
        controller.destroy();
    }

    /**
     * The MediaPlayer shadow looks media up by path and the retriever looks it up by content Uri,
     * so the duration is registered under both forms.
     */
    private File recording(String name, int bytes, int minutesOld, int millis) throws Exception {
        File file = new File(folder, name);
        // Needed for names such as "sub/a.m4a".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        // minutesOld is measured back from now. The L literal keeps the product long.
        file.setLastModified(now - minutesOld * 60000L);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    // new.m4a, sub/a.m4a, sub/b.m4a, old.m4a newest first; noext is newest but has no dot
    private void fourRecordings() throws Exception {
        // 3000 bytes is shown as "3KB", and 125400 ms is 2 min 5.4 s, shown as "02:05".
        recording("new.m4a", 3000, 1, 125400);
        // Two hours, long enough for the seek test to cross one hour.
        recording("sub/a.m4a", 10, 3, 7200000);
        recording("sub/b.m4a", 10, 5, 2000);
        // Set after its files are written, since adding a file resets the folder's own time. At 2
        // minutes, the folder sits between new.m4a and old.m4a.
        new File(folder, "sub").setLastModified(now - 2 * 60000L);
        recording("old.m4a", 10, 10, 2000);
        // noext is the newest file, yet names() expects only four rows, so it is not listed.
        recording("noext", 10, 0, 2000);
    }

    private void start() {
        // The loading task's background work runs on the calling thread, and idle() then delivers
        // its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Child index equals adapter position only while every row fits on screen unscrolled.
        return activity.getListView().getChildAt(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
        idle();
    }

    private boolean highlighted(int position) {
        View row = row(position).findViewById(R.id.row_of_list_file);
        boolean orange = ((ColorDrawable) row.getBackground()).getColor() == 0xFFFF8C00;
        boolean open = row.findViewById(R.id.layout_row_option).getVisibility() == View.VISIBLE;
        // The colour and the option bar must change together, so a row with only one of them
        // updated fails here.
        assertEquals(orange, open);
        return orange;
    }

    private void longPressAndChoose(int position, int item) {
        // The dialog items are Play, Delete, Rename and Send, at indexes 0 to 3.
        row(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private EditText renameDialogInput() {
        // The dialog's custom view is the EditText built by renameFile.
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private void confirmRename(String name) {
        renameDialogInput().setText(name);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            names.add(text(i, R.id.tv_file_name));
        }
        return names;
    }

    private ActivityController<FilePlayActivity> playerScreen() {
        // Each call consumes one started intent, so successive calls see successive launches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePlayActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from that same intent, so the FileQueue extra carries over.
        return Robolectric.buildActivity(FilePlayActivity.class, intent).setup();
    }

    private String playingName(ActivityController<FilePlayActivity> screen) {
        return ((TextView) screen.get().findViewById(R.id.tv_play_file_name)).getText().toString();
    }

    private void assertSharing(String name) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(new File(folder, name)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void listsRecordingsNewestFirstWithNameDateSizeAndDuration() throws Exception {
        fourRecordings();
        start();
        // Sorted newest first by modification time across the subfolder. noext is absent.
        assertEquals(Arrays.asList("new.m4a", "a.m4a", "b.m4a", "old.m4a"), names());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 60000L)), text(0, R.id.tv_time));
        assertEquals("3KB", text(0, R.id.tv_kb));
        assertEquals("02:05", text(0, R.id.tv_total_time));
    }

    @Test
    public void preselectsTheCurrentRecordingAfterASubfolder() throws Exception {
        fourRecordings();
        // old.m4a is at row 3, after the subfolder's files. The highlight follows this path and
        // leaves the default first row.
        RecorderService.setCurrentFilePath(new File(folder, "old.m4a").getPath());
        start();
        assertTrue(highlighted(3));
        assertFalse(highlighted(0));
    }

    @Test
    public void tapMovesTheHighlightAndOpensTheOptionBar() throws Exception {
        fourRecordings();
        start();
        // With no current path, the first row starts highlighted.
        assertTrue(highlighted(0));
        click(2, R.id.row_of_list_file);
        assertTrue(highlighted(2));
        assertFalse(highlighted(0));
    }

    @Test
    public void playButtonPlaysInlineSeeksResetsAtTheEndAndStops() throws Exception {
        fourRecordings();
        start();
        // Row 1 is a.m4a, the two-hour recording.
        click(1, R.id.btn_listview_play);
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertTrue(highlighted(1));
        SeekBar bar = row(1).findViewById(R.id.progressBar_player_player);
        assertEquals(7200000, bar.getMax());
        // Seeking to 3599500 ms and then running one second of progress updates gives 3600500 ms.
        // That shows as "01:00:00" and passes 3600000.
        bar.setProgress(3599500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:00:00", text(1, R.id.tv_player_start_time_play));
        assertTrue(bar.getProgress() > 3600000);
        // Kept because the next play click replaces the player field.
        MediaPlayer first = player;
        click(1, R.id.btn_listview_play);
        // The second click stops playback and releases that player.
        assertEquals(State.END, shadowOf(first).getState());
        click(1, R.id.btn_listview_play);
        // Running 7201 s passes the 7200000 ms end. Completion releases the player, resets the bar
        // to 0 and leaves no update scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7201));
        assertEquals(State.END, shadowOf(player).getState());
        assertEquals(0, bar.getProgress());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void nameAreaAndDialogPlayOpenThePlayerScreenWhichPlaysOnThroughTheList() throws Exception {
        fourRecordings();
        start();
        // The name area opens the player screen at row 1.
        click(1, R.id.my_rl2);
        ActivityController<FilePlayActivity> screen = playerScreen();
        assertEquals("a.m4a", playingName(screen));
        assertEquals(State.STARTED, shadowOf(player).getState());
        // After a.m4a's 7200000 ms, the completion listener moves on to b.m4a.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7201000));
        assertEquals("b.m4a", playingName(screen));
        assertEquals(State.STARTED, shadowOf(player).getState());
        screen.destroy();
        assertEquals(State.END, shadowOf(player).getState());
        // Play in the long-press dialog opens the same screen, here starting at old.m4a.
        longPressAndChoose(3, 0);
        assertEquals("old.m4a", playingName(playerScreen()));
    }

    @Test
    public void longPressOpensTheActionDialogWithTitlesAndIcons() throws Exception {
        fourRecordings();
        start();
        row(2).performLongClick();
        idle();
        // A long press also selects the row.
        assertTrue(highlighted(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose action", shadowOf(dialog).getTitle());
        String[] titles = {"Play", "Delete", "Rename", "Send"};
        int[] icons = {R.drawable.player_play, R.drawable.delete_icon_white_48, R.drawable.new_48_white,
                R.drawable.sharethis_48_white};
        for (int i = 0; i < 4; i++) {
            TextView item = (TextView) dialog.getListView().getAdapter().getView(i, null, dialog.getListView());
            assertEquals(titles[i], item.getText().toString());
            // The icon is checked as the left compound drawable, index 0.
            assertEquals(icons[i], shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }

    @Test
    public void deleteFromTheDialogAndTheOptionBarRemovesTheFileAndReloads() throws Exception {
        fourRecordings();
        start();
        longPressAndChoose(1, 1);
        assertFalse(new File(folder, "sub/a.m4a").exists());
        // Deleting inside sub/ sets that folder's time to now, so its remaining file b.m4a moves
        // ahead of new.m4a.
        assertEquals(Arrays.asList("b.m4a", "new.m4a", "old.m4a"), names());
        // Row 2 is now old.m4a. Selecting it opens the option bar used next.
        click(2, R.id.row_of_list_file);
        click(2, R.id.btn_player_delete);
        assertFalse(new File(folder, "old.m4a").exists());
        assertEquals(Arrays.asList("b.m4a", "new.m4a"), names());
        recording("newer.m4a", 10, 0, 1000);
        PlayerAdapter adapter = (PlayerAdapter) activity.getListAdapter();
        adapter.loadFiles();
        // The list view's count must match the adapter's right after loadFiles, before the looper
        // runs.
        assertEquals(activity.getListView().getCount(), adapter.getCount());
        idle();
        assertTrue(names().contains("newer.m4a"));
    }

    @Test
    public void renameFromTheDialogAndTheOptionBarKeepsFolderAndExtension() throws Exception {
        fourRecordings();
        start();
        longPressAndChoose(3, 2);
        // Prefilled without the ".m4a" extension.
        assertEquals("old", renameDialogInput().getText().toString());
        confirmRename("renamed");
        assertTrue(names().contains("renamed.m4a"));
        click(1, R.id.row_of_list_file);
        // Row 1 is still a.m4a, since renaming a top-level file does not touch sub/.
        click(1, R.id.btn_player_edit);
        confirmRename("c");
        assertTrue(new File(folder, "sub/c.m4a").exists());
        // The rename touched sub/, so its files c.m4a and b.m4a now lead.
        assertEquals(Arrays.asList("c.m4a", "b.m4a", "new.m4a", "renamed.m4a"), names());
    }

    @Test
    public void emptyRenameChangesNothing() throws Exception {
        fourRecordings();
        start();
        // Row 0 is highlighted by default, so its option bar acts on new.m4a without a tap.
        click(0, R.id.btn_player_edit);
        confirmRename("");
        assertEquals(Arrays.asList("new.m4a", "a.m4a", "b.m4a", "old.m4a"), names());
    }

    @Test
    public void sendFromTheDialogAndTheOptionBarOpensAShareChooser() throws Exception {
        fourRecordings();
        start();
        longPressAndChoose(0, 3);
        assertSharing("new.m4a");
        click(2, R.id.row_of_list_file);
        click(2, R.id.btn_player_send);
        // The shared Uri keeps the sub/ folder.
        assertSharing("sub/b.m4a");
    }

    @Test
    public void leavingTheListStopsInlinePlayback() throws Exception {
        fourRecordings();
        start();
        click(0, R.id.btn_listview_play);
        // Pausing runs onPause, which releases the inline player.
        controller.pause();
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void sizesRoundUpAndDurationsShowHoursFromOneHourPastUnreadableFiles() throws Exception {
        recording("hour.m4a", 2048, 1, 3600000);
        File broken = recording("broken.m4a", 1500, 2, 1000);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, Uri.fromFile(broken)),
                new IllegalArgumentException());
        recording("empty.m4a", 0, 3, 125400);
        start();
        // 2048 bytes is shown as "2KB". 3600000 ms is shown as "01:00:00", since hours appear from
        // one hour up.
        assertEquals("2KB 01:00:00", text(0, R.id.tv_kb) + " " + text(0, R.id.tv_total_time));
        // 1500 bytes rounds up to "2KB". The retriever exception leaves the duration blank.
        assertEquals("2KB ", text(1, R.id.tv_kb) + " " + text(1, R.id.tv_total_time));
        // A zero-byte file is still shown as "1KB", with its registered 125400 ms as "02:05".
        assertEquals("1KB 02:05", text(2, R.id.tv_kb) + " " + text(2, R.id.tv_total_time));
    }
}
