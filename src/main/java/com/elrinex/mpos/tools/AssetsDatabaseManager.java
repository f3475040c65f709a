package com.elrinex.mpos.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrinex.mpos.bean.RegionBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's bundled read-only databases by name (e.g. "jlacc.db", the region table
 * T_REGION). Each one is built on first use from its SQL script in the assets ("jlacc.db" from
 * "jlacc.sql") into the app's database folder, then opened read-only and kept open.
 */
public class AssetsDatabaseManager {

    private static AssetsDatabaseManager manager;

    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private AssetsDatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Starts a new manager for this application; databases opened by an earlier one are closed.
     */
    public static synchronized void initManager(Context context) {
        if (manager != null) {
            for (SQLiteDatabase db : manager.databases.values()) {
                db.close();
            }
        }
        manager = new AssetsDatabaseManager(context.getApplicationContext());
    }

    public static synchronized AssetsDatabaseManager getManager() {
        return manager;
    }

    /**
     * Runs a select on T_REGION rows and returns them in order; an empty list if the database
     * cannot be opened.
     */
    public ArrayList<RegionBean> query(String dbName, String sql) {
        return read(getDatabase(dbName), sql, null);
    }

    /**
     * The region with this REGION_ID, or null when there is none.
     */
    public RegionBean queryByID(String dbName, String id) {
        if (id == null) {
            return null;
        }
        ArrayList<RegionBean> list = read(getDatabase(dbName),
                "select * from T_REGION where REGION_ID = ?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<RegionBean> read(SQLiteDatabase db, String sql, String[] args) {
        ArrayList<RegionBean> list = new ArrayList<RegionBean>();
        if (db == null) {
            return list;
        }
        Cursor cursor = db.rawQuery(sql, args);
        try {
            int id = cursor.getColumnIndexOrThrow("REGION_ID");
            int name = cursor.getColumnIndexOrThrow("REGION_NAME");
            int rank = cursor.getColumnIndexOrThrow("REGION_RANK");
            while (cursor.moveToNext()) {
                list.add(new RegionBean(cursor.getString(id), cursor.getString(name), cursor.getString(rank)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private synchronized SQLiteDatabase getDatabase(String dbName) {
        SQLiteDatabase db = databases.get(dbName);
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = context.getDatabasePath(dbName);
        try {
            if (!file.exists()) {
                build(dbName, file);
            }
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            AppLogger.e("AssetsDatabaseManager", dbName + ": " + e);
            return null;
        }
        databases.put(dbName, db);
        return db;
    }

    /**
     * Runs the asset script into a temporary file, then renames it, so a failed build leaves no
     * half-filled database behind. Statements end with ';' at the end of a line; lines starting
     * with "--" are comments.
     */
    private void build(String dbName, File file) throws IOException {
        String script = dbName.replaceFirst("\\.db$", "") + ".sql";
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        tmp.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(script), "UTF-8"));
        } catch (IOException e) {
            db.close();
            throw e;
        }
        try {
            db.beginTransaction();
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
            reader.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot rename " + tmp);
        }
    }
}
