package com.ObtaRel.DeAL;

/** One track of the device's music library, as the media store lists it */
public class MusicFile
{
    public String mTitle;
    public String mPath;
    public String mArtist;
    public String mAlbum;
    public long mId;
    public long mTime;
}
