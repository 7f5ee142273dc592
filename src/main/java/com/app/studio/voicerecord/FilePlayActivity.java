/*
 * Plays recordings one after another, starting from a chosen index. onCreate reads a FileQueue
 * from the intent and calls playFile. playFile shows the file name, releases any earlier
 * MediaPlayer and starts a new one. Its completion listener calls playFile with the next index
 * until the list runs out. The position field links each call to the listener that follows it, and
 * onDestroy releases whichever player is current.
 */
package com.app.studio.voicerecord;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import com.app.studio.voicerecord.model.FileItem;
import com.app.studio.voicerecord.model.FileQueue;

import java.io.File;
import java.util.List;

/**
 * The player screen: plays the queue's recording at its position, then the rest of the queue.
 */
public class FilePlayActivity extends Activity {
    private MediaPlayer player;
    private List<FileItem> items;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_play);
        // Both keys must match the sender's. If the bundle extra is absent, getBundleExtra returns
        // null and this line throws.
        FileQueue queue = (FileQueue) getIntent().getBundleExtra("bundle_object")
                .getSerializable("bundle_data");
        items = queue.getItems();
        playFile(queue.getPosition());
    }

    private void playFile(int index) {
        position = index;
        File file = items.get(index).getFile();
        ((TextView) findViewById(R.id.tv_play_file_name)).setText(file.getName());
        // When called from the completion listener, this releases the player that has just
        // finished.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With four items and a start at 1, indexes 1, 2 and 3 play, then 4 < 4 fails and
                // playback stops.
                if (position + 1 < items.size()) {
                    playFile(position + 1);
                }
            }
        });
        // prepare runs synchronously. Any failure is only printed, so that file does not start.
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
