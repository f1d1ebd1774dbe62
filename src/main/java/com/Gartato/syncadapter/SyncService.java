/*
 * Bound service that exposes one SyncAdapter binder, held in a static field shared by all
 * instances of the service. The lock lets only one onCreate call build the adapter.
 */
package com.Gartato.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
	private static SyncAdapter syncAdapter = null;
	private static final Object syncAdapterLock = new Object();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Android runs onCreate before onBind, so the adapter is already set here.
		return syncAdapter.getSyncAdapterBinder();
	}
	
	@Override
	public void onCreate() {
		synchronized (syncAdapterLock) {
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}
}
