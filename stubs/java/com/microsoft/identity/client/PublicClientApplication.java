/*
 * Stand-in for MSAL's PublicClientApplication (com.microsoft.identity.client:msal 8.x, which needs androidx.activity
 * 1.8 and cannot link here). Microsoft's sign-in service cannot be reached from here either, so this is a plain
 * stand-in: it reads the app's MSAL configuration (client_id, account_mode, authorities) from the raw resource,
 * and its single-account application "signs in" a stand-in account at once, with a fresh access token, instead of
 * showing Microsoft's sign-in page. The account is kept in preferences per client id, like MSAL's cache, and every
 * callback arrives on the main thread, as MSAL delivers them.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Reads client_id, account_mode and the first authority's tenant from the raw JSON configuration,
 * keeps at most one account per client id in private preferences, and posts every callback to the
 * main thread. Unlike MSAL, whose signIn opens Microsoft's sign-in page and whose tokens come from
 * Microsoft's identity service, signIn here records the account at once under a random UUID id,
 * and each result carries a new random token that no service issued.
 */
public class PublicClientApplication implements IPublicClientApplication {

    /** Username of the account the stand-in signs in when the app gives no login hint. */
    public static final String STAND_IN_USERNAME = "onedrive.user@example.com";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
                                                                  final ISingleAccountApplicationCreatedListener listener) {
        final Context appContext = context.getApplicationContext();
        try {
            JSONObject config = new JSONObject(readRaw(appContext, configFileResourceId));
            String clientId = config.optString("client_id", "");
            if (clientId.isEmpty()) {
                throw new MsalException("invalid_parameter", "The configuration has no client_id");
            }
            if (!"SINGLE".equals(config.optString("account_mode"))) {
                throw new MsalException("invalid_parameter",
                        "A single account public client application needs \"account_mode\" : \"SINGLE\"");
            }
            final SingleAccount application = new SingleAccount(appContext, clientId, authority(config));
            MAIN.post(() -> listener.onCreated(application));
        } catch (final MsalException e) {
            MAIN.post(() -> listener.onError(e));
        } catch (IOException | JSONException | RuntimeException e) {
            final MsalException error = new MsalException("invalid_configuration", "Cannot read the configuration: " + e.getMessage());
            MAIN.post(() -> listener.onError(error));
        }
    }

    private static String authority(JSONObject config) {
        JSONArray authorities = config.optJSONArray("authorities");
        String tenant = "common";
        if (authorities != null && authorities.length() > 0) {
            JSONObject audience = authorities.optJSONObject(0).optJSONObject("audience");
            if (audience != null && !audience.optString("tenant_id").isEmpty()) {
                tenant = audience.optString("tenant_id");
            }
        }
        return "https://login.microsoftonline.com/" + tenant;
    }

    private static String readRaw(Context context, int id) throws IOException {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static final class Account implements IAccount {
        private final String id;
        private final String username;
        private final String authority;

        Account(String id, String username, String authority) {
            this.id = id;
            this.username = username;
            this.authority = authority;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getAuthority() {
            return authority;
        }
    }

    private static final class Result implements IAuthenticationResult {
        private final IAccount account;
        private final String accessToken = "standin-" + UUID.randomUUID();

        Result(IAccount account) {
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }

    private static final class SingleAccount extends PublicClientApplication implements ISingleAccountPublicClientApplication {
        private final SharedPreferences cache;
        private final String authority;

        SingleAccount(Context context, String clientId, String authority) {
            this.cache = context.getSharedPreferences("com.microsoft.identity.client.standin." + clientId, Context.MODE_PRIVATE);
            this.authority = authority;
        }

        private IAccount account() {
            String id = cache.getString("id", null);
            return id == null ? null : new Account(id, cache.getString("username", null), cache.getString("authority", authority));
        }

        @Override
        public void getCurrentAccountAsync(final CurrentAccountCallback callback) {
            // In this stub the callback only ever gets onAccountLoaded; onAccountChanged, which
            // MSAL calls when the cached account differs from the one it had before, is never
            // called.
            final IAccount account = account();
            MAIN.post(() -> callback.onAccountLoaded(account));
        }

        @Override
        public void signIn(Activity activity, String loginHint, String[] scopes, final AuthenticationCallback callback) {
            if (account() != null) {
                final MsalException error = new MsalException("invalid_parameter",
                        "An account is already signed in.");
                MAIN.post(() -> callback.onError(error));
                return;
            }
            String username = loginHint == null || loginHint.isEmpty() ? STAND_IN_USERNAME : loginHint;
            final Account account = new Account(UUID.randomUUID().toString(), username, authority);
            cache.edit().putString("id", account.getId()).putString("username", username)
                    .putString("authority", authority).apply();
            MAIN.post(() -> callback.onSuccess(new Result(account)));
        }

        @Override
        public void signOut(final SignOutCallback callback) {
            if (account() == null) {
                final MsalException error = new MsalException("no_current_account", "There is no signed in account.");
                MAIN.post(() -> callback.onError(error));
                return;
            }
            cache.edit().clear().apply();
            MAIN.post(callback::onSignOut);
        }

        @Override
        public void acquireTokenSilentAsync(String[] scopes, String authority, final SilentAuthenticationCallback callback) {
            final IAccount account = account();
            if (account == null) {
                final MsalException error = new MsalException("no_account_found", "No account is signed in; sign in interactively.");
                MAIN.post(() -> callback.onError(error));
                return;
            }
            MAIN.post(() -> callback.onSuccess(new Result(account)));
        }
    }
}
