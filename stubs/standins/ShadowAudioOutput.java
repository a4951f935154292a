package standins;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Stand-in for the device's audio output, which Robolectric's ShadowAudioManager does not report:
 * getProperty answers one device's output sample rate and frames per buffer, and null for other keys.
 */
@Implements(AudioManager.class)
public class ShadowAudioOutput extends ShadowAudioManager
{
    public static final String mSampleRate = "48000";
    public static final String mFramesPerBuffer = "240";

    @Implementation
    protected String getProperty(String key)
    {
        if(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key))
            return mSampleRate;
        if(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER.equals(key))
            return mFramesPerBuffer;
        return null;
    }
}
