/*
 * Robolectric tests that drive AudioContentProvider through the application's ContentResolver.
 * Both tables go through the same sequence of insert, query, update and delete, using both the
 * whole-table URI and the single-row URI that insert returns. The provider must refuse an unknown
 * column and an unknown path with IllegalArgumentException.
 */
package com.Gartato.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioContentProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	
	@Test
	public void audioJob() {
		runJob(AudioContentProvider.AUDIOS_URI, "title");
	}
	
	@Test
	public void issuesJob() {
		runJob(AudioContentProvider.ISSUES_URI, "issue_title");
	}
	
	/**
	 * Row a is reached through its returned URI and row b only through a selection. Each update
	 * and delete must touch exactly one row and the table must end empty, so a row URI that
	 * ignored its id, or a selection that was dropped, breaks the counts.
	 */
	private void runJob(Uri table, String column) {
		Uri rowA = resolver.insert(table, values(column, "a"));
		resolver.insert(table, values(column, "b"));
		assertEquals(1, count(table, column + " = ?", "b"));
		// The row URI and the selection are applied together here, and both must match for the
		// count to be 1.
		assertEquals(1, count(rowA, column + " = ?", "a"));
		assertEquals(1, resolver.update(rowA, values(column, "x"), null, null));
		assertEquals(1, resolver.update(table, values(column, "y"), column + " = ?", new String[] {"b"}));
		assertEquals(1, resolver.delete(rowA, column + " = ?", new String[] {"x"}));
		assertEquals(1, resolver.delete(table, column + " = ?", new String[] {"y"}));
		// An empty varargs array is passed as the selection arguments together with a null
		// selection, and the count must be 0.
		assertEquals(0, count(table, null));
	}
	
	@Test
	public void unknownColumnOrUriIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> resolver.query(AudioContentProvider.AUDIOS_URI, new String[] {"nope"}, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse("content://com.example.gartato.contentprovider/x"), null, null, null, null));
	}
	
	private int count(Uri uri, String selection, String... args) {
		// Only _id is projected because only the number of rows matters.
		try (Cursor cursor = resolver.query(uri, new String[] {"_id"}, selection, args, null)) {
			return cursor.getCount();
		}
	}
	
	private static ContentValues values(String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		return values;
	}
}
