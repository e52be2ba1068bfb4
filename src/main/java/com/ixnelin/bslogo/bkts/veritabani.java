/*
 * Opens the local SQLite database BKTS1 at version 1 and defines its three tables, which have only
 * TEXT columns and no keys. Raising surum makes onUpgrade drop all three tables and recreate them,
 * so every stored row is lost on upgrade.
 */
package com.ixnelin.bslogo.bkts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class veritabani extends SQLiteOpenHelper {

    /**
     * Passed to the helper as the schema version, so raising it triggers onUpgrade on the next
     * open.
     */
    static int surum=1;
    static String veritabani_adi="BKTS1";



    public veritabani(Context context) {
        super(context, veritabani_adi, null, surum);
    }

    // VERİTABANI YARATILIRKEN ÇALIŞAN
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE ISLETMELER (isletme_id TEXT,isletme_tipi TEXT,isletme_adi TEXT,isletme_gln TEXT,isletme_adres_tipi TEXT,isletme_il TEXT,isletme_ilce TEXT,isletme_adres TEXT)");
        db.execSQL("CREATE TABLE DATA_KONTROL (data_kontrol TEXT)");
        db.execSQL("CREATE TABLE FRM_TB (FRM_ID TEXT,FRM_ADI TEXT,FRM_VN TEXT,FRM_GLN TEXT,FRM_KEY TEXT,FRM_LOGO_DB TEXT,FRM_LOGO_FRM TEXT,FRM_LOGO_TRANSFER TEXT,FRM_BKTS_DB TEXT,FRM_LBA TEXT,FRM_LBI TEXT,FRM_LISANS TEXT,FRM_AP TEXT)");



    }


    // VERİTABANI SÜRÜM YÜKSELİRSE ÇALIŞAN
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS ISLETMELER");
        db.execSQL("DROP TABLE IF EXISTS DATA_KONTROL");
        // Dropping first keeps the CREATE TABLE statements in onCreate from failing on names that
        // already exist.
        db.execSQL("DROP TABLE IF EXISTS FRM_TB");

        onCreate(db);



    }






}
