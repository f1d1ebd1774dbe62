/*
 * Bound service that gives the system the binder of an Authenticator, which is created in onCreate
 * for each service instance.
 */
package com.Gartato.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
	private Authenticator authenticator;
	
	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
	
	@Override
	public void onCreate() {
		authenticator = new Authenticator(this);
	}
}
