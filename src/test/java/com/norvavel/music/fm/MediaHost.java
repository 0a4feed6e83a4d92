/*
 * Installs a ShadowMediaPlayer info provider that gives every data source a duration from its byte
 * size at 128 kbit/s, read from the HTTP content length or from the file length.
 */
package com.norvavel.music.fm;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * A part of the test host: Robolectric's MediaPlayer plays what it is given as a device does, a stream or a file,
 * for as long as the source's size lasts at the 128 kbit/s of the server's MP3s.
 */
public final class MediaHost {
    private MediaHost() {
    }

    public static void play() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            try {
                long bytes = path.startsWith("http") ? new URL(path).openConnection().getContentLengthLong()
                        : new File(path).length();
                // Bits divided by 128 give milliseconds at 128 kbit/s: 1,280,000 bytes make 80,000
                // ms; the preparation delay is zero.
                return new ShadowMediaPlayer.MediaInfo((int) (bytes * 8 / 128), 0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
