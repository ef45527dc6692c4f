/*
 * The content provider answers every query and change with null or 0 and exists so that the sync
 * adapter has an authority to sync; the sync service's adapter calls PushService.checkConnection
 * on each sync. The authenticator service only owns the account type that KeepAliveManager
 * registers.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo.pushsdk.cx.PushService;

/**
 * Account keep-alive: the SDK's account (type ACCOUNT_TYPE) is synced periodically against this
 * provider, which holds no data; each sync checks the push connection. The account's
 * authenticator and the sync adapter are the two services below (manifest, res/xml/push_*.xml).
 */
public class SyncProvider extends ContentProvider {
    public static final String ACCOUNT_TYPE = "com.qihoo.gamecenter.sdk.cx.accounts";
    /**
     * Not final and unset here; KeepAliveManager passes it to ContentResolver, so it must be set
     * before account keep-alive is switched on.
     */
    public static String authority;

    @Override
    public boolean onCreate() {
        // True reports a successful load; there is nothing to open.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // No data is stored, so queries return no cursor and writes change 0 rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    public static class SyncService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            // A new adapter is built for each bind; onPerformSync runs on the adapter's own
            // thread, not the main thread, and leaves syncResult untouched, so a sync that returns
            // counts as a success.
            return new AbstractThreadedSyncAdapter(this, true) {
                @Override
                public void onPerformSync(Account account, Bundle extras, String authority,
                                          ContentProviderClient provider, SyncResult syncResult) {
                    PushService.checkConnection(getContext());
                }
            }.getSyncAdapterBinder();
        }
    }

    /** Owns the account type; the account has no credentials, so every request is declined. */
    public static class AuthenticatorService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            // Each method returns null without using the response; accounts of this type are
            // created through addAccountExplicitly instead, as KeepAliveManager does.
            return new AbstractAccountAuthenticator(this) {
                public Bundle editProperties(AccountAuthenticatorResponse r, String type) { return null; }
                public Bundle addAccount(AccountAuthenticatorResponse r, String type, String token, String[] features, Bundle o) { return null; }
                public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account a, Bundle o) { return null; }
                public Bundle getAuthToken(AccountAuthenticatorResponse r, Account a, String type, Bundle o) { return null; }
                public String getAuthTokenLabel(String type) { return null; }
                public Bundle updateCredentials(AccountAuthenticatorResponse r, Account a, String type, Bundle o) { return null; }
                public Bundle hasFeatures(AccountAuthenticatorResponse r, Account a, String[] features) { return null; }
            }.getIBinder();
        }
    }
}
