/*
 * Keeps a local SQLite table, file_list_table, with one row per managed file: its name, timestamp,
 * size, sync state, revision code, upload and download permission flags, label and memo. Building
 * a manager runs setup at once. If no openable database file exists, one is created and filled by
 * copying a prebuilt asset. The file is then opened read-write and its rows are logged. Later
 * queries and updates all go through the single db field and mostly pick rows by FILE_NAME. Two
 * helpers compare the table's names with other name lists to find rows to add or drop.
 */
package torlaza.pro.voicerecorder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

// DBから情報を取得してくるクラス

class DataBaseManager
{
    /**
     * Set in loadFileListDataFromDB and used by every instance query and update below; it stays
     * null if setup or opening fails, so those methods need a successful construction first.
     */
    SQLiteDatabase db;

    Context context;
    /**
     * Opening happens here, so a manager is ready for queries as soon as it is built, provided the
     * database could be set up.
     */
    DataBaseManager(Context in_context)
    {
        context = in_context;

        loadFileListDataFromDB(Define.DB_NAME);

    }



    //-----------------------------------------------------------
    // write sample
    //-----------------------------------------------------------
    void write()
    {
        // The insert is positional, so the bound values map onto the table's columns in their
        // declared order.
        db.execSQL
        (
            "insert into file_list_table values (?,?,?,?)",
            new String[]
            {
                "ID199", "NEW NAME", "TIME STUMP", "true"
            }
        );
    }


    //-----------------------------------------------------------
    // loadFileListData From DB
    //-----------------------------------------------------------
    void loadFileListDataFromDB(String in_DB_Name)
    {
        // Setup must succeed before opening: initDataBase either finds an openable file or builds
        // one from the asset copy; on false nothing is opened and db is left unset.
        if(initDataBase(context, in_DB_Name))
        {
            try
            {
                Log.d("Test", "test 1");
                // The handle is kept in the field for the manager's lifetime; an IOException here,
                // wrapping the SQLite failure, skips the logging below.
                db = openDataBase(context, in_DB_Name);
                Log.d("Test", "test 2");




                // rawQueryでSelectクエリを発行
                Cursor c = db.rawQuery("select FILE_ID, FILE_NAME, TIME, SYNC_STATE from file_list_table", null);
                Log.d("Test", "test 3");

                c.moveToFirst();
                Log.d("Test", "test 4");

                // レコードから取得した値を出力
                int length = c.getCount();
                c.moveToFirst();
                // The loop runs getCount times and steps with moveToNext, so an empty table logs
                // nothing and never reads a column.
                for(int i = 0; i < length; i++)
                {
                    // Logs FILE_ID, FILE_NAME, TIME read as an int, and SYNC_STATE; nothing from
                    // these rows is kept.
                    Log.d
                            (
                                "DB",
                                "read : "  + c.getString(0) + ", " +
                                            c.getString(1) + ", " +
                                            c.getInt(2)    + ", " +
                                            c.getString(3)
    						);

                    c.moveToNext();
                }

                c.close();
            }
            catch(IOException e)
            {
                // The failure is only logged; the caller gets no signal and db may remain null.
                Log.d("Test", "ERROR from loadFileListDataFromDB");
            }

        }
    }


    public boolean checkExist(String in_filename)
    {

        String query = "select FILE_NAME from file_list_table where FILE_NAME = ?";

        Cursor c = db.rawQuery(query , new String[]{in_filename});
        // Any matching row counts, so several rows with the same name still give true; zero rows
        // give false.
        if(c.getCount() > 0)
        {
            c.close();
            return true;
        }

        c.close();
        return false;
    }

    public void addFileData(WavFileObj in_obj)
    {
        // The ID is the name and modification stamp joined with no separator, e.g. "rec1.wav" and
        // "12345" give "rec1.wav12345".
        String ID       = in_obj.filename + in_obj.last_modified;
        String filename = in_obj.filename;
        String time_stamp = in_obj.last_modified;
        // New rows start as SYNC_STATE_NOSYNC (0) with an empty label, revision code and memo.
        String sync_state = String.valueOf(0);
        String size = String.valueOf(in_obj.size);
        String label = "";
        String revision_code = "";
        String memo = "";
        String USER_DOWNLOAD_PERMISSION = "0";
        // The insert is positional with ten values, so their order has to match the table's column
        // order; both permission slots get "0", the NONE value of the upload and download flags.
        db.execSQL
                (
                        "insert into file_list_table values (?,?,?,?,?,?,?,?,?,?)",
                        new String[]
                                {
                                        ID, filename, time_stamp, sync_state, size, revision_code, USER_DOWNLOAD_PERMISSION, USER_DOWNLOAD_PERMISSION, label, memo
                                }
                );
    }

    public void addFileDataDownloading(String in_filename)
    {
        // Marks a file that is still arriving: each such row gets this same fixed ID, an empty
        // timestamp and size "1", and is set apart by SYNC_STATE_DOWNLODING (2).
        String ID       = "DOWNLOADING_FILE";
        String filename = in_filename;
        String time_stamp = "";
        String sync_state = String.valueOf(Define.SYNC_STATE_DOWNLODING);
        String size = "1";
        String label = "";
        String revision_code = "";
        String memo = "";
        String USER_DOWNLOAD_PERMISSION = "0";
        db.execSQL
                (
                        "insert into file_list_table values (?,?,?,?,?,?,?,?,?,?)",
                        new String[]
                                {
                                        ID, filename, time_stamp, sync_state, size, revision_code, USER_DOWNLOAD_PERMISSION, USER_DOWNLOAD_PERMISSION, label, memo
                                }
                );
    }

    public void deleteFileData(String in_filename)
    {
        // Removes every row with this name, so duplicate entries go together; an unknown name
        // changes nothing.
        db.execSQL
        (
            "DELETE from file_list_table where FILE_NAME = ?",
            new String[]
            {
                    in_filename
            }
        );


    }

    public void deleteAllData()
    {
        // Empties the whole table but leaves the database file and the open handle as they are.
        db.execSQL
                (
                        "DELETE from file_list_table"
                );


    }

    public void syncUpdate(String in_file_name, int in_sync_flag)
    {
        // The flag is stored as decimal text, e.g. SYNC_STATE_SYNCED becomes "3", on all rows that
        // share the name.
        String mode_string = String.valueOf(in_sync_flag);
        db.execSQL
        (
            "UPDATE file_list_table set SYNC_STATE = ? where FILE_NAME = ?",
            new String[]
            {
                    mode_string, in_file_name
            }
        );
    }

    public void writeRevision(String in_file_name, String revision_code, long size, String time_stump)
    {
        String size_string = String.valueOf(size);
        // Updates revision, size and time in one statement; the TIME and SIZE that
        // checkExistFileSizeAndTime compares are the ones written here.
        db.execSQL
                (
                        "UPDATE file_list_table set REVISION_CODE = ?, SIZE = ?, TIME = ? where FILE_NAME = ? ",
                        new String[]
                                {
                                        revision_code, size_string, time_stump, in_file_name
                                }
                );
    }

    public void setMemo(String filename, String memo)
    {
        db.execSQL
                (
                        "UPDATE file_list_table set MEMO = ? where FILE_NAME = ? ",
                        new String[]
                                {
                                        memo, filename
                                }
                );
    }

    public String getMemo(String _filename)
    {
        Cursor c = db.rawQuery("SELECT MEMO from file_list_table where FILE_NAME = ?", new String[]{_filename});
        // moveToFirst does no harm on an empty result, because getString is reached only when the
        // count is positive.
        c.moveToFirst();

        if (c.getCount() > 0)
        {
            // A null memo, an empty memo and a missing row all come back as "", so this method
            // never returns null.
            String memo = c.getString(0);
            if(memo == null)
            {
                c.close();
                return "";
            }
            if(memo.isEmpty())
            {
                c.close();
                return "";
            }
            c.close();
            return memo;
        }
        c.close();
        return "";
    }


    public void setLabel(String filename, String label)
    {
        db.execSQL
                (
                        "UPDATE file_list_table set LABEL = ? where FILE_NAME = ? ",
                        new String[]
                                {
                                        label, filename
                                }
                );
    }

    public String getLabel(String _filename)
    {
        Cursor c = db.rawQuery("SELECT LABEL from file_list_table where FILE_NAME = ?", new String[]{_filename});
        c.moveToFirst();

        if (c.getCount() > 0)
        {
            // Unlike getMemo, a missing row, a null LABEL and an empty LABEL all return null here,
            // so callers must check for null.
            String label = c.getString(0);
            if(label == null)
            {
                c.close();
                return null;
            }
            if(label.isEmpty())
            {
                c.close();
                return null;
            }
            c.close();
            return label;
        }
        c.close();
        return null;
    }


    public String getRevisionCode(String _filename)
    {
        Cursor c = db.rawQuery("SELECT REVISION_CODE from file_list_table where FILE_NAME = ?", new String[]{_filename});
        c.moveToFirst();

        if (c.getCount() > 0)
        {
            // Same handling as getMemo: a missing, null or empty revision code yields "".
            String revision = c.getString(0);
            if(revision == null)
            {
                c.close();
                return "";
            }
            if(revision.isEmpty())
            {
                c.close();
                return "";
            }
            c.close();
            return revision;
        }
        c.close();
        return "";
    }


    public void setDownloadPermissionFlag(String in_file_name, int mode)
    {
        setPermissionFlag(in_file_name, mode, true);
    }

    public void setUploadPermissionFlag(String in_file_name, int mode)
    {
        setPermissionFlag(in_file_name, mode, false);
    }

    /**
     * Both public setters come through here; is_download picks the column and the rest of the
     * statement is shared.
     */
    private void setPermissionFlag(String in_file_name, int mode, boolean is_download)
    {
        String query;
        if(is_download) query = "UPDATE file_list_table set USER_DOWNLOAD_PERMISSION = ? where FILE_NAME = ?";
        else            query = "UPDATE file_list_table set USER_UPLOAD_PERMISSION = ? where FILE_NAME = ?";

        // The mode is stored as text, e.g. USER_UPLOAD_FLAG_ACCESEPT is written as "2".
        String mode_string = String.valueOf(mode);
        db.execSQL
        (
            query,
            new String[]
            {
                mode_string, in_file_name
            }
        );
    }

    public int getDownloadPermission(String _filename)
    {
        return getPermission(_filename, true);
    }

    public int getUploadPermission(String _filename)
    {

        return getPermission(_filename, false);
    }

    public int getPermission(String _filename, boolean is_download)
    {
        // Returned when no row has the name; it equals the NONE value of both flag sets.
        int permission = 0;

        String query;
        if(is_download) query = "SELECT USER_DOWNLOAD_PERMISSION from file_list_table where FILE_NAME = ?";
        else            query = "SELECT USER_UPLOAD_PERMISSION from file_list_table where FILE_NAME = ?";
        Cursor c = db.rawQuery(query, new String[]{_filename});
        c.moveToFirst();

        if (c.getCount() > 0)
        {
            String permission_string = c.getString(0);
            // The column is read as text and parsed, so a stored "1" comes back as the DENIED
            // value 1.
            permission = Integer.valueOf(permission_string);
        }
        c.close();
        return permission;
    }


    public boolean checkSync(String in_file_name)
    {
        Cursor c = db.rawQuery("select SYNC_STATE from file_list_table where FILE_NAME = ?", new String[]{in_file_name});
        c.moveToFirst();
        int length = c.getCount();
        c.moveToFirst();
        if (length > 0) {
            // Only SYNC_STATE_SYNCED (3) counts; uploading, downloading, no-sync and a missing row
            // all give false.
            int mode = c.getInt(0);

            if(mode == Define.SYNC_STATE_SYNCED)
            {
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }



    public int getSyncState(String in_file_name)
    {
        Cursor c = db.rawQuery("select SYNC_STATE from file_list_table where FILE_NAME = ?", new String[]{in_file_name});
        c.moveToFirst();
        int length = c.getCount();
        c.moveToFirst();
        if (length > 0) {
            // The -1 returned below for a missing row cannot be confused with the SYNC_STATE_
            // values 0 to 3.
            int mode = c.getInt(0);
            c.close();
            return mode;
        }
        else
        {
            c.close();
            return -1;
        }
    }
    /**
     * Returns every name in the order the query gives them; an empty table gives an empty list,
     * not null.
     */
    public List<String> getFileList()
    {
        List<String> mylist = new ArrayList<String>();
        // rawQueryでSelectクエリを発行
        Cursor c = db.rawQuery("select FILE_ID, FILE_NAME, TIME, SYNC_STATE from file_list_table", null);

        c.moveToFirst();

        // レコードから取得した値を出力
        int length = c.getCount();
        c.moveToFirst();
        for(int i = 0; i < length; i++)
        {
            // Column 1 is FILE_NAME in the select list; the other three columns are fetched but
            // not used.
            mylist.add(c.getString(1));
            c.moveToNext();
        }
        c.close();
        return mylist;
    }

    public List<SyncFile> getSyncFileList()
    {
        List<SyncFile> results = new ArrayList<SyncFile>();
        // rawQueryでSelectクエリを発行
        Cursor c = db.rawQuery("select FILE_NAME, USER_UPLOAD_PERMISSION, USER_DOWNLOAD_PERMISSION, SIZE from file_list_table", null);

        c.moveToFirst();

        // レコードから取得した値を出力
        int length = c.getCount();
        c.moveToFirst();
        for(int i = 0; i < length; i++)
        {
            String filename = c.getString(0);
            int permission_upload = c.getInt(1);
            int permission_download = c.getInt(2);
            // SIZE is read as text and parsed to long, so it must hold a decimal number, which is
            // what addFileData and writeRevision store.
            long filesize = Long.valueOf(c.getString(3));

            // Arguments go in the order name, upload flag, download flag, size, as in the select
            // list.
            results.add(new SyncFile(filename, permission_upload, permission_download, filesize));
            c.moveToNext();
        }
        c.close();
        return results;
    }

    public List<String> getFileList(int mode)
    {
        List<String> mylist = new ArrayList<String>();
        String mode_string = String.valueOf(mode);
        // rawQueryでSelectクエリを発行
        Cursor c = db.rawQuery("select FILE_ID, FILE_NAME, TIME, SYNC_STATE from file_list_table where SYNC_STATE = ?", new String[]{mode_string});

        c.moveToFirst();

        // レコードから取得した値を出力
        int length = c.getCount();
        c.moveToFirst();
        for(int i = 0; i < length; i++)
        {
            mylist.add(c.getString(1));
            c.moveToNext();
        }
        c.close();
        return mylist;
    }

    public List<String> getFileListDownloadPermission(int mode)
    {

        return getFileListPermission(mode, true);
    }

    public List<String> getFileListUploadPermission(int mode)
    {
        return getFileListPermission(mode, false);
    }

    public List<String> getFileListPermission(int mode, boolean is_download)
    {
        List<String> mylist = new ArrayList<String>();
        String query;
        // Returns the names whose chosen permission column equals the mode, e.g.
        // getFileListUploadPermission(USER_UPLOAD_FLAG_ACCESEPT) lists rows stored with "2".
        if(is_download) query = "select FILE_NAME from file_list_table where USER_DOWNLOAD_PERMISSION = ?";
        else            query = "select FILE_NAME from file_list_table where USER_UPLOAD_PERMISSION = ?";

        String mode_string = String.valueOf(mode);


        Cursor c = db.rawQuery(query , new String[]{mode_string});

        c.moveToFirst();

        // レコードから取得した値を出力
        int length = c.getCount();
        c.moveToFirst();
        for(int i = 0; i < length; i++)
        {
            mylist.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        return mylist;
    }

    public boolean checkExistFileSizeAndTime(String in_filename, long in_size, String in_time)
    {
        String size_string = String.valueOf(in_size);
        // rawQueryでSelectクエリを発行
        Cursor c = db.rawQuery("select FILE_NAME from file_list_table where FILE_NAME = ? AND TIME = ? AND SIZE = ?", new String[]{in_filename, in_time, size_string});
        c.moveToFirst();
        int length = c.getCount();
        c.moveToFirst();
        if (length > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    public long getFileSize(String in_filename)
    {
        // rawQueryでSelectクエリを発行
        Cursor c = db.rawQuery("select SIZE from file_list_table where FILE_NAME = ?", new String[]{in_filename});
        c.moveToFirst();
        int length = c.getCount();
        c.moveToFirst();
        if (length > 0) {
            // A found size is parsed from its stored text; -1 below means no row has the name.
            long size = Long.valueOf(c.getString(0));
            c.close();
            return size;
        }
        c.close();
        return -1;
    }



    /**
     * Only builds and returns the list; no rows are removed here. flag_all chooses between all
     * names and the names in one sync state.
     */
    public List<String> getDeleteFileNameList(List<String> in_modified_list, boolean flag_all, int mode)
    {
        List<String> file_name_list;

        if (flag_all)
        {
            file_name_list = getFileList();
        }
        else
        {
            file_name_list = getFileList(mode);
        }

        // DB内にあって、in_modified_listに存在しないものを削除
        List<Integer> in_db_and_not_in_modified = Utility.getDiffIndexListString(file_name_list, in_modified_list);

        List<String> deleted_list = new ArrayList<String>();

        for (int i = 0; i < in_db_and_not_in_modified.size(); i++)
        {
            int index_db_list = in_db_and_not_in_modified.get(i);
            // listデータベースから消す必要がある
            deleted_list.add(file_name_list.get(index_db_list));

        }

        return deleted_list;
    }





    public void clearUpDownPermissionFlag()
    {
        // Resets both permission columns on every row to their NONE value, 0, in one statement.
        db.execSQL
        (
            "UPDATE file_list_table set USER_UPLOAD_PERMISSION = ?, USER_DOWNLOAD_PERMISSION = ?",
            new String[]
            {
                String.valueOf(Define.USER_UPLOAD_FLAG_NONE), String.valueOf(Define.USER_DOWNLOAD_FLAG_NONE)
            }
        );
    }


    public void addAllNewFilenameInList(WavFileManager in_manager)
    {
        List<String> file_name_list = getFileList();
        List<String> local_list = in_manager.getFileNameList();

        if (file_name_list == null) return;
        if (local_list == null) return;

        // Local names are the first argument and table names the second, the reverse of
        // getDeleteFileNameList, so these indices point into local_list.
        List<Integer> not_in_db_and_in_local = Utility.getDiffIndexListString(local_list, file_name_list);

        for (int i = 0; i < not_in_db_and_in_local.size(); i++)
        {
            int index_local_list = not_in_db_and_in_local.get(i);
            // listデータベースに書き込みが必要
            WavFileObj temp_box = in_manager.getFile(local_list.get(index_local_list));
            // Each local file missing from the table is inserted through addFileData, so it gets
            // the default NOSYNC state and "0" permission flags.
            addFileData(temp_box);
        }
    }


    boolean initDataBase(Context context, String dbName)
    {
        Log.d("Test", "call initDataBas");

        // A database that opens is reused as it is; the asset copy runs only when no openable file
        // exists.
        if (isExistsDataBase(context, dbName)) {
            // 既に外部DBあり
            Log.d("Test", "exist DB");
            return true;
        }

        Log.d("Test", "not exist DB");

        try {
            // Creating the empty database first makes sure the database file and its directory
            // exist, so the stream in the copy has somewhere to write; the copy then overwrites
            // that empty file.
            createEmptyDataBase(context, dbName);
            copyDataBaseFromAsset(context, dbName);

        } catch (IOException e) {

            // エラーの場合
            try {
                // The half-written file is removed, so the next start retries from scratch instead
                // of opening a partial copy; a failure to delete is ignored.
                deleteDataBase(context, dbName);
            } catch (Exception e1) {
                // 無視
            }

            return false;
        }

        return true;
    }

    private static boolean isExistsDataBase(Context context, String dbName) {

        Log.d("Test", "call isExistsDataBase");

        SQLiteDatabase checkDb = null;
        try {
            // 実体DBを開く
            checkDb = openDataBase(context, dbName);
        } catch (IOException e) {
            // だめだった
            return false;
        } finally {
            // The test handle is closed again; loadFileListDataFromDB opens its own.
            if (checkDb != null) {
                try {
                    checkDb.close();
                } catch (Exception e) {
                    // 無視
                }
            }
        }

        return true;
    }

    private static void createEmptyDataBase(Context context, String dbName) throws IOException {

        Log.d("Test", "call create Empty Data Base");

        // Version 1 with empty onCreate and onUpgrade: the helper only makes SQLite create the
        // file and builds no schema.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };


        // sqlLiteDBが生成されるハズ・
        SQLiteDatabase db = null;
        try {
            // getWritableDatabase is the call that creates the file; the handle is closed straight
            // away.
            db = helper.getWritableDatabase();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    // 無視
                }
            }
        }
    }

    private static void copyDataBaseFromAsset(Context context, String dbName) throws IOException {
        Log.d("Test", "call copyDataBaseFromAsset");

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(dbName+".sqlite");
            String outPath = context.getDatabasePath(dbName).getPath();
            os = new FileOutputStream(outPath);
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the len bytes actually read into the 4096-byte buffer.
            while ((len = is.read(buf)) >= 0) {
                os.write(buf, 0, len);
            }
            os.flush();
        } finally {
            // Both streams are closed even after a failure, output first; close errors are ignored
            // so that the original IOException reaches initDataBase.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    // 無視
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // 無視
                }
            }
        }
    }

    private static void deleteDataBase(Context context, String dbName) {

        Log.d("Test", "call deleteDataBase");

        String outPath = context.getDatabasePath(dbName).getPath();
        File targetDb = new File(outPath);
        // A missing file is skipped; the result of delete is not checked.
        if (targetDb.exists()) {
            Log.d("Test", "db delete");

            targetDb.delete();
        }
    }

    /**
     * Opens the file at the app's database path read-write without creating it, and turns
     * SQLiteException into IOException so callers handle one checked type.
     */
    public static SQLiteDatabase openDataBase(Context context, String dbName) throws IOException {

        Log.d("Test", "call openDataBase");

        try {
            String outPath = context.getDatabasePath(dbName).getPath();
            return SQLiteDatabase.openDatabase(outPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            Log.d("Test", "call openDataBase + " + e.toString());
            throw new IOException(e.toString());
        }
    }
}
