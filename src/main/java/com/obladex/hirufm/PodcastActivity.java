/*
 * Lists podcast episodes from a paged JSON endpoint in a grid, streams the tapped one through one
 * MediaPlayer, and can save it with the system DownloadManager. setUI wires views and listeners
 * and requests page one, and the scroll listener asks for further pages while loadingMore allows
 * it. playSong prepares the player asynchronously and onPrepared starts it. mUpdateTimeTask then
 * reposts itself on mHandler every 100 ms to refresh the time text and seek bar until its
 * callbacks are removed. songIndex, set by a grid tap, picks the episode for play, pause and
 * download, and both back paths return result "110".
 */
package com.obladex.hirufm;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.obladex.hirufm.adapter.PodcastListAdapter;
import com.obladex.hirufm.model.SongModel;
import com.obladex.hirufm.myvolley.VolleyObjectResponseListener;
import com.obladex.hirufm.myvolley.VolleyObjectUtils;
import com.obladex.hirufm.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastActivity extends Activity implements  MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    Button btnBack;

    ImageView imgPlay,imgDownload;
    RelativeLayout layoutPlayer;
    GridView gridView;
    TextView txtSongName,txtNowPlay,txtResult;
    // Media Player
    private MediaPlayer mp;
    private Utilities utils;
    SeekBar seekbar;
    TextView txtTime;

    PodcastListAdapter rAdapter;
    List<SongModel> songList = new ArrayList<SongModel>();
    /**
     * Stays -1 until a grid item is tapped, and the play button ignores taps while it is -1. After
     * that it is a position in songList, the list the adapter is built from.
     */
    int songIndex=-1;

    DownloadManager dManager;

    /**
     * Created on the main thread with the activity, so runnables posted to it run on the UI thread
     * and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Id of the most recently enqueued download; downloadReceiver queries only this id, so
     * starting a new download stops the receiver from looking at the earlier one.
     */
    long downloadId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast);
        setUI();
    }

    /**
     * The player panel and seek bar stay hidden until the first playSong call. The podcast folder
     * on external storage is created here and again in downloadFile.
     */
    void setUI(){
        layoutPlayer = (RelativeLayout) findViewById(R.id.layoutPlayer);
        gridView = (GridView) findViewById(R.id.gridView1);
        btnBack = (Button) findViewById(R.id.titleBackBtn);

        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgDownload=(ImageView)findViewById(R.id.imgDownload);
        txtSongName=(TextView)findViewById(R.id.txtSong);
        txtNowPlay=(TextView)findViewById(R.id.txtNowPlay);
        txtResult=(TextView)findViewById(R.id.txtResult);
        txtTime=(TextView)findViewById(R.id.txtTime);
        seekbar=(SeekBar) findViewById(R.id.seekBar);

        // Mediaplayer
        layoutPlayer.setVisibility(View.GONE);
        seekbar.setVisibility(View.GONE);

        mp = new MediaPlayer();
        utils = new Utilities();
        dManager=(DownloadManager)getSystemService(Activity.DOWNLOAD_SERVICE);

        // Listeners
        seekbar.setOnSeekBarChangeListener(this);
        mp.setOnCompletionListener(this);

        mp.setOnPreparedListener(this);
        imgPlay.setOnClickListener(this);
        imgDownload.setOnClickListener(this);
        btnBack.setOnClickListener(this);


        // A tap stores the position and plays that episode; tapping another one switches to it,
        // because playSong resets the player first.
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        songIndex=position;
                        playSong();
                    }
                }
        );
        // Type 1 clears songList and installs a fresh adapter when page one arrives.
        loadSongList(1);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {

                // Example: firstVisibleItem 10 plus visibleItemCount 6 equals totalItemCount 16,
                // so the last row is on screen and the next page is requested.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if((lastInScreen == totalItemCount) && loadingMore){
                    // Cleared before the request so the many scroll callbacks that fire while the
                    // page is in flight send no duplicates; onResponse sets it again.
                    loadingMore = false;
                    loadSongList(2);
                }
            }
        });

        File myDir = new File(Environment
                .getExternalStorageDirectory() + File.separator
                + "Station_Podcast");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
    }

    /**
     * True while another page may be requested. It stays false until the first page arrives, so
     * pages come in order. Errors and empty pages set it false, which stops scroll paging.
     */
    boolean loadingMore=false;
    /**
     * Page number for the next request, starting at 1.
     */
    int page_ID=1;
    void loadSongList(final int type) {
        if(type==1){
            songList.clear();
        }
        // page_ID advances as soon as the URL is built, so the following call asks for the next
        // page whether or not this one arrives: page one uses pageID=1 and the first scroll load
        // uses pageID=2.
        String url = "http://www.station.example/json/podcast.php?pageID=" + page_ID;
        page_ID++;

        VolleyObjectUtils.make_jObjRequest(this, url, null, new VolleyObjectResponseListener() {
            @Override
            public void onError(Object error) {
                // Any error stops scroll paging. Connectivity errors get one message, while
                // server, auth, parse and timeout errors get another.
                loadingMore=false;
                if(error instanceof NetworkError) {
                    txtResult.setText("Please check the internet connection.");
                }
                else if(error instanceof ServerError) {
                    txtResult.setText("Couldn't load the podcast list. Please try again.");
                }
                else if(error instanceof AuthFailureError) {
                    txtResult.setText("Couldn't load the podcast list. Please try again.");
                }
                else if(error instanceof ParseError) {
                    txtResult.setText("Couldn't load the podcast list. Please try again.");
                }
                else if(error instanceof NoConnectionError) {
                    txtResult.setText("Please check the internet connection.");
                }
                else if(error instanceof TimeoutError) {
                    txtResult.setText("Couldn't load the podcast list. Please try again.");
                }
            }

            @Override
            public void onResponse(Object response) {
                txtResult.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                JSONObject jObj = (JSONObject) response;
                // Set before parsing so a page with items allows another scroll load; an empty
                // array resets it, which ends paging.
                loadingMore=true;
                try {

                    JSONArray jArrSongs = jObj.getJSONArray("ClubAudios");
                    if(jArrSongs.length()==0){
                        loadingMore=false;
                    }
                    for (int x = 0; x < jArrSongs.length(); x++) {
                        JSONObject jObjSong = jArrSongs.getJSONObject(x);
                        // Each listed key must be present, or getString throws and the catch below
                        // runs; songs added before the bad entry stay in songList.
                        SongModel sModel = new SongModel(jObjSong.getString("id"), jObjSong.getString("title"),
                                jObjSong.getString("audio"), jObjSong.getString("thumb"), jObjSong.getString("date"),jObjSong.getString("set"));

                        songList.add(sModel);
                    }

                    // Page one gets a new adapter over songList; later pages are appended to that
                    // same list, so notifying the adapter is enough.
                    if(type==1) {
                        rAdapter = new PodcastListAdapter(PodcastActivity.this,songList);
                        gridView.setAdapter(rAdapter);
                    }else{
                        // When no adapter exists yet, this is skipped, but the appended songs
                        // remain in songList.
                        if(rAdapter!=null)
                        rAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    txtResult.setVisibility(View.VISIBLE);
                    txtResult.setText("Couldn't load the podcast list. Please try again.");
                }

            }
        });
    }
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        txtNowPlay.setText("Now Playing");

        mp.start();
    }

    /**
     * Needs songIndex to be a valid position in songList. reset returns the player to idle so
     * setDataSource accepts a new source even while another episode plays; prepareAsync buffers
     * off the UI thread and onPrepared starts playback.
     */
    void playSong(){

        mp.reset();
        try {

            layoutPlayer.setVisibility(View.VISIBLE);
            seekbar.setVisibility(View.VISIBLE);
            txtNowPlay.setText("Loading...");


            SongModel sModel=songList.get(songIndex);
            mp.setDataSource(sModel.getStreamURL());
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.prepareAsync();

            // Changing Button Image to pause image
            imgPlay.setImageResource(R.drawable.ic_pause_podcast);
            // Displaying Song title
            txtSongName.setText(sModel.getSongName());
            txtSongName.setSelected(true);
            seekbar.setProgress(0);
            // A max of 100 is the scale the ticker's progress values are drawn on, and the one
            // onStopTrackingTouch converts back from.
            seekbar.setMax(100);
            // Updating progress bar
            updateProgressBar();

        } catch (IOException e) {
            e.printStackTrace();
            // Stops any ticker left running from a previous episode, since this episode never
            // started.
            mHandler.removeCallbacks(mUpdateTimeTask);
            txtNowPlay.setText("Couldn't play this podcast.");
        }
    }

    public void  updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Reads the player's position and duration in milliseconds, shows them as current/total, moves
     * the seek bar, and reposts itself 100 ms later, so it keeps running until removeCallbacks is
     * called.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            // Displaying Total Duration time
            txtTime.setText(utils.milliSecondsToTimer(currentDuration) + "/" + utils.milliSecondsToTimer(totalDuration));
               // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);

            seekbar.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onClick(View v) {
        if(v==imgPlay){

            // Toggles pause and resume of the current episode and swaps the icon to match; nothing
            // happens before an episode is chosen.
            if(songIndex!=-1 && mp!=null) {
                if (mp.isPlaying()) {
                    mp.pause();
                    // Changing button image to play button
                    imgPlay.setImageResource(R.drawable.ic_play_podcast);
                } else {
                    // Resume song
                    mp.start();
                    // Changing button image to pause button
                    imgPlay.setImageResource(R.drawable.ic_pause_podcast);
                }
            }
        }else if(v==btnBack){
            // Stops playback, returns the player to idle and halts the ticker before handing
            // result "110" back to the caller.
            mp.stop();
            mp.reset();
            mHandler.removeCallbacks(mUpdateTimeTask);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "110");
            setResult(RESULT_OK, returnIntent);
            finish();
        }else if(v==imgDownload){

            // Downloads the episode at songIndex, the one last tapped.
            Log.i("Button Cliick",songList.get(songIndex).getStreamURL());
            downloadFile(imgDownload, songList.get(songIndex).getStreamURL());
        }

    }

    @Override
    public void onBackPressed() {
        // Unlike the back button, this calls stop only while playing; the player is released later
        // in onDestroy.
        mHandler.removeCallbacks(mUpdateTimeTask);
       if(mp.isPlaying()){
            mp.stop();
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "110");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The ticker is removed before release so no pending tick reads the released player; both
        // run on the UI thread, so no tick can run in between.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mp.release();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removes callbacks again so that only one ticker chain exists after updateProgressBar
        // posts it.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // Uses the total duration to turn the thumb's position on the 0 to 100 scale into a seek
        // target in milliseconds.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }


    /**
     * Queues urlString with the system DownloadManager into the Station_Podcast folder, with a
     * notification that stays after completion. An empty URL does nothing, and any exception while
     * building or queuing the request shows a message instead.
     */
    public void  downloadFile(View view,String urlString){

        File myDir = new File(Environment
                .getExternalStorageDirectory() + File.separator
                + "Station_Podcast");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        if(!urlString.equals("")){
            try {
                // The file name is the text after the last slash: a URL ending in /ep12.mp3 saves
                // as ep12.mp3. With no slash, lastIndexOf gives -1 and the whole string is used.
                String filename = urlString.substring(urlString.lastIndexOf("/") + 1);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDescription("Downloading " + filename +" from "+urlString);
                request.setTitle("Station Podcast Download Manager");
                request.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/Station_Podcast/" + filename));
                // get download service and enqueue file
                downloadId= dManager.enqueue(request);
            }catch (Exception e){
                txtResult.setVisibility(View.VISIBLE);
                txtResult.setText("Couldn't download the podcast.");
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for completed downloads only while the activity is in the foreground; onPause
        // unregisters it, so each register is matched by one unregister.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);
    }

    private BroadcastReceiver downloadReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks up only the download whose id is in downloadId.
            DownloadManager.Query q=new DownloadManager.Query();
            q.setFilterById(downloadId);

            // The status is read from the matching row if there is one; the cursor is closed
            // either way.
            Cursor cursor=dManager.query(q);
            if(cursor.moveToFirst()){
                int status=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

            }
            cursor.close();


        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }
}
