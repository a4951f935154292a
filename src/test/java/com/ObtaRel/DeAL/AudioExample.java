/*
 * Drives each of Audio's static jobs once, in a fixed order, under Robolectric, and prints one
 * line per call. It needs the music system property naming a folder. It then builds an activity,
 * serves that folder through MediaStoreStandIn as the media store, and turns on the low-latency
 * feature. The create listener is registered before SetActivity so the player Audio builds is
 * captured. The player calls run in order: read library, play, pause, resume, stop. After each
 * one, PrintPlayer reports the captured player's state and which folder file it holds.
 */
package com.ObtaRel.DeAL;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standins.MediaStoreStandIn;

/**
 * The game's part: builds the game's activity, serves a music folder as the device's music and calls
 * each of Audio's jobs in the order the game would, printing what each returns.
 * Run: mvn -B test -Dtest=AudioExample -Dmusic=<folder>
 */
@RunWith(RobolectricTestRunner.class)
public class AudioExample
{
    /**
     * Set by the create listener registered in Run; PrintPlayer reads it.
     */
    private static MediaPlayer mPlayer;
    /**
     * The folder served as music; PrintPlayer lists it again to name the track the player holds.
     */
    private static File mMusic;

    @Test
    public void Run()
    {
        String music = System.getProperty("music");
        // Without -Dmusic there is no folder to serve, so the run stops here before anything is
        // built.
        if(music == null)
            throw new IllegalArgumentException("give the music folder: -Dmusic=<folder>");
        mMusic = new File(music);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaStoreStandIn.Serve(mMusic);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
        // Registered before SetActivity, because the player is built there and only a listener
        // already in place sees it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);

        Audio.SetActivity(activity, true);
        Print("SetActivity(activity, true)", "done");
        Audio audio = new Audio();
        Print("audioSaysHelloJNI", audio.audioSaysHelloJNI());
        Print("CheckAPILevel", Audio.CheckAPILevel());
        Print("ImplementsAudioLowLatency", Audio.ImplementsAudioLowLatency());
        Print("getNativeSampleRate", Audio.getNativeSampleRate());
        Print("getFramesPerBuffer", Audio.getFramesPerBuffer());
        Audio.SetRenderingPauseState(true);
        // The pause flag is read back through the hello string, whose text ends with the
        // rendering-paused state.
        Print("SetRenderingPauseState(true)", audio.audioSaysHelloJNI());
        Audio.SetRenderingPauseState(false);
        Print("SetRenderingPauseState(false)", audio.audioSaysHelloJNI());

        boolean userMusic = Audio.audioIsUserMusicActive();
        Print("audioIsUserMusicActive", userMusic);
        Audio.audioSetUserMusicPreference(false);
        // This counts every broadcast the application has sent so far, so it also covers any
        // earlier ones.
        Print("audioSetUserMusicPreference(false)", "pause broadcasts sent: "
            + shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        // The library is read first because play picks its track from what this read found.
        Audio.musicPlayerReadLibrary();
        PrintPlayer("musicPlayerReadLibrary");
        Audio.musicPlayerPlay();
        PrintPlayer("musicPlayerPlay");
        Audio.musicPlayerPause();
        PrintPlayer("musicPlayerPause");
        Audio.musicPlayerResume();
        PrintPlayer("musicPlayerResume");
        Audio.musicPlayerStop();
        PrintPlayer("musicPlayerStop");

        Print("getExternalStoragePublicDirectory", Audio.getExternalStoragePublicDirectory());
        Print("getAssetManager", Audio.getAssetManager());
    }

    private static void Print(String call, Object answer)
    {
        System.out.println("== " + call + ": " + answer);
    }

    private static void PrintPlayer(String call)
    {
        ShadowMediaPlayer player = shadowOf(mPlayer);
        String file = "none";
        // If the folder can't be listed, listFiles gives null, the loop is skipped and the file
        // stays "none".
        File[] files = mMusic.listFiles();
        for(int i = 0; files != null && i < files.length; i++)
        {
            // Both sides are built with DataSource.toDataSource from an absolute path, so a match
            // names the file the player was given.
            if(DataSource.toDataSource(files[i].getAbsolutePath()).equals(player.getDataSource()))
                file = files[i].getName();
        }
        Print(call, "player " + player.getState() + ", playing " + mPlayer.isPlaying() + ", file " + file);
    }
}
