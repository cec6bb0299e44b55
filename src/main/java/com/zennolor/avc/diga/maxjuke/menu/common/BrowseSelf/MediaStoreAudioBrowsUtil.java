/*
 * Queries the Android MediaStore through a ContentResolver and turns the rows into BrowseData
 * items. getCursorUtil builds a WHERE clause from an optional artist key, album key and MIME-type
 * list. When a song id is given but the result has no _ID column, it replaces the cursor with a
 * one-row MatrixCursor that carries that id. The getItemList overloads read a cursor from its
 * current position, building one BrowseData per row into a new or supplied list. The third
 * overload also fills a MaxFtpDataContainer keyed by the numeric id, each entry starting
 * unselected.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zennolor.avc.diga.maxjuke.Funcs;

import java.util.ArrayList;

public class MediaStoreAudioBrowsUtil {

    private Context mContext;

    public MediaStoreAudioBrowsUtil(Context context) {
        mContext = context;
    }

    /**
     * Same query as the static form, using the context given to the constructor.
     */
    public Cursor getCursorUtil(Uri uri_raw, String orderColumn, String target_artist, String target_album, String mediaPlane, String target_songID) {
        return getCursorUtil(mContext, uri_raw, orderColumn, target_artist, target_album, mediaPlane, target_songID);
    }

    /**
     * Any null filter is left out. For example, artist "a", album null and mediaPlane
     * "'audio/mpeg'" give the selection "artist_key = ?  AND mime_type IN('audio/mpeg') " with
     * arguments {"a"}. mediaPlane is pasted into the clause as text, not bound, so it must already
     * be a quoted, comma-separated list.
     */
    public static Cursor getCursorUtil(Context context, Uri uri_raw, String orderColumn, String target_artist, String target_album, String mediaPlane, String target_songID) {
        Uri uri;
        String selection;
        ArrayList<String> selectionArgs = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        if (target_artist != null) {
            sb.append(MediaStore.Audio.Media.ARTIST_KEY);
            sb.append(" = ? ");
            selectionArgs.add(target_artist);
        }

        if (target_album != null) {
            // AND is added only after an earlier condition, detected by a non-empty argument list.
            // mediaPlane adds no argument, which is why it must come last.
            if (!selectionArgs.isEmpty()) {
                sb.append(" AND ");
            }
            sb.append(MediaStore.Audio.Media.ALBUM_KEY);
            sb.append(" = ? ");
            selectionArgs.add(target_album);
        }

        if (mediaPlane != null) {
            if (!selectionArgs.isEmpty()) {
                sb.append(" AND ");
            }
            // even if mediaPlane cannot be obtained, query is executed by the Uri plane
            sb.append(MediaStore.Files.FileColumns.MIME_TYPE);
            sb.append(" IN(");
            sb.append(mediaPlane);
            sb.append(") ");
        }

        selection = sb.toString();
        // With no filter at all the selection becomes null, so the query returns every row of the
        // Uri.
        if (selection.length() <= 0) {
            selection = null;
        }

        // When the list is empty, toArray(new String[1]) still returns a one-element array holding
        // null, so the next lines replace it with null to match the missing placeholders.
        String[] selection_args_array = selectionArgs.toArray(new String[1]);
        if (selectionArgs.isEmpty()) {
            selection_args_array = null;
        }

        uri = uri_raw;

        Cursor cursor = context.getContentResolver().query(
                uri,
                null,
                selection,
                selection_args_array,
                orderColumn);

        if (cursor != null) {

            int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            // Applies only when a song id is given and the query result lacks _ID. For example, a
            // 3-column result becomes a 4-column MatrixCursor with _ID first, set to
            // target_songID, followed by the first row's values as strings. An empty result leaves
            // those values null.
            if (!TextUtils.isEmpty(target_songID) && columnIndex == -1) {
                String[] columnNameArray = new String[cursor.getColumnCount() + 1];
                String[] dataArray = new String[cursor.getColumnCount() + 1];
                columnNameArray[0] = MediaStore.Files.FileColumns._ID;
                dataArray[0] = target_songID;
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    columnNameArray[i + 1] = cursor.getColumnName(i);
                    int index = cursor.getColumnIndex(columnNameArray[i + 1]);
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        dataArray[i + 1] = cursor.getString(index);
                    }
                }
                MatrixCursor matrixCursor = new MatrixCursor(columnNameArray);
                matrixCursor.addRow(dataArray);
                cursor = matrixCursor;
            }
        }
        return cursor;
    }

    /**
     * Reads from the cursor's current position through moveToNext, so rows already passed are
     * skipped. A null cursor gives an empty list.
     */
    public static ArrayList<BrowseData> getItemList(Cursor cursor) {
        ArrayList<BrowseData> browseDataList = new ArrayList<BrowseData>();

        // clean existing data
        browseDataList.clear();

        BrowseData item = null;
        long duration;
        while (cursor != null && cursor.moveToNext()) {
            // Duration comes from Funcs.getDURATION and is stored as its decimal string.
            duration = Funcs.getDURATION(cursor);
            item = new BrowseData(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                    true,
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                    null,
                    String.valueOf(duration),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE))
            );
            browseDataList.add(item);
        }

        return browseDataList;

    }

    /**
     * Clears and refills the caller's list and returns that same list. A null target returns null
     * without reading the cursor.
     */
    public static ArrayList<BrowseData> getItemList(Cursor cursor, ArrayList<BrowseData> target) {
        ArrayList<BrowseData> browseDataList;

        if (target == null) {
            return target;
        } else {
            browseDataList = target;
        }

        // clean existing data
        browseDataList.clear();

        BrowseData item = null;
        long duration;
        while (cursor != null && cursor.moveToNext()) {
            duration = Funcs.getDURATION(cursor);
            item = new BrowseData(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                    true,
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                    null,
                    String.valueOf(duration),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE))
            );
            browseDataList.add(item);
        }

        return browseDataList;
    }

    /**
     * Fills the list, the container, or both from one pass over the cursor. With no container it
     * delegates to the list-only overload, and with neither it does nothing.
     */
    public static void getItemList(Cursor cursor, ArrayList<BrowseData> browseDataList, MaxFtpDataContainer maxFtpDataContainer) {
        if (browseDataList == null && maxFtpDataContainer == null) {
            return;
        }
        if (maxFtpDataContainer == null) {
            getItemList(cursor, browseDataList);
            return;
        }
        // clean existing data
        if (browseDataList != null) {
            browseDataList.clear();
        }
        if (maxFtpDataContainer != null) {
            maxFtpDataContainer.clear();
        }

        // Holds the container's monitor for the whole clear-free fill loop, with both targets
        // already cleared above.
        synchronized (maxFtpDataContainer) {
            BrowseData item = null;
            long duration;
            while (cursor != null && cursor.moveToNext()) {
                duration = Funcs.getDURATION(cursor);
                String id = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Audio.Media._ID));

                item = new BrowseData(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        id,
                        true,
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                        null,
                        String.valueOf(duration),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));

                if (browseDataList != null) {
                    browseDataList.add(item);
                }

                if (maxFtpDataContainer != null) {
                    // Integer.valueOf throws NumberFormatException if a row's _ID is not a decimal
                    // integer. Each entry starts with false alongside its item.
                    maxFtpDataContainer.put(Integer.valueOf(id),
                            new MaxFtpDataContainer.FtpSelectInfo(false, item));
                }
            }
        }

    }
}
