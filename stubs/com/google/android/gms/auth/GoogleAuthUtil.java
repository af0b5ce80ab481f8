/*
 * Stand-in for Google sign-in: the token call of Google Play services (GoogleAuthUtil of
 * play-services-auth-base), which GoogleAccountCredential asks for an OAuth2 token. Play services
 * cannot run here, so the pom leaves the real class out of the unzipped AAR and this one answers
 * from the device's own account store: the account must be a Google account on the device, and
 * the token is the one granted for that scope (AccountManager.setAuthToken), as the sign-in
 * service keeps it once the user has consented. With no grant, consent is needed: the call
 * fails with UserRecoverableAuthException carrying the consent screen's intent.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** The consent screen that the sign-in service shows for an account and scope. */
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope);
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (account == null || account.name == null || scope == null) {
            throw new IllegalArgumentException("account and scope are required");
        }
        AccountManager accountManager = AccountManager.get(context);
        boolean onDevice = false;
        for (Account a : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (a.name.equals(account.name)) {
                onDevice = true;
                break;
            }
        }
        if (!onDevice) {
            throw new GoogleAuthException("BadUsername");
        }
        Account deviceAccount = new Account(account.name, GOOGLE_ACCOUNT_TYPE);
        String token = accountManager.peekAuthToken(deviceAccount, scope);
        if (token == null || token.isEmpty()) {
            Intent consent = new Intent(ACTION_CONSENT);
            consent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            consent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, GOOGLE_ACCOUNT_TYPE);
            consent.putExtra("scope", scope);
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        return token;
    }

    /** Forgets a token, so the next getToken needs a new grant. */
    public static void clearToken(Context context, String token)
            throws GoogleAuthException, IOException {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
