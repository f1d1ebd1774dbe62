/*
 * Robolectric tests that exercise the account and sync services through their binders. The
 * authenticator must create the account it reports. Each sync runs against a local HttpServer that
 * serves the catalog field, and provider rows are counted afterwards. catalog is mutable so that a
 * test can change what the server returns between two syncs.
 */
package com.Gartato.syncadapter;

import static com.Gartato.contentprovider.AudioContentProvider.AUDIOS_URI;
import static com.Gartato.contentprovider.AudioContentProvider.ISSUES_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Written with single quotes and converted to JSON double quotes. The second issue carries
	 * only _id, so its title column stays NULL, yet it still counts as a row.
	 */
	private String catalog = "{'audios': [{'_id': 1, 'title': 'Rain'}, {'_id': 2, 'title': 'Sea'}], 'issues': [{'_id': 1, 'issue_title': 'Sleep'}, {'_id': 2}]}".replace('\'', '"');
	
	@Test
	public void authenticatorAddsTheAccount() throws Exception {
		// Granted so that the authenticator may call addAccountExplicitly through AccountManager.
		shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		Bundle[] result = new Bundle[1];
		// The response stub only stores the bundle. The assertions read result[0] straight after
		// the call, so they rely on onResult having run during that call.
		IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent())).addAccount(new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle value) {
				result[0] = value;
			}
			
			public void onRequestContinued() {
			}
			
			public void onError(int errorCode, String errorMessage) {
			}
		}, "com.Gartato", null, null, new Bundle());
		assertEquals(AccountManager.get(app).getAccountsByType("com.Gartato")[0].name, result[0].getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals("com.Gartato", result[0].getString(AccountManager.KEY_ACCOUNT_TYPE));
	}
	
	@Test
	public void syncWritesTheCatalogueAndReplacesOnTheNextSync() throws Exception {
		// Port 0 lets the operating system choose a free port, which is read back with
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The length is counted in chars, which equals the byte count only because the
			// catalogue is ASCII.
			exchange.sendResponseHeaders(200, catalog.length());
			exchange.getResponseBody().write(catalog.getBytes());
			exchange.close();
		});
		server.start();
		sync(server.getAddress().getPort());
		assertEquals(2, count(ISSUES_URI, null));
		// The second sync serves "Waves" in place of "Sea" for audio _id 2. Two audio rows,
		// exactly one of them titled "Waves", show that the row was replaced rather than added.
		catalog = catalog.replace("Sea", "Waves");
		sync(server.getAddress().getPort());
		server.stop(0);
		assertEquals(2, count(AUDIOS_URI, null));
		assertEquals(1, count(AUDIOS_URI, "title = ?", "Waves"));
	}
	
	@Test
	public void unreachableServerCountsAnIoException() throws Exception {
		// Binding port 0 and then closing it leaves a port with no listener, so the connection
		// fails. The sync must record exactly one IOException and write no rows.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		assertEquals(1, sync(socket.getLocalPort()).stats.numIoExceptions);
		assertEquals(0, count(AUDIOS_URI, null));
	}
	
	private SyncResult sync(int port) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("catalog_url", "http://localhost:" + port + "/catalog.json").commit();
		// a new process each sync; Robolectric keeps statics
		ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		SyncResult[] result = new SyncResult[1];
		CountDownLatch finished = new CountDownLatch(1);
		// The adapter runs onPerformSync on its own thread and reports through onFinished, so the
		// latch is what lets the result be read.
		ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent())).startSync(new ISyncContext.Stub() {
			public void sendHeartbeat() {
			}
			
			public void onFinished(SyncResult syncResult) {
				result[0] = syncResult;
				finished.countDown();
			}
		}, "com.example.gartato.contentprovider", new Account("Gartato", "com.Gartato"), new Bundle());
		// A sync that never finishes fails the test after 20 seconds instead of hanging.
		assertTrue(finished.await(20, TimeUnit.SECONDS));
		return result[0];
	}
	
	private int count(Uri table, String selection, String... args) {
		// A null projection returns all columns; only the row count is used.
		try (Cursor cursor = app.getContentResolver().query(table, null, selection, args, null)) {
			return cursor.getCount();
		}
	}
}
