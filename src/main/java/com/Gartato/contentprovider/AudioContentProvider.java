/*
 * Exposes the app's SQLite "audio" and "issues" tables, opened through AppDataHelper, as content
 * URIs under one authority. Each operation matches the URI with URI_MATCHER to pick a table and,
 * when the URI ends in a numeric segment, a single row by _id. It then runs the write or query on
 * the helper's writable database. Writes notify observers of the URI, and query registers its
 * cursor on that URI, so cursors reading it are told to reload after an insert, update or delete.
 * onCreate must run first, since it creates the helper every other method uses.
 */
package com.Gartato.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.Gartato.database.AppDataHelper;

import java.util.Arrays;
import java.util.HashSet;

public class AudioContentProvider extends ContentProvider {
	/**
	 * Base URIs for the two tables; appending /<id> addresses one row, matching the patterns
	 * registered in the static block.
	 */
	public static final Uri AUDIOS_URI = Uri.parse("content://com.example.gartato.contentprovider/audios");
	public static final Uri ISSUES_URI = Uri.parse("content://com.example.gartato.contentprovider/issues");
	
	/**
	 * Created in onCreate and used by every query and write.
	 */
	private AppDataHelper dbHelper;
	
	/**
	 * Throws if the projection names any column outside the list below; a null projection skips
	 * the check and means all columns.
	 */
	private void checkProjection(String[] projection) {
		// Columns of both tables share one list, so a name is accepted for either URI if either
		// table has it.
		String[] available = {
			// Audio
			"_id",
			"title",
			"filename",
			"sku",
			"type",
			"caption",
			"url",
			"size",
			"length",
			"price",
			"date",
			"purchased",
			"cached",
			"downloading",
			// Issues
			"_id",
			"issue_id",
			"issue_title",
			"symptom_1_id",
			"symptom_1_title",
			"symptom_2_id",
			"symptom_2_title",
			"symptom_3_id",
			"symptom_3_title",
			"symptom_4_id",
			"symptom_4_title",
			"symptom_5_id",
			"symptom_5_title",
			"symptom_6_id",
			"symptom_6_title",
			"symptom_7_id",
			"symptom_7_title",
			"symptom_8_id",
			"symptom_8_title",
			"symptom_9_id",
			"symptom_9_title",
			"symptom_10_id",
			"symptom_10_title"
		};
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown audio columns in projection");
			}
		}
	}
	
	/**
	 * Match codes returned by URI_MATCHER; they must stay distinct so each switch picks the right
	 * table and the row or table mode.
	 */
	private static final int AUDIO_TABLE = 10;
	private static final int AUDIO_ROW = 20;
	private static final int ISSUE_TABLE = 30;
	private static final int ISSUE_ROW = 40;
	
	private static final UriMatcher URI_MATCHER;
	
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.example.gartato.contentprovider", "audios", AUDIO_TABLE);
		// # matches only a numeric segment, so a path like audios/abc gives NO_MATCH and every
		// method throws IllegalArgumentException.
		URI_MATCHER.addURI("com.example.gartato.contentprovider", "audios/#", AUDIO_ROW);
		URI_MATCHER.addURI("com.example.gartato.contentprovider", "issues", ISSUE_TABLE);
		URI_MATCHER.addURI("com.example.gartato.contentprovider", "issues/#", ISSUE_ROW);
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = URI_MATCHER.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		
		int rowsDeleted;
		String id;
		switch (uriType) {
			case AUDIO_TABLE:
				// The table-wide delete passes the selection through unchanged; in SQLiteDatabase
				// a null selection deletes every row.
				rowsDeleted = sqlDB.delete("audio", selection, selectionArgs);
				break;
			case ISSUE_TABLE:
				rowsDeleted = sqlDB.delete("issues", selection, selectionArgs);
				break;
			case AUDIO_ROW:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("audio", "_id=" + id, null);
				} else {
					// The caller's selection is parenthesised so an OR inside it cannot widen the
					// match beyond the id; e.g. audios/7 with cached=1 becomes _id=7 and
					// (cached=1).
					rowsDeleted = sqlDB.delete("audio", "_id=" + id + " and (" + selection + ")", selectionArgs);
				}
				break;
			case ISSUE_ROW:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete("issues", "_id=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete("issues", "_id=" + id + " and (" + selection + ")", selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown Audio URI: " + uri);
		}
		
		// Observers of this URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = URI_MATCHER.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		boolean sync = false;
		long id;
		String contentUri;
		
		switch (uriType) {
			case AUDIO_TABLE:
				// This key is not a column. A true value picks replace, which overwrites a
				// conflicting row, instead of a plain insert, and the key is removed so it is not
				// written.
				if (values.containsKey("__sql_insert_or_replace__")) {
					sync = values.getAsBoolean("__sql_insert_or_replace__");
					values.remove("__sql_insert_or_replace__");
				}
				if (sync) {
					id = sqlDB.replace("audio", null, values);
				} else {
					id = sqlDB.insert("audio", null, values);
				}
				contentUri = "audios";
				break;
			case ISSUE_TABLE:
				if (values.containsKey("__sql_insert_or_replace__")) {
					sync = values.getAsBoolean("__sql_insert_or_replace__");
					values.remove("__sql_insert_or_replace__");
				}
				if (sync) {
					id = sqlDB.replace("issues", null, values);
				} else {
					id = sqlDB.insert("issues", null, values);
				}
				contentUri = "issues";
				break;
			default:
				throw new IllegalArgumentException("Unknown Audio URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		
		// Builds the row URI from the new row id, e.g. id 5 in audio gives .../audios/5;
		// SQLiteDatabase returns -1 when the insert fails, and that value goes into the URI.
		return Uri.parse("content://com.example.gartato.contentprovider/" + contentUri + "/" + id);
	}
	
	@Override
	public boolean onCreate() {
		dbHelper = new AppDataHelper(getContext());
		return false;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setStrict(true);
		
		// Default table, replaced by every case of the switch below.
		queryBuilder.setTables("audio");
		
		// Checked before matching, so a bad projection throws even for an unknown URI.
		checkProjection(projection);
		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
			case AUDIO_TABLE:
				queryBuilder.setTables("audio");
				break;
			case AUDIO_ROW:
				queryBuilder.setTables("audio");
				// The builder ANDs this with the caller's selection, so the row filter always
				// applies.
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case ISSUE_TABLE:
				queryBuilder.setTables("issues");
				break;
			case ISSUE_ROW:
				queryBuilder.setTables("issues");
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown Audio URI: " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// No grouping or having clause is used.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Notify change listeners if the data is changed
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = URI_MATCHER.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		
		int rowsUpdated;
		String id;
		switch (uriType) {
			case AUDIO_TABLE:
				rowsUpdated = sqlDB.update("audio", values, selection, selectionArgs);
				break;
			case ISSUE_TABLE:
				rowsUpdated = sqlDB.update("issues", values, selection, selectionArgs);
				break;
			case AUDIO_ROW:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					// Same id-plus-parenthesised-selection rule as in delete.
					rowsUpdated = sqlDB.update("audio", values, "_id=" + id, null);
				} else {
					rowsUpdated = sqlDB.update("audio", values, "_id=" + id + " and (" + selection + ")", selectionArgs);
				}
				break;
			case ISSUE_ROW:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update("issues", values, "_id=" + id, null);
				} else {
					rowsUpdated = sqlDB.update("issues", values, "_id=" + id + " and (" + selection + ")", selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown Audio URI: " + uri);
		}
		
		// Observers are notified whatever the number of rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
	
}
