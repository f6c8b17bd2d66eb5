/*
 * Owns one ExoPlayer and its track selector for the service's lifetime, creating them in onCreate
 * and releasing them in onDestroy. Media arrives in two ways: an audioUrl extra on a start
 * command, or a PlayMediaAction on the RxBus. Both end in play, which replaces the current media
 * and prepares it without starting playback. Clients bind to get the player and selector through
 * the binder, so they work with the same instance the service plays.
 */
package com.rentalio.bookreader.views.audiobook.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.rentalio.commons.renderClient.action.PlayMediaAction;
import com.rentalio.commons.renderClient.bus.RxBus;

import io.reactivex.disposables.Disposable;

/**
 * Plays the book's media (an HLS playlist or a single file) with ExoPlayer, outliving the screen
 * that binds it. The player view starts it with the media URL, binds it for the player and track
 * selector, and switches media by sending a PlayMediaAction on the RxBus.
 */
public class AudioBookService extends Service {
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Kept so that onDestroy can end the subscription; otherwise the bus would keep delivering to
     * this service after it is destroyed.
     */
    private Disposable playMediaSubscription;

    public class AudioBookServiceBinder extends Binder {
        public AudioBookService getServiceInstance() {
            return AudioBookService.this;
        }

        public SimpleExoPlayer getExoPlayerInstance() {
            return player;
        }

        public DefaultTrackSelector getTrackSelector() {
            return trackSelector;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        trackSelector = new DefaultTrackSelector(this);
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        // Only PlayMediaAction events reach play; all other bus traffic is filtered out. No
        // scheduler is set, so play runs on whichever thread sent the event.
        playMediaSubscription = RxBus.getInstance().toObservable()
                .filter(event -> event instanceof PlayMediaAction)
                .subscribe(event -> play(((PlayMediaAction) event).getMediaUrl()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder exposes this same service, player and
        // selector.
        return new AudioBookServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command without the audioUrl extra plays nothing and leaves the current media as
        // it is.
        if (intent != null && intent.getStringExtra("audioUrl") != null) {
            play(intent.getStringExtra("audioUrl"));
        }
        // The system does not restart the service after killing it, so the player view has to
        // start it again with a URL.
        return START_NOT_STICKY;
    }

    /** Loads the media from its start; the player view seeks and starts it once it is ready. */
    private void play(String mediaUrl) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this);
        MediaItem item = MediaItem.fromUri(Uri.parse(mediaUrl));
        // A URL that contains .m3u8 anywhere, including before a query string, is treated as HLS;
        // any other URL is loaded as one progressive file.
        MediaSource source = mediaUrl.contains(".m3u8")
                ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
                : new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        player.setMediaSource(source);
        // prepare only loads the media; playback starts when playWhenReady is set, which is the
        // value getPlayStatus reports.
        player.prepare();
    }

    public boolean getPlayStatus() {
        return player.getPlayWhenReady();
    }

    @Override
    public void onDestroy() {
        // The subscription is disposed before release so that no late bus event reaches a released
        // player.
        playMediaSubscription.dispose();
        player.release();
        super.onDestroy();
    }
}
