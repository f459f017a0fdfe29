/*
 * Serves an in-memory byte array through ExoPlayer's DataSource interface. open sets a read window
 * from the DataSpec's position and length, read copies bytes forward from that window until it is
 * used up, and close only clears the stored URI. The array is held for the object's life, while
 * the read cursor and remaining count are set again on each open.
 */
package Utils;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public class MByteArrayDataSource implements DataSource {
    private final byte[] data;
    private int readPosition;
    private int bytesRemaining;
    private Uri uri;

    public MByteArrayDataSource(byte[] data) {
        this.data = data;
        readPosition = 0;
        bytesRemaining = data.length;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        readPosition = (int) dataSpec.position;
        // An unset length means the window runs to the end of the array, e.g. a 100-byte array
        // opened at position 40 gives 60 bytes.
        bytesRemaining = dataSpec.length == C.LENGTH_UNSET
                ? (int) (data.length - dataSpec.position)
                : (int)dataSpec.length;
        if (bytesRemaining <= 0 || (readPosition + bytesRemaining) > data.length) {
            throw new IOException("Unsatisfiable range: ["+readPosition+", "+dataSpec.length
                    +"], length: "+data.length);
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }

        // Copies at most what remains, e.g. 60 left and a request for 100 returns 60, and the next
        // call returns end of input.
        int bytesRead = Math.min(readLength, bytesRemaining);
        System.arraycopy(data, readPosition, buffer, offset, bytesRead);
        readPosition += bytesRead;
        bytesRemaining -= bytesRead;
        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        uri = null;
    }
}
