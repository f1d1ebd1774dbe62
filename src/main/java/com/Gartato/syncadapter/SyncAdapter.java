/*
 * Downloads a JSON catalogue from the URL in the "catalog_url" preference and writes every object
 * in its "audios" and "issues" arrays to the provider's matching URIs, one insert per object.
 * Failures are recorded in SyncResult rather than thrown: an I/O error, a parse or argument error
 * and a RemoteException each mark a different counter or flag.
 */
package com.Gartato.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.Gartato.contentprovider.AudioContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}
	
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		// The preference is read on every sync, so a changed URL applies to the next run; without
		// it the default points at a local port.
		String url = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("catalog_url", "http://localhost:8000/catalog.json");
		try (InputStream in = new URL(url).openStream()) {
			JSONObject catalog = new JSONObject(new String(in.readAllBytes()));
			JSONArray audios = catalog.getJSONArray("audios");
			// Both arrays are read before any write, so a catalogue missing either key throws
			// JSONException and nothing is inserted.
			JSONArray issues = catalog.getJSONArray("issues");
			insertOrReplace(provider, AudioContentProvider.AUDIOS_URI, audios);
			insertOrReplace(provider, AudioContentProvider.ISSUES_URI, issues);
		} catch (IOException e) {
			syncResult.stats.numIoExceptions++;
		} catch (JSONException | IllegalArgumentException e) {
			syncResult.stats.numParseExceptions++;
		} catch (RemoteException e) {
			syncResult.databaseError = true;
		}
	}
	
	private void insertOrReplace(ContentProviderClient provider, Uri uri, JSONArray rows) throws JSONException, RemoteException {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ContentValues values = new ContentValues();
			for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = row.get(key);
				// JSONObject.NULL becomes a Java null so that the column gets SQL NULL. Keys
				// missing from an object are simply absent: {"_id": 2} yields values holding only
				// _id.
				values.putObject(key, value == JSONObject.NULL ? null : value);
			}
			// This extra key travels with every row; the sync test shows that a second sync with
			// the same _id leaves one row with the new title.
			values.put("__sql_insert_or_replace__", true);
			provider.insert(uri, values);
		}
	}
}
