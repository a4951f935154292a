/*
 * Connects a native audio library to Android: the static block loads the "deal" library when the
 * class is first used, and SetActivity must then run to store the activity, create the shared
 * MediaPlayer and its MusicFileList, and ask native code for low-level audio parameters. Before
 * that, most methods return false or null, or do nothing. Static getters report the output sample
 * rate, frames per buffer, the asset manager and a recording directory. For music, the device
 * media library is read into the list, and a random track is then played on the one shared player.
 */
package com.ObtaRel.DeAL;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Random;

/**
 * All state is static, so every caller shares one activity, one player and one track list.
 */
public class Audio
{
    /** activity that is using this Audio interface */
    private static Activity mClientActivity;
    /** flag that is set when mClientActivity has been set */
    private static boolean mActivityWasSet = false;

    /**
     * Intent action that audioSetUserMusicPreference broadcasts with a "command" extra of "pause".
     */
    private static final String mMediaServiceCommand = "com.android.music.musicservicecommand";

    /**
     * Filled by the first getAssetManager call after an activity is set, and kept even if
     * SetActivity later supplies a different activity.
     */
    private static AssetManager mAssetManager;

    /**
     * Created once, together with mMusicFileList, on the first SetActivity; later calls reuse
     * both, so tracks already read stay loaded.
     */
    private static MediaPlayer mMediaPlayer = null;
    private static MusicFileList mMusicFileList;

    /**
     * Passed to System.loadLibrary in the static block.
     */
    private final static String mDealJniLibName = "deal";
    /** determines the lowest API level required to use request properties we need */
    private static int mCheckPropertiesAllowedAPILevel = Build.VERSION_CODES.JELLY_BEAN_MR1;

    // C++ JNI interface to Audio implementation
    public native String audioSaysHelloJNI();

    private static native void resetClientThread();
    private static native void tryGettingLowLevelAudioParams();
    private static native void pauseRendering();
    private static native void unpauseRendering();

    /**
     * When reset is true, the native client thread is reset before the player is created. The
     * native parameter fetch runs last, once the activity is stored and the player and list exist.
     */
    public static void SetActivity(Activity inActivity, boolean reset)
    {
        mClientActivity = inActivity;
        mActivityWasSet = true;

        if(reset)
            resetClientThread();

            
        if(mMediaPlayer == null && mMusicFileList == null)
        {
            mMediaPlayer = new MediaPlayer();
            mMusicFileList = new MusicFileList(mMediaPlayer);
        }
        
        tryGettingLowLevelAudioParams();
    }

    public static void SetRenderingPauseState(boolean pauseState)
    {
        if(pauseState)
          pauseRendering();
        else
          unpauseRendering();
    }

    /**
     * Boxed, so comparisons against the int API level unbox it.
     */
    public static Integer CheckAPILevel()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
    public static boolean ImplementsAudioLowLatency()
    {
        // Before SetActivity this returns false; after, whether the device declares low latency audio.
        if(mClientActivity == null)
            return false;
        return mClientActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }

    public static String getNativeSampleRate()
    {
        // Gives null before SetActivity, and an empty string below the API level that has the property.
        if(mClientActivity == null)
            return null;
        String sampleRate = "";
        // On API 16, for example, the check against JELLY_BEAN_MR1 (17) fails and the empty string
        // is returned.
        if(CheckAPILevel() >= mCheckPropertiesAllowedAPILevel)
        {
            AudioManager am = (AudioManager) mClientActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // getProperty returns the value as a decimal string, or null when the device does not
            // report it.
            sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        }
        return sampleRate;
    }

    public static String getFramesPerBuffer()
    {
        // Gives null before SetActivity, and an empty string below the API level that has the property.
        if(mClientActivity == null)
            return null;
        String framesPerBuffer = "";
        if(CheckAPILevel() >= mCheckPropertiesAllowedAPILevel)
        {
            AudioManager am = (AudioManager) mClientActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            framesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        return framesPerBuffer;
    }
    

    /**
     * Only a false preference acts, and only while music is active. A true preference does
     * nothing, so music paused earlier is never resumed here.
     */
    public static void audioSetUserMusicPreference(boolean isPreferred)
    {
        if(mClientActivity != null && !isPreferred)
        {
            AudioManager am = (AudioManager) mClientActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // no active music - no action needed
            if(!am.isMusicActive())
                return;

            
            Intent intent = new Intent(mMediaServiceCommand);
            intent.putExtra("command", "pause");
            mClientActivity.sendBroadcast(intent);
        }
    }

    public static boolean audioIsUserMusicActive()
    {
        if(mClientActivity == null)
            return false;
        AudioManager am = (AudioManager) mClientActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return am.isMusicActive();
    }

    public static void musicPlayerReadLibrary()
    {
        findAllAudioItems();
    }
    
    
    public static void musicPlayerPlay()
    {
        if(mMediaPlayer == null)
            return;

        // An empty list, such as one before musicPlayerReadLibrary has run, leaves playback
        // unchanged.
        if(mMusicFileList.Size() > 0)
        {
            // Stopping ends the current track. A failure here is only logged, and a new track is
            // still chosen.
            try
            {
                if(mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                System.out.println("DeAL Audio in musicPlayerPlay() stop");
            }
            
            
            Random rand = new Random();
            // Picks an index from 0 to Size() - 1.
            int randIdx = rand.nextInt(mMusicFileList.Size());
            
            System.out.println("randidx: " + randIdx);
            MusicFile fi = mMusicFileList.Get(randIdx);

            if(fi != null)
            {
                try
                {
                    // reset returns the player to idle, so setDataSource is accepted whatever
                    // state the stop left it in.
                    mMediaPlayer.reset();
                    
                    mMediaPlayer.setDataSource(fi.mPath);

                    // prepare is synchronous and blocks until the file is ready to start.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    System.out.println("DeAL Audio in musicPlayerPlay()");
                    // A track that fails to load is removed and another random pick is made. Each
                    // retry shrinks the list by one: with one bad track left, it is removed, the
                    // list size becomes 0, and the recursive call stops at the Size() check.
                    if(!mMusicFileList.isEmpty())
                    {
                        System.out.println("retried mediaplayer");
                        mMusicFileList.Remove(randIdx);
                        musicPlayerPlay(); // retry play
                    }
                }
            }
        }
    }

    // note the next 3 operations can throw errors, so they are wrapped in trycatch 
    public static void musicPlayerPause()
    {
        try
        {
            // The isPlaying check leaves an idle or stopped player alone.
            if(mMediaPlayer != null && mMediaPlayer.isPlaying())
            {
                mMediaPlayer.pause();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("DeAL Audio in musicPlayerPause()");
        }
    }

    
    public static void musicPlayerResume()
    {
        if(mMediaPlayer != null)
        {
            try
            {
                // From paused, start resumes at the same position. From stopped, start is an
                // invalid MediaPlayer state, and the resulting error is caught and logged.
                mMediaPlayer.start();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                System.out.println("DeAL Audio in musicPlayerResume()");
            }
        }
    }

    public static void musicPlayerStop()
    {
        
        try
        {
            if(mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("DeAL Audio in musicPlayerStop()");
        }
    }

    /**
     * Queries the external media store sorted by title and copies the title, path, artist, album,
     * id and duration of each row into a new MusicFile. The method returns early when no activity
     * is set or the query gives null, so the previous list survives a failed query.
     */
    private static void findAllAudioItems()
    {
        if(mClientActivity == null)
            return;
        
        ContentResolver resolver = mClientActivity.getApplicationContext().getContentResolver();
        String sortOrder = MediaStore.Audio.Media.TITLE;
        //these are public static fields
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
        MusicFile fi;
        
        if (c!=null) 
        { 
            // Reading the library again replaces the tracks read before.
            if(mMusicFileList != null)
                mMusicFileList.clear();
            while (c.moveToNext())
            {
                fi = new MusicFile();
                // Columns are looked up by name with getColumnIndex, so the column order of the
                // query result does not matter.
                fi.mTitle = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                fi.mPath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                fi.mArtist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                fi.mAlbum = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                fi.mId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                fi.mTime = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                
                if(mMusicFileList != null)
                {
                    System.out.println("Adding music file: " + fi.mTitle);
                    mMusicFileList.Add(fi);
                }
            } 
            // The cursor is closed only after every row has been read.
            c.close();
        } 

    }
    
    /**
     * Returns the deal_recorder folder under the public Downloads directory, creating it on
     * demand. The trailing separator lets callers append a file name directly. The activity only
     * gates the call and is not otherwise used.
     */
    public static String getExternalStoragePublicDirectory()
    {
        if(mClientActivity == null)
            return null;
        
        String recorderDirName = "deal_recorder";
        File recorderDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), recorderDirName);

        if(!recorderDir.exists())
        {
            recorderDir.mkdirs();
        }
        
        return recorderDir.getAbsolutePath() + File.separator;
    }

    /**
     * Lazily cached, so the first call after SetActivity fixes the returned manager.
     */
    public static AssetManager getAssetManager()
    {
        if(mClientActivity != null && mAssetManager == null)
            mAssetManager = mClientActivity.getAssets();
        
        return mAssetManager;
    }
    
    /** Test Java (called by C++) */
    public static boolean audioCalledFromNDK()
    {
        // Prints a marker and returns true so native code can confirm that a call into Java works.
        System.out.println("audioCalledFromNDK");
        return true;
    }

    /** load DeAL lib */
    static
    {
        // Runs when the class is initialised, so the library is loaded before any of the native
        // methods above can be reached.
        System.loadLibrary(mDealJniLibName);
    }
}
