/*
 * Stand-in for ExoPlayer 2 (not served at the version this app is written for): only the members
 * the app calls. See README, "Stand-ins".
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Makes DataSources that read http(s) URIs, asking for a span with a Range header. */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    /**
     * The context is ignored here, so only http(s) URIs open, unlike ExoPlayer, which also reads
     * files and assets.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream stream;
            private Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                    connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-"
                            + (dataSpec.length == C.LENGTH_UNSET ? "" : dataSpec.position + dataSpec.length - 1));
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    close();
                    throw new IOException("HTTP " + code + " for " + uri);
                }
                // A 200 reply to a ranged request is read from byte 0 here, whereas ExoPlayer
                // skips to the asked position.
                stream = connection.getInputStream();
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                if (readLength == 0) {
                    return 0;
                }
                int read = stream.read(buffer, offset, readLength);
                return read < 0 ? C.RESULT_END_OF_INPUT : read;
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        };
    }
}
