/*
 * An ArrayList of MusicFile tracks whose Size, Get, Remove and Add each pass straight to the
 * list's own method, so indexes and errors are ArrayList's.
 */
package com.ObtaRel.DeAL;

import android.media.MediaPlayer;

import java.util.ArrayList;

/** The tracks that Audio's player picks from */
public class MusicFileList extends ArrayList<MusicFile>
{
    public MusicFileList(MediaPlayer player)
    {
    }

    public int Size()
    {
        return size();
    }

    public MusicFile Get(int index)
    {
        return get(index);
    }

    public void Remove(int index)
    {
        remove(index);
    }

    public void Add(MusicFile file)
    {
        add(file);
    }
}
