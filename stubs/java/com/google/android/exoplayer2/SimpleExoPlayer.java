/*
 * Stand-in for ExoPlayer 2's player (not served at the version this app is written for), in the
 * place of the device's audio output: prepare() opens the source through its DataSource, reads the
 * WAV header for the duration and reports BUFFERING then READY on the main thread; while it plays
 * the position follows SystemClock, and at the duration it reports ENDED. No sound is made. Like
 * the real player, each instance holds a playback thread (where it loads) until release().
 * See README, "Stand-ins".
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final HandlerThread playback = new HandlerThread("SimpleExoPlayer:Playback");
    private final Handler loader;
    /**
     * Listeners only ever receive onPlayerStateChanged and onPlayerError here; the real player
     * also reports timeline, tracks, loading and position discontinuity events.
     */
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY && getCurrentPosition() >= durationMs) {
                positionMs = durationMs;
                setState(STATE_ENDED);
            }
        }
    };
    private int state = STATE_IDLE;
    private int preparation;
    private boolean playWhenReady;
    private long durationMs;
    private long positionMs;
    private long playingSince;

    public SimpleExoPlayer() {
        playback.start();
        loader = new Handler(playback.getLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        // Any MediaSource other than ExtractorMediaSource fails this cast, whereas the real player
        // accepts any MediaSource.
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final int id = ++preparation;
        positionMs = 0;
        setState(STATE_BUFFERING);
        loader.post(new Runnable() {
            @Override
            public void run() {
                long duration;
                try {
                    duration = readWavDuration(source.dataSourceFactory.createDataSource(), source);
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id != preparation) {
                                return;
                            }
                            setState(STATE_IDLE);
                            for (EventListener l : listeners) {
                                l.onPlayerError(new ExoPlaybackException(e));
                            }
                        }
                    });
                    return;
                }
                final long d = duration;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != preparation) {
                            return;
                        }
                        durationMs = d;
                        playingSince = SystemClock.uptimeMillis();
                        setState(STATE_READY);
                    }
                });
            }
        });
    }

    /** Duration of a PCM WAV from its "fmt " byte rate and its "data" size. */
    static long readWavDuration(DataSource dataSource, ExtractorMediaSource source) throws IOException {
        byte[] header = new byte[4096];
        int filled = 0;
        try {
            dataSource.open(new DataSpec(source.uri, 0, C.LENGTH_UNSET));
            int n;
            while (filled < header.length
                    && (n = dataSource.read(header, filled, header.length - filled)) != C.RESULT_END_OF_INPUT) {
                filled += n;
            }
        } finally {
            dataSource.close();
        }
        ByteBuffer b = ByteBuffer.wrap(header, 0, filled).order(ByteOrder.LITTLE_ENDIAN);
        if (filled < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("Not a WAV file: " + source.uri);
        }
        long byteRate = 0;
        for (int at = 12; at + 8 <= filled; ) {
            int id = b.getInt(at);
            long size = b.getInt(at + 4) & 0xffffffffL;
            if (id == 0x20746d66 && at + 20 <= filled) {
                byteRate = b.getInt(at + 16) & 0xffffffffL;
            } else if (id == 0x61746164 && byteRate > 0) {
                return size * 1000 / byteRate;
            }
            at += 8 + size + (size & 1);
        }
        throw new IOException("No WAV data chunk: " + source.uri);
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEnd();
    }

    private void scheduleEnd() {
        main.removeCallbacks(endCheck);
        if (state == STATE_READY && playWhenReady) {
            main.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        positionMs = getCurrentPosition();
        playingSince = SystemClock.uptimeMillis();
        playWhenReady = play;
        scheduleEnd();
    }

    @Override
    public void seekTo(long position) {
        // Seeks made while IDLE or BUFFERING are dropped here; the real player keeps such a
        // position and starts from it once ready.
        if (state == STATE_READY || state == STATE_ENDED) {
            positionMs = Math.max(0, Math.min(position, durationMs));
            playingSince = SystemClock.uptimeMillis();
            if (state == STATE_ENDED && positionMs < durationMs) {
                setState(STATE_READY);
            }
            scheduleEnd();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSince);
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void stop() {
        positionMs = getCurrentPosition();
        preparation++;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        preparation++;
        main.removeCallbacks(endCheck);
        listeners.clear();
        playback.quit();
    }
}
