/*
 * Streams one station's audio through a static ExoPlayer and keeps an ongoing foreground
 * notification while it plays. Callers first call configure with an Activity, the station and a
 * source type, then start the service. onCreate builds the player, and onStartCommand runs
 * StreamLoadTask. The task prepares the player on a background thread, then on the main thread
 * takes a Wi-Fi lock, starts playback, calls back into the Activity chosen by the source type and
 * posts the notification. The static play and pause methods, and stopPlayback, all act on that
 * same shared player.
 */
package com.sybeto.android.cuckooradio.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.ActivityRadioByCategory;
import com.sybeto.android.cuckooradio.activities.ArtistRadioFullPlayerActivity;
import com.sybeto.android.cuckooradio.activities.FavouriteActivity;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.activities.SampleActivity;

import app.radio.model.Episode;
import app.radio.model.Station;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RadiophonyService extends Service {

    /**
     * Passed as the "list" extra to MainActivity when the notification is tapped; it is read when
     * the notification is built, not when playback starts.
     */
    public static int listPosition;
    private WifiManager.WifiLock wifiLock;
    /**
     * Shared by the static play and pause, which need it to be non-null: after onCreate and before
     * stopPlayback sets it to null.
     */
    private static ExoPlayer player;
    static ProgressDialog progressDialog;
    static StreamLoadTask loadTask;
    /**
     * Must be an Activity of the class matching sourceType, because onPostExecute casts it to that
     * class and the progress dialog is built on it.
     */
    private static Context context;

    private static Station station;
    /**
     * 2 calls back into ArtistRadioFullPlayerActivity, 3 calls nothing, 4 SampleActivity, 5
     * FavouriteActivity, 6 ActivityRadioByCategory, and any other value MainActivity.
     */
    private static int sourceType;
    private static RadiophonyService instance;
    Bitmap stationBitmap;

    /**
     * Must run before the service starts, since StreamLoadTask reads the station and context from
     * these statics as soon as it is built.
     */
    public static void configure(Context c, Station s, Episode e, int type) {
        context = c;
        station = s;
        sourceType = type;
    }

    public static void pause() {
        player.setPlayWhenReady(false);
    }

    public static void play() {
        player.setPlayWhenReady(true);
    }

    /**
     * Returns the running service recorded in onCreate. Before that, it creates an instance with
     * new; its isPlaying still answers correctly, because it reads only the static player.
     */
    public static RadiophonyService getInstance() {
        if (instance == null)
            instance = new RadiophonyService();
        return instance;
    }

    public static Station getStation() {
        return station;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients only start this service; binding to it is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        // One renderer slot, matching the single audio renderer passed to prepare.
        player = ExoPlayer.Factory.newInstance(1);
        instance = this;
    }

    @Override
    public void onDestroy() {
        // The lock exists only after a load has succeeded, so destroying the service before that
        // skips cleanup.
        if (player != null && wifiLock != null) {
            stopPlayback();
            Log.e("Destroyed", "Called");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command builds a new task, which also replaces the shared progress dialog
        // with a new one. START_NOT_STICKY means the system will not recreate the service by
        // itself after killing it.
        loadTask = new StreamLoadTask();
        loadTask.execute();
        return START_NOT_STICKY;
    }

    public boolean isPlaying() {
        // Reports the intent to play, not whether audio is buffered yet; it is false once
        // stopPlayback has cleared the player.
        return player != null && player.getPlayWhenReady();
    }

    public void cancelLoading() {
        // The dialog is showing only while a non-artist station is loading, so at any other time
        // this does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            loadTask.cancel(true);
        }
    }

    public void onActivityStopped() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void stopPlayback() {
        // Playback can only be stopped after a successful load, because the lock is set only then.
        // The player is released and cleared before the lock is freed, and stopForeground(true)
        // also removes the notification.
        if (player != null && wifiLock != null) {
            player.stop();
            player.seekTo(0L);
            player.release();
            player = null;
            wifiLock.release();
            stopForeground(true);
        }
    }

    private class StreamLoadTask extends AsyncTask<String, Void, Boolean> {

        public StreamLoadTask() {
            // Runs on the thread that creates the task, inside onStartCommand, so the dialog is
            // built on the main thread with the configured Activity.
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                Uri streamUrl;
                // an .m3u playlist is resolved to the stream address it lists
                if (station.getStreamUrl().endsWith(".m3u"))
                    streamUrl = Uri.parse(PlaylistUrlResolver.resolveStreamUrl(station.getStreamUrl()));
                else
                    streamUrl = Uri.parse(station.getStreamUrl());
                // A blocking network fetch, allowed here because doInBackground runs off the main
                // thread; it yields null if the image cannot be read.
                stationBitmap = fetchStationImage(station);
                // 65536-byte allocation segments; the source below may buffer up to 16 * 1024 *
                // 1024 = 16,777,216 bytes.
                DefaultAllocator allocator = new DefaultAllocator(65536);
                String userAgent = Util.getUserAgent(context, "CuckooRadio-Android");
                OkHttpClient httpClient = new OkHttpClient();
                // FORCE_NETWORK skips the HTTP cache, so each request goes to the live stream.
                DefaultUriDataSource dataSourceFactory = new DefaultUriDataSource(context, null, new OkHttpDataSource(httpClient, userAgent, null, null, CacheControl.FORCE_NETWORK));
                // This is the source representing the media to be played.
                ExtractorSampleSource source = new ExtractorSampleSource(streamUrl, dataSourceFactory, allocator, 16 * 1024 * 1024);
                // Prepare the player with the renderer for that source.
                MediaCodecAudioTrackRenderer mediaSource = new MediaCodecAudioTrackRenderer(source, MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), 3);
                // Preparing does not start sound; that waits for setPlayWhenReady(true) on the
                // main thread in onPostExecute.
                player.prepare(new TrackRenderer[]{mediaSource});
            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the dialog and the Activity callbacks are
            // touched safely from here.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                // Keeps Wi-Fi fully on while streaming; stopPlayback releases it.
                wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                        .createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                wifiLock.acquire();
                player.setPlayWhenReady(true);
                if (sourceType == 2) {
                    ((ArtistRadioFullPlayerActivity) context).refreshFeedback();
                } else if (sourceType == 3) {
                    // no player bar to update for this source
                } else if (sourceType == 4) {
                    ((SampleActivity) context).openMainActivity();
                } else if (sourceType == 5) {
                    ((FavouriteActivity) context).setupMainBar();
                } else if (sourceType == 6) {
                    ((ActivityRadioByCategory) context).initPlayerViews();
                } else {
                    ((MainActivity) context).updateMainBar();
                }
                showForegroundNotification();
            } else {
                // Any false result, whatever caused it, shows the same offline message and leaves
                // the player prepared but not playing.
                Toast.makeText(context, "Radio is Offline,Try again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Artist radio loads without a dialog; every other type shows a connecting message.
            String type = station.getRadioType();
            if (sourceType == 3) {
                if (sourceType == 1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            if ("artist_radio".equals(type)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.setMessage(context.getString(R.string.radio_connection) + " " + station.getRadioName() + "...");
                // Not cancelable, so the back key cannot dismiss it; the cancel listener runs only
                // if something calls cancel() on the dialog itself.
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancels the load and stops the service together, so a cancelled load
                        // does not leave an idle service running.
                        StreamLoadTask.this.cancel(true);
                        RadiophonyService.this.stopSelf();
                    }
                });
            }
        }
    }

    /**
     * Promotes the service to the foreground with an ongoing notification. The channel is needed
     * only on Android O and later, and creating it again with the same id has no effect.
     */
    private void showForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel eventChannel = new NotificationChannel("radio_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            eventChannel.enableVibration(false);
            notificationManager.createNotificationChannel(eventChannel);
        }

        // open MainActivity when the notification is tapped
        Bundle bundle = new Bundle();
        bundle.putInt("list", listPosition);
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class).putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any earlier pending intent but replaces
        // its extras, so a tap opens MainActivity with the latest list position.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Clears any notification with id 1, the same id startForeground uses below.
        NotificationManagerCompat.from(context).cancel(1);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "radio_channel");
        mBuilder.setContentTitle("CuckooRadio");

        mBuilder.setContentText(station.getRadioName());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setVisibility(1);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setPriority(0);
        mBuilder.setVibrate(new long[]{0});
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setOngoing(true);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.build();
        // Shows notification 1 and makes this a foreground service, which stopForeground(true) in
        // stopPlayback undoes.
        startForeground(1, mBuilder.build());
    }

    /**
     * Downloads the station's image by appending its image name to a fixed base URL, and decodes
     * it into a Bitmap. It blocks, so it must run off the main thread. It returns null on any
     * IOException, and also when the data cannot be decoded.
     */
    private Bitmap fetchStationImage(Station station) {

        try {
            URL url = new URL("http://radio-service.example/webservice/app/public/admin-ui/web/upload/radio_image/" + station.getRadioImage());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
