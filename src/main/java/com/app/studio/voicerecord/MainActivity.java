/*
 * Lists the recordings under getExternalFilesDir(null), including files in subfolders, through
 * PlayerAdapter. It acts on local broadcasts from the adapter. ACTION_LIST_UPDATED refreshes the
 * rows, and ACTION_MENU_COMMAND applies delete, rename or send to the adapter's selected item. The
 * receiver is registered in onCreate and unregistered in onDestroy, and onPause stops any inline
 * playback.
 */
package com.app.studio.voicerecord;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.app.studio.voicerecord.model.Constants;
import com.app.studio.voicerecord.player.PlayerAdapter;

import java.io.File;

/**
 * Lists the recordings in the app's external files folder and carries out the adapter's menu
 * commands on the selected recording.
 */
public class MainActivity extends ListActivity {
    private PlayerAdapter adapter;

    /**
     * The filter admits only two actions, so anything that is not LIST_UPDATED is handled as a
     * menu command.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_LIST_UPDATED.equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
                return;
            }
            // The selected position must index into the adapter's items. A command extra that is
            // missing defaults to 0, which matches no case, so nothing happens.
            File file = adapter.getItems().get(adapter.getSelectedPosition()).getFile();
            switch (intent.getIntExtra(Constants.EXTRA_MENU_COMMAND, 0)) {
                case Constants.COMMAND_DELETE:
                    // The reload runs after the delete so the removed file drops out of the rows.
                    file.delete();
                    adapter.loadFiles();
                    break;
                case Constants.COMMAND_RENAME:
                    renameFile(file);
                    break;
                case Constants.COMMAND_SEND:
                    Intent send = new Intent(Intent.ACTION_SEND).setType("audio/*")
                            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(Intent.createChooser(send, getString(R.string.btn_send)));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PlayerAdapter(this, this, getExternalFilesDir(null), null);
        setListAdapter(adapter);
        IntentFilter filter = new IntentFilter(Constants.ACTION_LIST_UPDATED);
        filter.addAction(Constants.ACTION_MENU_COMMAND);
        // Registering with LocalBroadcastManager means only broadcasts sent inside this process
        // arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    // Asks for the new name without the extension; the file keeps its folder and extension
    private void renameFile(final File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The name needs a dot here, since lastIndexOf returns -1 without one and substring(-1)
        // throws. For example, "old.m4a" gives the extension ".m4a" and the prefilled text "old".
        final String extension = name.substring(dot);
        final EditText input = new EditText(this);
        input.setText(name.substring(0, dot));
        new AlertDialog.Builder(this).setTitle(R.string.rename_file_title).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = input.getText().toString();
                        // An empty entry leaves the file untouched and skips the reload.
                        if (newName.length() > 0) {
                            // The result of renameTo is not checked, so the reload shows whatever
                            // the folder actually holds.
                            file.renameTo(new File(file.getParentFile(), newName + extension));
                            adapter.loadFiles();
                        }
                    }
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends playback on the row.
        adapter.stopPlaybackIfActive();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so a destroyed screen gets no more
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
