/*
 * Stand-in for the phone's media store (test scope): a ContentProvider for the "media" authority
 * holding the audio files a test puts on the phone. Audio media, artists, albums and an artist's
 * albums are answered from a small in-memory SQLite table (so the app's selections and sort
 * orders work as on a phone), each file's bytes are opened from its content uri, and the media
 * player is told each file's length.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.ByteArrayInputStream;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PhoneMedia extends ContentProvider {
    private static PhoneMedia instance;
    private SQLiteDatabase db;

    /** Puts the media store on the phone (once a test). */
    public static PhoneMedia install() {
        instance = Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY).get();
        return instance;
    }

    /** Adds an audio file (the next track of its album); returns its media id. */
    public static long add(String title, String artist, String album, String mimeType, byte[] bytes) {
        SQLiteDatabase db = instance.db;
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("title_key", title.toLowerCase());
        v.put("artist", artist);
        v.put("artist_key", artist.toLowerCase());
        v.put("artist_id", idOf(db, "artist", artist));
        v.put("album", album);
        v.put("album_key", album.toLowerCase());
        v.put("album_id", idOf(db, "album", album));
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM audio WHERE album = ?", new String[] {album})) {
            c.moveToFirst();
            v.put("track", c.getInt(0) + 1);
        }
        String ext = "audio/mpeg".equals(mimeType) ? ".mp3" : ".m4a";
        v.put("_display_name", title + ext);
        v.put("_data", "/sdcard/Music/" + title + ext);
        v.put("_size", bytes.length);
        v.put("mime_type", mimeType);
        // Every file gets the same 180-second duration whatever its bytes hold, and the media
        // player below is told the same length, while the phone's media store reads each file's
        // duration from its own metadata.
        v.put("duration", 180000);
        v.put("is_music", 1);
        long id = db.insert("audio", null, v);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        return id;
    }

    private static long idOf(SQLiteDatabase db, String column, String name) {
        try (Cursor c = db.rawQuery("SELECT " + column + "_id FROM audio WHERE " + column + " = ?",
                new String[] {name})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(DISTINCT " + column + "_id) FROM audio", null)) {
            c.moveToFirst();
            return c.getLong(0) + 1;
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_key TEXT,"
                + " artist TEXT, artist_key TEXT, artist_id INTEGER, album TEXT, album_key TEXT, album_id INTEGER,"
                + " track INTEGER, _display_name TEXT, _data TEXT, _size INTEGER, mime_type TEXT, duration INTEGER, is_music INTEGER)");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
                + " artist_key, NULL AS album_art, COUNT(*) AS numsongs, COUNT(*) AS numsongs_by_artist,"
                + " NULL AS minyear, NULL AS maxyear FROM audio GROUP BY album_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // external/audio/{media[/id] | artists[/id[/albums]] | albums[/id]}
        List<String> path = uri.getPathSegments();
        // Only the audio collections answer here; any other uri, such as images or video, gives
        // null, where the phone's media store would return a cursor.
        if (path.size() < 3 || !"audio".equals(path.get(1))) {
            return null;
        }
        SQLiteQueryBuilder q = new SQLiteQueryBuilder();
        String table = path.get(2);
        if ("media".equals(table)) {
            q.setTables("audio");
        } else if ("artists".equals(table) && path.size() == 5 && "albums".equals(path.get(4))) {
            q.setTables("albums");
            q.appendWhere("artist_id = " + Long.parseLong(path.get(3)));
        } else if ("artists".equals(table) || "albums".equals(table)) {
            q.setTables(table);
        } else {
            return null;
        }
        if (path.size() == 4) {
            q.appendWhere("_id = " + Long.parseLong(path.get(3)));
        }
        return q.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c != null && uri.getPathSegments().size() == 4 && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Writes are not stored: inserts give null, and deletes and updates change nothing and report
     * 0, while the phone's media store writes the row and returns its new uri or the count of rows
     * changed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
