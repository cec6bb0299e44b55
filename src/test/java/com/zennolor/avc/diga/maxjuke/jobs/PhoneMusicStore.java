/*
 * Test helper of the music-player job tests: the phone's MediaStore audio tables for a few
 * tracks, as a content provider registered for authority "media". It answers the app's queries
 * (media, artists, albums and an artist's albums) from MatrixCursors, applying the "col = ?" and
 * "col IN(...)" terms of the selection and the sort column.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PhoneMusicStore extends ContentProvider {
    private static final String[] MEDIA = {"_id", "title", "artist", "album", "artist_key", "album_key",
        "artist_id", "album_id", "track", "duration", "_size", "_data", "mime_type"};
    private static final String[] ARTISTS = {"_id", "artist", "artist_key", "number_of_albums", "number_of_tracks"};
    private static final String[] ALBUMS = {"_id", "album", "artist", "artist_key", "album_key", "album_art", "numsongs"};
    private static final List<Object[]> TRACKS = new ArrayList<>();

    /** Registers the store with these tracks: {title, artist, album} each, ids from 1. */
    public static void install(String[]... tracks) {
        TRACKS.clear();
        List<String> artists = new ArrayList<>();
        for (String[] t : tracks) {
            long id = TRACKS.size() + 1;
            if (!artists.contains(t[1])) {
                artists.add(t[1]);
            }
            TRACKS.add(new Object[] {id, t[0], t[1], t[2], key(t[1]), key(t[2]), (long) artists.indexOf(t[1]) + 1,
                0L, TRACKS.size() + 1, "180000", "3000000", "/sdcard/Music/" + t[0] + ".mp3", "audio/mpeg"});
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    org.robolectric.RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Robolectric.setupContentProvider(PhoneMusicStore.class, "media");
    }

    private static String key(String s) {
        return s.toLowerCase();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String[] columns;
        List<Object[]> rows = new ArrayList<>();
        if (path.contains("media")) {
            columns = MEDIA;
            rows.addAll(TRACKS);
        } else if (path.contains("artists") && !path.contains("albums")) {
            columns = ARTISTS;
            Map<String, Object[]> byName = new LinkedHashMap<>();
            for (Object[] t : TRACKS) {
                Object[] a = byName.get((String) t[2]);
                if (a == null) {
                    byName.put((String) t[2], new Object[] {t[6], t[2], t[4], 1, 0});
                    a = byName.get((String) t[2]);
                }
                a[4] = (Integer) a[4] + 1;
            }
            rows.addAll(byName.values());
        } else {
            columns = ALBUMS;
            String artistId = path.contains("artists") ? path.get(path.indexOf("artists") + 1) : null;
            Map<String, Object[]> byName = new LinkedHashMap<>();
            for (Object[] t : TRACKS) {
                if (artistId != null && !artistId.equals(String.valueOf(t[6]))) {
                    continue;
                }
                if (!byName.containsKey((String) t[3])) {
                    byName.put((String) t[3], new Object[] {(long) byName.size() + 1, t[3], t[2], t[4], t[5], null, 1});
                }
            }
            rows.addAll(byName.values());
        }
        List<String> names = Arrays.asList(columns);
        int arg = 0;
        if (selection != null) {
            for (String term : selection.split("(?i) AND ")) {
                term = term.trim();
                if (term.endsWith("?")) {
                    String col = term.substring(0, term.indexOf('=')).trim();
                    String value = args[arg++];
                    rows.removeIf(r -> !value.equals(String.valueOf(r[names.indexOf(col)])));
                } else if (term.contains(" IN(")) {
                    String col = term.substring(0, term.indexOf(" IN(")).trim();
                    String list = term.substring(term.indexOf('(') + 1, term.lastIndexOf(')'));
                    rows.removeIf(r -> !list.contains("'" + r[names.indexOf(col)] + "'"));
                }
            }
        }
        if (sortOrder != null) {
            String col = sortOrder.replaceAll("(?i)lower\\((.*)\\)", "$1").trim();
            int i = names.indexOf(col);
            if (i >= 0) {
                rows.sort(Comparator.comparing(r -> String.valueOf(r[i]).toLowerCase()));
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] r : rows) {
            cursor.addRow(r);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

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
