/*
 * Creates the SQLite database "gartato.db" at schema version 1 with two tables: an audio catalogue
 * table, and an issues table whose ten pairs of symptom id and title columns are generated in a
 * loop. Both tables exist once the helper first creates the database.
 */
package com.Gartato.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDataHelper extends SQLiteOpenHelper {
	public AppDataHelper(Context context) {
		super(context, "gartato.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, filename TEXT, sku TEXT, type TEXT, caption TEXT, url TEXT, "
				+ "size INTEGER, length INTEGER, price TEXT, date TEXT, purchased INTEGER, cached INTEGER, downloading INTEGER)");
		StringBuilder issues = new StringBuilder("CREATE TABLE issues (_id INTEGER PRIMARY KEY, issue_id INTEGER, issue_title TEXT");
		// i runs from 1 to 10 inclusive, so the columns go from symptom_1_id, symptom_1_title up
		// to symptom_10_id, symptom_10_title.
		for (int i = 1; i <= 10; i++) {
			issues.append(", symptom_").append(i).append("_id INTEGER, symptom_").append(i).append("_title TEXT");
		}
		db.execSQL(issues.append(")").toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
