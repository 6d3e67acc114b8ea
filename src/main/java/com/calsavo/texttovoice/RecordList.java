/*
 * Scans the storage folder once in onCreate and hands the same fileNames list to the adapter, so a
 * tapped row's position indexes straight into it to build the file path. One MediaPlayer field is
 * shared by taps and onDestroy, and stopPlaying releases it before each new player, so at most one
 * file plays at a time.
 */
package com.calsavo.texttovoice;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the audio files that save-as-audio writes into TextToVoice.DEFAULT_STORAGE_LOCATION and
 * plays the one tapped.
 */
public class RecordList extends SherlockListActivity
{
    List<String> fileNames = new ArrayList<String>();
    MediaPlayer mediaPlayer ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // File.list gives null when the folder is missing or unreadable, so the list stays empty
        // and an empty screen is shown.
        String[] names = new File(TextToVoice.DEFAULT_STORAGE_LOCATION).list();
        if (names != null)
        {
            for (String name : names)
            {
                if (name.endsWith(".wav"))
                {
                    fileNames.add(name);
                }
            }
            // Sorted in String order, uppercase before lowercase, so "B.wav" comes ahead of
            // "a.wav".
            Collections.sort(fileNames);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        stopPlaying();
        mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(TextToVoice.DEFAULT_STORAGE_LOCATION + "/" + fileNames.get(position));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e)
        {
            // A player that failed here stays in mediaPlayer and is released on the next tap or in
            // onDestroy.
            Toast.makeText(getApplicationContext(), "Can not play " + fileNames.get(position), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * TextToVoice finished itself when it opened this list, so Back starts it again.
     */
    @Override
    public void onBackPressed()
    {
        startActivity(new Intent(this, TextToVoice.class));
        finish();
    }

    @Override
    protected void onDestroy()
    {
        stopPlaying();
        super.onDestroy();
    }

    private void stopPlaying()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
