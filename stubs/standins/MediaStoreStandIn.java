package standins;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media store, which Robolectric lacks: a provider for MediaStore.AUTHORITY
 * that lists the files of one music folder, read at each query, as the device's music. The files are
 * untagged, so artist and album are unknown, and nothing is decoded, so the duration is left empty.
 * Each listed file goes to the decoder stand-in.
 */
public class MediaStoreStandIn extends ContentProvider
{
    private static final String[] mColumns = {
        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION };

    private File mFolder;

    /** Serves the files of the folder as the device's music */
    public static void Serve(File folder)
    {
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get().mFolder = folder;
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if(!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri))
            return null;
        File[] files = mFolder.listFiles(File::isFile);
        if(files == null)
            files = new File[0];
        Arrays.sort(files);
        List<Object[]> rows = new ArrayList<>();
        for(int i = 0; i < files.length; i++)
        {
            String name = files[i].getName();
            String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            rows.add(new Object[] { i + 1L, title, files[i].getAbsolutePath(),
                MediaStore.UNKNOWN_STRING, MediaStore.UNKNOWN_STRING, null });
            DecoderStandIn.Register(files[i]);
        }
        int sortColumn = Arrays.asList(mColumns).indexOf(sortOrder);
        if(sortColumn >= 0)
            rows.sort(Comparator.comparing(row -> (Comparable<Object>) row[sortColumn], Comparator.nullsFirst(Comparator.naturalOrder())));
        MatrixCursor cursor = new MatrixCursor(mColumns);
        rows.forEach(cursor::addRow);
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
