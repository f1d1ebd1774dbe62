/*
 * An account authenticator whose only working operation creates an account with a fixed name and
 * the requested type, then reports that name and type back to the caller. Every other
 * authenticator request returns null.
 */
package com.Gartato.syncadapter;

// Stand-in for a sign-in service: no credentials or tokens; addAccount adds a local account.

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

public class Authenticator extends AbstractAccountAuthenticator {
	/**
	 * Kept so that addAccount can reach this app's AccountManager.
	 */
	private final Context context;
	
	public Authenticator(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		// Every call uses the same name, so repeated calls target one account. The bundle still
		// reports that account when addAccountExplicitly returns false, as it does for an account
		// that already exists.
		Account account = new Account("Gartato", accountType);
		AccountManager.get(context).addAccountExplicitly(account, null, null);
		Bundle result = new Bundle();
		// The caller learns which account exists from KEY_ACCOUNT_NAME and KEY_ACCOUNT_TYPE, and
		// the account test checks both.
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		return result;
	}
	
	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// This and the remaining operations return null without touching response, so they supply
		// no properties, credentials, tokens, labels or feature answers.
		return null;
	}
	
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}
	
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		return null;
	}
	
	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}
	
	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		return null;
	}
	
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}
}
