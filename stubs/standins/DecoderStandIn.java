package standins;

import java.io.File;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the player's decoder, which Robolectric lacks: a file that is not empty is registered
 * with ShadowMediaPlayer as playable. An empty or vanished file is not, so setDataSource fails on it
 * as it would on a device.
 */
public class DecoderStandIn
{
    /** how long each playable file lasts, in milliseconds */
    private static final int mDuration = 180000;

    public static void Register(File file)
    {
        if(file.length() > 0)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(mDuration, 0));
    }
}
