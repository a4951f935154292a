/*
 * Robolectric tests for Audio's static jobs, each run against a fresh activity and an empty
 * temporary folder served as the media store. SetUp captures the player through the create
 * listener, serves the folder and clears the music-active flag before SetActivity. Each test can
 * then add tracks with Track, where a zero-byte file is one the player cannot open and any other
 * size is playable. Player checks go through mPlayer and its shadow's state and data source. The
 * audio service shadow drives the music-active answers, and the application's sent broadcasts show
 * whether user music was paused.
 */
package com.ObtaRel.DeAL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standins.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class AudioTest
{
    /**
     * A new folder for each test, removed afterwards, so tracks from one test never reach
     * another's library.
     */
    @Rule
    public TemporaryFolder mMusic = new TemporaryFolder();

    /** Audio creates its player once for the whole run, on the first SetActivity */
    private static MediaPlayer mPlayer;
    private Activity mActivity;
    /**
     * audioSaysHelloJNI is an instance method; its text carries the engine's settings that several
     * tests inspect.
     */
    private final Audio mAudio = new Audio();

    @Before
    public void SetUp()
    {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test serves a provider pointed at its own temporary folder.
        MediaStoreStandIn.Serve(mMusic.getRoot());
        // Starts every test with no user music playing, so audioIsUserMusicActive begins false.
        AudioService().setIsMusicActive(false);
        Audio.SetActivity(mActivity, false);
    }

    private ShadowAudioManager AudioService()
    {
        // The application's audio service shadow; its setIsMusicActive value is what
        // audioIsUserMusicActive is expected to report.
        return shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
    }

    private File Track(String name, int bytes) throws IOException
    {
        File file = mMusic.newFile(name);
        // The file is written as zeros: zero bytes leaves it unregistered with the player so
        // setDataSource fails, while any other count makes it playable.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private void AssertPlaying(File track)
    {
        assertTrue(mPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(track.getAbsolutePath()), shadowOf(mPlayer).getDataSource());
    }

    private List<Intent> Broadcasts()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void setActivityHandsTheEngineTheDeviceSettings()
    {
        shadowOf(mActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
        Audio.SetActivity(mActivity, true);

        assertNotNull(mPlayer);
        // 48000 and 240 are the values ShadowAudioOutput gives for the output sample rate and
        // frames per buffer.
        assertTrue(mAudio.audioSaysHelloJNI().contains("sample rate 48000; frames per buffer 240; low latency true"));
    }

    @Test
    public void deviceFactsFollowTheDevice()
    {
        assertEquals(Integer.valueOf(35), Audio.CheckAPILevel());
        assertEquals("48000", Audio.getNativeSampleRate());
        assertEquals("240", Audio.getFramesPerBuffer());

        // The answer follows the feature flag at each call, so flipping it flips
        // ImplementsAudioLowLatency.
        shadowOf(mActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, false);
        assertFalse(Audio.ImplementsAudioLowLatency());
        shadowOf(mActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
        assertTrue(Audio.ImplementsAudioLowLatency());
    }

    @Test
    public void renderingPauseStateReachesTheEngine()
    {
        Audio.SetRenderingPauseState(true);
        assertTrue(mAudio.audioSaysHelloJNI().endsWith("rendering paused true"));
        Audio.SetRenderingPauseState(false);
        assertTrue(mAudio.audioSaysHelloJNI().endsWith("rendering paused false"));
    }

    @Test
    public void userMusicIsActiveAsTheAudioServiceSays()
    {
        assertFalse(Audio.audioIsUserMusicActive());
        AudioService().setIsMusicActive(true);
        assertTrue(Audio.audioIsUserMusicActive());
    }

    @Test
    public void userMusicIsPausedOnlyWhenPlayingAndNotPreferred()
    {
        // Case one is no music active and not preferred, which must send nothing.
        Audio.audioSetUserMusicPreference(false);
        assertTrue(Broadcasts().isEmpty());

        AudioService().setIsMusicActive(true);
        // Case two is music active but still preferred, which must send nothing.
        Audio.audioSetUserMusicPreference(true);
        assertTrue(Broadcasts().isEmpty());

        // Case three is music active and not preferred, which sends exactly one pause command to
        // the music service.
        Audio.audioSetUserMusicPreference(false);
        assertEquals(1, Broadcasts().size());
        assertEquals("com.android.music.musicservicecommand", Broadcasts().get(0).getAction());
        assertEquals("pause", Broadcasts().get(0).getStringExtra("command"));
    }

    @Test
    public void readsTheLibraryAndPlaysATrackOfIt() throws IOException
    {
        File track = Track("song.mp3", 100);
        Audio.musicPlayerReadLibrary();
        Audio.musicPlayerPlay();

        AssertPlaying(track);
    }

    @Test
    public void playDropsTracksThatCannotPlay() throws IOException
    {
        // The media store sorts files by path, so empty.mp3 comes before song.mp3; the empty one
        // fails to open and play must go on to song.mp3.
        Track("empty.mp3", 0);
        File track = Track("song.mp3", 100);
        Audio.musicPlayerReadLibrary();
        Audio.musicPlayerPlay();
        AssertPlaying(track);

        track.delete();
        // Now only empty files remain, so no track can open and the player ends up not playing.
        Track("empty2.mp3", 0);
        Audio.musicPlayerReadLibrary();
        Audio.musicPlayerPlay();
        assertFalse(mPlayer.isPlaying());
    }

    @Test
    public void playWithAnEmptyLibraryDoesNothing() throws IOException
    {
        File track = Track("song.mp3", 100);
        Audio.musicPlayerReadLibrary();
        Audio.musicPlayerPlay();

        // The re-read library is empty, so play must leave the earlier track playing untouched.
        track.delete();
        Audio.musicPlayerReadLibrary();
        Audio.musicPlayerPlay();
        AssertPlaying(track);
    }

    @Test
    public void readingTheLibraryTwiceHoldsEachTrackOnce() throws IOException
    {
        Track("empty.mp3", 0);
        Audio.musicPlayerReadLibrary();
        // A second read of the same folder must not add the track again.
        Audio.musicPlayerReadLibrary();

        // each failed setDataSource asks the provider for the track that no decoder knows
        int[] tries = { 0 };
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> { tries[0]++; return null; });
        Audio.musicPlayerPlay();
        // One held entry gives one failed try; a duplicate from the second read would make this 2.
        assertEquals(1, tries[0]);
    }

    /** Answers the library query with an empty cursor that it keeps */
    public static class KeptCursorProvider extends MediaStoreStandIn
    {
        /**
         * Static so the test can check it after Audio has queried and finished with it.
         */
        private static final MatrixCursor mCursor = new MatrixCursor(new String[0]);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            return mCursor;
        }
    }

    @Test
    public void readingTheLibraryClosesItsCursor()
    {
        // Registered after SetUp's provider for the same authority, so the library query is
        // answered with mCursor.
        Robolectric.buildContentProvider(KeptCursorProvider.class).create(MediaStore.AUTHORITY);
        Audio.musicPlayerReadLibrary();

        // Audio must close the cursor it was given once it has read the library.
        assertTrue(KeptCursorProvider.mCursor.isClosed());
    }

    @Test
    public void pausesResumesAndStopsTheMusic() throws IOException
    {
        File track = Track("song.mp3", 100);
        Audio.musicPlayerReadLibrary();
        Audio.musicPlayerPlay();

        Audio.musicPlayerPause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mPlayer).getState());
        Audio.musicPlayerResume();
        AssertPlaying(track);
        Audio.musicPlayerStop();
        // Stop leaves the shadow in STOPPED, which is separate from the PAUSED state pause leaves.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mPlayer).getState());
    }

    @Test
    public void recorderFolderExistsAndEndsWithASeparator()
    {
        String folder = Audio.getExternalStoragePublicDirectory();

        // The folder ends with a separator, so a file name can be appended directly, and the test
        // expects it to exist as a directory.
        assertTrue(folder.endsWith("deal_recorder" + File.separator));
        assertTrue(new File(folder).isDirectory());
    }

    @Test
    public void assetManagerIsTheGames()
    {
        assertNotNull(Audio.getAssetManager());
    }

    @Test
    public void jniBridgeAnswersBothWays()
    {
        assertTrue(mAudio.audioSaysHelloJNI().startsWith("Hello from JNI: Java answered true"));
    }

    @Test
    public void withoutAnActivityEachJobAnswersNullOrFalse() throws IOException
    {
        // Library and stop run while the activity is still set, so the player is in a known state
        // before it is cleared.
        Audio.musicPlayerReadLibrary();
        Audio.musicPlayerStop();
        // Low latency and music active are turned on first, so the false answers below come from
        // the missing activity, not from the device.
        shadowOf(mActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
        AudioService().setIsMusicActive(true);
        Audio.SetActivity(null, false);

        assertFalse(Audio.ImplementsAudioLowLatency());
        assertNull(Audio.getNativeSampleRate());
        assertNull(Audio.getFramesPerBuffer());
        assertFalse(Audio.audioIsUserMusicActive());
        assertNull(Audio.getExternalStoragePublicDirectory());
        Audio.audioSetUserMusicPreference(false);
        assertTrue(Broadcasts().isEmpty());
        // A playable track added after clearing the activity must not be read or played.
        Track("song.mp3", 100);
        Audio.musicPlayerReadLibrary();
        Audio.musicPlayerPlay();
        assertFalse(mPlayer.isPlaying());
    }
}
