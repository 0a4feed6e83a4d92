/*
 * Exposes the app's SQLite tables through a ContentProvider under the authority
 * com.norvavel.music.fm, routing every call by the integer code the static UriMatcher gives the
 * uri. Collection uris act on a whole table with the caller's selection, while item uris take the
 * trailing number and prepend it as an id clause. Each operation fetches the database through the
 * helper built in onCreate, which the framework runs before any other call, and stores it in the
 * shared db field. Inserts and updates tell the ContentResolver which rows changed, and query
 * cursors register for those notifications so observers can refresh.
 */
package com.norvavel.music.fm.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.norvavel.music.fm.util.LogUtil;

public class MusicProvider extends ContentProvider
{
    /**
     * Odd codes mark a whole-table uri and the next even code the same table with an id; the #
     * wildcard only matches digits, so item uris always end in a numeric segment, and NO_MATCH
     * yields -1, which every switch sends to its default branch.
     */
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        mMatcher.addURI("com.norvavel.music.fm", "music_info", 1);
        mMatcher.addURI("com.norvavel.music.fm", "music_info/#", 2);
        mMatcher.addURI("com.norvavel.music.fm", "t_msg", 5);
        mMatcher.addURI("com.norvavel.music.fm", "t_msg/#", 6);
        mMatcher.addURI("com.norvavel.music.fm", "t_gamelist", 9);
        mMatcher.addURI("com.norvavel.music.fm", "t_gamelist/#", 10);
        mMatcher.addURI("com.norvavel.music.fm", "t_cache", 11);
        mMatcher.addURI("com.norvavel.music.fm", "t_cache/#", 12);
        mMatcher.addURI("com.norvavel.music.fm", "t_folder", 13);
        mMatcher.addURI("com.norvavel.music.fm", "t_folder/#", 14);
        mMatcher.addURI("com.norvavel.music.fm", "t_file", 15);
        mMatcher.addURI("com.norvavel.music.fm", "t_folder_num/#", 18);
        mMatcher.addURI("com.norvavel.music.fm", "t_folder_num", 17);
        mMatcher.addURI("com.norvavel.music.fm", "t_fans_num/#", 20);
        mMatcher.addURI("com.norvavel.music.fm", "t_fans_num", 19);
    }

    /**
     * Created once in onCreate; every operation calls getWritableDatabase on it before touching a
     * table.
     */
    MusicSQLiteOpenHelper dbHelper;
    /**
     * Overwritten at the start of each operation, so it only holds the handle of the latest call
     * and no method relies on a value left by another.
     */
    SQLiteDatabase db;

    /**
     * Deletes rows and returns how many went, as SQLiteDatabase.delete counts them; selection and
     * selectionArgs pass straight to SQLite, and item uris narrow the delete to one row.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = 0;
        db = dbHelper.getWritableDatabase();
        switch (mMatcher.match(uri))
        {
            case 1:
                count = db.delete("music_info", selection, selectionArgs);
                break;
            case 5:
                count = db.delete("t_msg", selection, selectionArgs);
                break;
            case 9:
                count = db.delete("t_gamelist", selection, selectionArgs);
                break;
            case 11:
                count = db.delete("t_cache", selection, selectionArgs);
                break;
            case 13:
                count = db.delete("t_folder", selection, selectionArgs);
                break;
            case 15:
                count = db.delete("t_file", selection, selectionArgs);
                break;
            case 17:
                count = db.delete("t_folder_num", selection, selectionArgs);
                break;
            case 19:
                count = db.delete("t_fans_num", selection, selectionArgs);
                break;
            case 2:
                String AcId = uri.getPathSegments().get(1);
                count = db.delete("music_info", "_id=" + AcId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 6:
                AcId = uri.getPathSegments().get(1);
                count = db.delete("t_msg", "_id=" + AcId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 10:
                AcId = uri.getPathSegments().get(1);
                count = db.delete("t_gamelist", "_id=" + AcId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 14:
                AcId = uri.getPathSegments().get(1);
                // Folder item uris match the number against folder_id rather than _id; update
                // keeps the same rule for t_folder/#.
                count = db.delete("t_folder", "folder_id=" + AcId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            // Codes 12, 18 and 20 have no case here, so deletes through those uris throw like
            // unmatched ones, before any notification.
            default:
                throw new IllegalArgumentException("can not delete from uri " + uri);
        }
        // Sent after every matched branch, even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only music_info uris have a MIME type, dir for the table and item for one row; every other
     * uri, including the other tables, throws.
     */
    @Override
    public String getType(Uri uri)
    {
        switch (mMatcher.match(uri))
        {
            case 1:
                return "vnd.android.cursor.dir/apps";
            case 2:
                return "vnd.android.cursor.item/apps";
        }
        throw new IllegalArgumentException("Unknow uri");
    }

    /**
     * Inserts one row and returns the content uri of the new row, built from the matching Music
     * constant and the rowid SQLite returns. The second argument of each insert names a column
     * SQLite may set to null so that empty values still produce a row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // values is dereferenced here for the log, so callers must pass a non-null ContentValues.
        LogUtil.Verbose(getClass().getSimpleName(), uri.toString() + values.toString());
        db = dbHelper.getWritableDatabase();
        Uri insertUri = null;
        switch (mMatcher.match(uri))
        {
            case 1:
                long id = db.insert("music_info", "music_id", values);
                LogUtil.Verbose(getClass().getSimpleName(), "rowid:" + id);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive rowid gets a uri
                // and a notification; rowid 42 gives Music.CONTENT_URI with 42 appended as its
                // last segment.
                if (id > 0L) {
                    insertUri = ContentUris.withAppendedId(Music.CONTENT_URI, id);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case 5:
                long msgid = db.insert("t_msg", "_id", values);
                LogUtil.Verbose(getClass().getSimpleName(), "rowid:" + msgid);
                if (msgid > 0L)
                {
                    insertUri = ContentUris.withAppendedId(Music.CONTENT_MSG_URI, msgid);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case 9:
                long gamelistid = db.insert("t_gamelist", "packageName", values);
                LogUtil.Verbose(getClass().getSimpleName(), "rowid:" + gamelistid);
                if (gamelistid > 0L)
                {
                    insertUri = ContentUris.withAppendedId(Music.CONTENT_GAMES_URI, gamelistid);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case 11:
                long cacheid = db.insert("t_cache", "_content", values);
                LogUtil.Verbose(getClass().getSimpleName(), "rowid:" + cacheid);
                if (cacheid > 0L)
                {
                    insertUri = ContentUris.withAppendedId(Music.CONTENT_CACHE_URI, cacheid);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case 13:
                long folderid = db.insert("t_folder", "folder_id", values);
                LogUtil.Verbose(getClass().getSimpleName(), "rowid:" + folderid);
                if (folderid > 0L)
                {
                    insertUri = ContentUris.withAppendedId(Music.CONTENT_FOLDER_URI, folderid);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case 15:
                long fileid = db.insert("t_file", "file_id", values);
                LogUtil.Verbose(getClass().getSimpleName(), "rowid:" + fileid);
                if (fileid > 0L)
                {
                    insertUri = ContentUris.withAppendedId(Music.CONTENT_FILES_URI, fileid);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case 17:
                long foldernumid = db.insert("t_folder_num", "folder_num_id", values);
                LogUtil.Verbose(getClass().getSimpleName(), "rowid:" + foldernumid);
                if (foldernumid > 0L)
                {
                    insertUri = ContentUris.withAppendedId(Music.CONTENT_FOLDERNUM_URI, foldernumid);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case 19:
                long fansnumid = db.insert("t_fans_num", "_id", values);
                LogUtil.Verbose(getClass().getSimpleName(), "rowid:" + fansnumid);
                if (fansnumid > 0L)
                {
                    insertUri = ContentUris.withAppendedId(Music.CONTENT_FANSNUM_URI, fansnumid);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            }
        // a failed insert or an unsupported uri leaves insertUri unset
        if (insertUri != null)
        {
            return insertUri;
        }
        // Callers get an exception rather than null, so a failed insert has to be caught as
        // IllegalArgumentException.
        throw new IllegalArgumentException("can not insert from uri" + uri);
    }

    /**
     * Only builds the helper; the database itself is opened by the first getWritableDatabase call
     * in an operation. Returning true tells the framework the provider loaded.
     */
    @Override
    public boolean onCreate()
    {
        dbHelper = new MusicSQLiteOpenHelper(getContext());
        return true;
    }

    /**
     * Returns a cursor over the matched table with the caller's projection, selection and sort
     * order, with no grouping. Only music_info, t_msg and t_gamelist accept an item uri here; the
     * other tables answer only to their table uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        // The writable handle also serves reads, so queries use the same database object as the
        // writes.
        db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        switch (mMatcher.match(uri))
        {
            case 1:
                cursor = db.query("music_info", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 5:
                cursor = db.query("t_msg", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 9:
                cursor = db.query("t_gamelist", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 11:
                cursor = db.query("t_cache", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 13:
                cursor = db.query("t_folder", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 15:
                cursor = db.query("t_file", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 17:
                cursor = db.query("t_folder_num", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 19:
                cursor = db.query("t_fans_num", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                // Builds the same _id=N AND (selection) clause as delete, so t_gamelist/3 with no
                // selection runs with _id=3.
                String MusicId = uri.getPathSegments().get(1);
                cursor = db.query("music_info", projection, "_id=" + MusicId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs, null, null, sortOrder);
                break;
            case 6:
                MusicId = uri.getPathSegments().get(1);
                cursor = db.query("t_msg", projection, "_id=" + MusicId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs, null, null, sortOrder);
                break;
            case 10:
                MusicId = uri.getPathSegments().get(1);
                cursor = db.query("t_gamelist", projection, "_id=" + MusicId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        // cursor is non-null here because every unmatched code throws first. Registering the uri
        // lets the cursor learn of notifyChange calls on it and, since cursors also observe
        // descendants, on item uris below it, such as the ones insert and update send when the
        // Music constants share this path.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Updates rows and returns the count from SQLiteDatabase.update. music_info, t_msg and
     * t_gamelist notify each affected item uri, their item forms notify the single id, and
     * t_cache, t_file, t_folder_num, t_fans_num and table-wide t_folder update without any
     * notification.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (mMatcher.match(uri))
        {
            case 1:
                List<Integer> ids = new ArrayList<Integer>();
                Cursor cur = null;
                try
                {
                    // collect every row the selection touches before its values change
                    String[] columns = { "_id" };
                    cur = db.query("music_info", columns, selection, selectionArgs, null, null, null);
                    while (cur.moveToNext())
                    {
                        // getColumnIndexOrThrow throws if _id is absent; the catch below then
                        // keeps whatever ids were read so far.
                        ids.add(cur.getInt(cur.getColumnIndexOrThrow("_id")));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (cur != null)
                        cur.close();
                }
                // Runs only after the id cursor is closed; if the id query failed, the update
                // still goes ahead and fewer or no row uris are notified.
                count = db.update("music_info", values, selection, selectionArgs);
                for (int cid : ids)
                {
                    // One notification per row, so ids 3 and 8 give the uris for 3 and 8 under
                    // Music.CONTENT_URI rather than one for the whole table.
                    getContext().getContentResolver().notifyChange(
                            ContentUris.withAppendedId(Music.CONTENT_URI, cid), null);
                }
                // Returns straight away, skipping the shared return at the end of the method.
                return count;
            case 5:
                count = db.update("t_msg", values, selection, selectionArgs);
                Cursor msgcur = null;
                try
                {
                    String[] columns = { "_id" };
                    // Unlike music_info, the ids are read after the update, so the selection is
                    // matched against the rows' new values.
                    msgcur = db.query("t_msg", columns, selection, selectionArgs, null, null, null);
                    while (msgcur.moveToNext())
                    {
                        int cid = msgcur.getInt(msgcur.getColumnIndexOrThrow("_id"));
                        getContext().getContentResolver().notifyChange(
                                ContentUris.withAppendedId(Music.CONTENT_MSG_URI, cid), null);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (msgcur != null)
                        msgcur.close();
                }
                return count;
            case 9:
                count = db.update("t_gamelist", values, selection, selectionArgs);
                Cursor dlcur = null;
                try
                {
                    String[] columns = { "_id" };
                    // Same order as t_msg: update first, then one notification per matching _id
                    // under Music.CONTENT_GAMES_URI.
                    dlcur = db.query("t_gamelist", columns, selection, selectionArgs, null, null, null);
                    while (dlcur.moveToNext())
                    {
                        int cid = dlcur.getInt(dlcur.getColumnIndexOrThrow("_id"));
                        getContext().getContentResolver().notifyChange(
                                ContentUris.withAppendedId(Music.CONTENT_GAMES_URI, cid), null);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (dlcur != null)
                        dlcur.close();
                }
                return count;
            case 11:
                // These tables update without any notifyChange, so cursors on them are not told of
                // the change.
                count = db.update("t_cache", values, selection, selectionArgs);
                break;
            case 13:
                count = db.update("t_folder", values, selection, selectionArgs);
                break;
            case 15:
                count = db.update("t_file", values, selection, selectionArgs);
                break;
            case 17:
                count = db.update("t_folder_num", values, selection, selectionArgs);
                break;
            case 19:
                count = db.update("t_fans_num", values, selection, selectionArgs);
                break;
            case 2:
                // Same id clause as delete, with the selection bracketed behind _id=N.
                String AcId = uri.getPathSegments().get(1);
                count = db.update("music_info", values, "_id=" + AcId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                try
                {
                    // Long.valueOf parses the digits the matcher already accepted; a number too
                    // long for a long throws, and the catch drops only the notification, keeping
                    // the update and its count.
                    getContext().getContentResolver().notifyChange(
                            ContentUris.withAppendedId(Music.CONTENT_URI, Long.valueOf(AcId).longValue()), null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 6:
                String msgId = uri.getPathSegments().get(1);
                count = db.update("t_msg", values, "_id=" + msgId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                try
                {
                    getContext().getContentResolver().notifyChange(
                            ContentUris.withAppendedId(Music.CONTENT_MSG_URI, Long.valueOf(msgId).longValue()), null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 10:
                msgId = uri.getPathSegments().get(1);
                count = db.update("t_gamelist", values, "_id=" + msgId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                try
                {
                    getContext().getContentResolver().notifyChange(
                            ContentUris.withAppendedId(Music.CONTENT_GAMES_URI, Long.valueOf(msgId).longValue()), null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 14:
                msgId = uri.getPathSegments().get(1);
                // folder_id, not _id, is the key for folder item uris, matching delete.
                count = db.update("t_folder", values, "folder_id=" + msgId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                try
                {
                    getContext().getContentResolver().notifyChange(
                            ContentUris.withAppendedId(Music.CONTENT_FOLDER_URI, Long.valueOf(msgId).longValue()), null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            // Unmatched codes, including 12, 18 and 20, throw here before any write.
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        // Reached by the item uris and the tables without notification; the music_info, t_msg and
        // t_gamelist table cases return earlier.
        return count;
    }
}
