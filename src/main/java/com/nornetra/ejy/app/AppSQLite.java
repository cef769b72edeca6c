/*
 * Opens the local SQLite file and defines its schema: lookup tables for areas, cities, types,
 * labels, groups and menus, plus a search-history table. SQLiteOpenHelper calls onCreate the first
 * time the file is opened and onUpgrade when the stored version is lower than DB_VISION. An
 * upgrade throws every table away and rebuilds the empty schema, so no row survives a version
 * change.
 */
package com.nornetra.ejy.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppSQLite extends SQLiteOpenHelper {

	/**
	 * Database file name; changing it makes the helper open a different, new file instead of the
	 * existing one.
	 */
	private static final String CITY_DB = "ejyapp.db";
	/**
	 * Schema version; raising it makes the next open run onUpgrade, which drops and recreates all
	 * tables.
	 */
	private static final int DB_VISION = 20170420;

	public AppSQLite(Context context) {
		// A null cursor factory selects the default cursor; the file itself is opened lazily on
		// the first getReadableDatabase or getWritableDatabase call, not here.
		super(context, CITY_DB, null, DB_VISION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is declared VARCHAR, which SQLite stores with text affinity without
		// enforcing the length, so ids, flags and sort keys are read back as strings.
		String CITY_DB1 = "CREATE TABLE type1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, area_name VARCHAR(100), city_name VARCHAR(20))";
		db.execSQL(CITY_DB1);

		String CITY_DB2 = "CREATE TABLE type2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_name VARCHAR(100))";
		db.execSQL(CITY_DB2);

		String CITY_DB3 = "CREATE TABLE type3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, typeName VARCHAR(50), isMap VARCHAR(10), isDetail VARCHAR(10), typeImg VARCHAR(200), typeValue VARCHAR(10))";
		db.execSQL(CITY_DB3);

		String CITY_DB7 = "CREATE TABLE type7 (_id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR(20), value VARCHAR(20), img VARCHAR(200))";
		db.execSQL(CITY_DB7);

		String CITY_DB10 = "CREATE TABLE type10 (_id INTEGER PRIMARY KEY AUTOINCREMENT, label_name VARCHAR(20), "
				+ "poi_label_id VARCHAR(10), label_img VARCHAR(150), label_sort VARCHAR(5))";
		db.execSQL(CITY_DB10);

		String CITY_DB14 = "CREATE TABLE type14 (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name VARCHAR(20), group_color VARCHAR(15), group_sort VARCHAR(5), "
				+ "group_id VARCHAR(10), se_groupId VARCHAR(10), se_name VARCHAR(20), se_img VARCHAR(150), se_val VARCHAR(50), se_id VARCHAR(10), "
				+ "url VARCHAR(150), se_sort VARCHAR(5), se_type VARCHAR(5), se_show VARCHAR(5), se_icon VARCHAR(150), poi_type VARCHAR(20))";
		db.execSQL(CITY_DB14);

		// type15_1 and type17_1 have identical columns, as do type15_2 and type17_2, and type16
		// and type18; a column change is a separate edit for each table.
		String CITY_DB15_1 = "CREATE TABLE type15_1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR(10), menu_name VARCHAR(20), "
				+ "menu_img VARCHAR(150), menu_color VARCHAR(10), menu_type VARCHAR(5), menu_url VARCHAR(150), menu_icon VARCHAR(150), route_name VARCHAR(20), route_url VARCHAR(150))";
		db.execSQL(CITY_DB15_1);

		String CITY_DB15_2 = "CREATE TABLE type15_2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR(10), menu_name VARCHAR(20), "
				+ "menu_img VARCHAR(150), menu_color VARCHAR(10), menu_type VARCHAR(5), menu_url VARCHAR(150), menu_icon VARCHAR(150), parent_id VARCHAR(20), parent_name VARCHAR(20))";
		db.execSQL(CITY_DB15_2);

		String CITY_DB16 = "CREATE TABLE type16 (_id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR(10), menu_name VARCHAR(20), menu_img VARCHAR(150), "
				+ "menu_color VARCHAR(10), menu_type VARCHAR(5), menu_url VARCHAR(150), menu_icon VARCHAR(150), "
				+ "parent_id VARCHAR(20), parent_name VARCHAR(20), parent_color VARCHAR(10), parent_type VARCHAR(5))";
		db.execSQL(CITY_DB16);

		String CITY_DB17_1 = "CREATE TABLE type17_1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR(10), menu_name VARCHAR(20), "
				+ "menu_img VARCHAR(150), menu_color VARCHAR(10), menu_type VARCHAR(5), menu_url VARCHAR(150), menu_icon VARCHAR(150), route_name VARCHAR(20), route_url VARCHAR(150))";
		db.execSQL(CITY_DB17_1);

		String CITY_DB17_2 = "CREATE TABLE type17_2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR(10), menu_name VARCHAR(20), "
				+ "menu_img VARCHAR(150), menu_color VARCHAR(10), menu_type VARCHAR(5), menu_url VARCHAR(150), menu_icon VARCHAR(150), parent_id VARCHAR(20), parent_name VARCHAR(20))";
		db.execSQL(CITY_DB17_2);

		String CITY_DB18 = "CREATE TABLE type18 (_id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR(10), menu_name VARCHAR(20), menu_img VARCHAR(150), "
				+ "menu_color VARCHAR(10), menu_type VARCHAR(5), menu_url VARCHAR(150), menu_icon VARCHAR(150), "
				+ "parent_id VARCHAR(20), parent_name VARCHAR(20), parent_color VARCHAR(10), parent_type VARCHAR(5))";
		db.execSQL(CITY_DB18);

		// Search history keeps the user id, creation time and search type as text; like every
		// other table it is emptied by any upgrade.
		String HistoricalSearch = "CREATE TABLE historicalsearch (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid VARCHAR(20), creattime VARCHAR(30), content VARCHAR(100), type VARCHAR(10))";
		db.execSQL(HistoricalSearch);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DROP TABLE IF EXISTS tolerates tables an older schema never had; oldVersion and
		// newVersion are ignored, so every upgrade path ends in the same rebuild.
		db.execSQL("DROP TABLE IF EXISTS type1");
		db.execSQL("DROP TABLE IF EXISTS type2");
		db.execSQL("DROP TABLE IF EXISTS type3");
		db.execSQL("DROP TABLE IF EXISTS type7");
		db.execSQL("DROP TABLE IF EXISTS type10");
		db.execSQL("DROP TABLE IF EXISTS type14");
		db.execSQL("DROP TABLE IF EXISTS type15_1");
		db.execSQL("DROP TABLE IF EXISTS type15_2");
		db.execSQL("DROP TABLE IF EXISTS type16");
		db.execSQL("DROP TABLE IF EXISTS type17_1");
		db.execSQL("DROP TABLE IF EXISTS type17_2");
		db.execSQL("DROP TABLE IF EXISTS type18");
		db.execSQL("DROP TABLE IF EXISTS historicalsearch");

		// Recreates the tables inside the transaction SQLiteOpenHelper opened for the upgrade,
		// leaving the schema exactly as a fresh install has it.
		onCreate(db);
	}

}
