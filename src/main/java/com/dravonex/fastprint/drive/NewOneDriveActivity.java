/*
 * Browses a OneDrive account through the Microsoft Graph REST API and hands a picked file to
 * startConvertFile. On create it builds a single-account MSAL client, signs out any existing
 * account, then checks for an account. It gets a token silently or through interactive sign-in,
 * and both success paths list the drive root. fetchFolder and onNext load pages of folder children
 * with OkHttp, and a file click downloads the item's content to a temp file. The callbacks share
 * accessToken, currentAccount and nextLink: every request needs a token first, and nextLink ties
 * each page to the one onNext fetches next.
 */
package com.dravonex.fastprint.drive;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.utils.IOFileUtils;
import com.dravonex.fastprint.models.FileProvider;
import com.dravonex.fastprint.models.MetaFile;
import com.dravonex.fastprint.models.OneDriveMetaFile;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewOneDriveActivity extends AbstractDriveActivity {

    /**
     * Requested by both the silent and the interactive token calls, so either path yields a token
     * for the same permissions.
     */
    private static final String[] SCOPES = {"Files.ReadWrite", "User.Read"};

    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new Gson();

    /**
     * Null until MSAL finishes creating it in onCreated; every sign-in step returns early while it
     * is null.
     */
    private ISingleAccountPublicClientApplication msalApp;
    private IAccount currentAccount;
    /**
     * Bearer token for Graph requests. While it is null, fetchFolder and onFileClickImpl do
     * nothing, and both sign-out callbacks reset it to null.
     */
    private String accessToken;
    private final ExecutorService ioPool = Executors.newSingleThreadExecutor();
    /**
     * URL of the next page of the folder shown last, or null when that page was the last one;
     * onNext follows it.
     */
    private String nextLink;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_drive;
    }

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        // Initialize MSAL
        PublicClientApplication.createSingleAccountPublicClientApplication(
                this,
                R.raw.onedrive_auth_config_single_account,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(final ISingleAccountPublicClientApplication application) {
                        msalApp = application;
                        // Starts the chain forceSignOutAndStart, checkAccountAndSignIn, then a
                        // silent or interactive token, which ends in fetchFolder(null) for the
                        // drive root.
                        forceSignOutAndStart(); // Always start from a signed-out state
                    }

                    @Override
                    public void onError(final MsalException exception) {
                        // If initialization fails, msalApp stays null, so no sign-in starts and
                        // the list stays empty.
                        Log.d("OneDrive", "MSAL init error: " + exception.getMessage());
                        toast("MSAL init error: " + exception.getMessage());
                    }
                }
        );
    }

    @Override
    protected void fetchFolder(MetaFile folder) {
        if (accessToken == null) return;
        // Clears the list and the old nextLink, so onNext cannot append a page that belongs to the
        // previous folder.
        clearAll();
        nextLink = null;
        onShowProgress();
        // Example: a null folder gives .../me/drive/root/children, and a folder whose item JSON
        // has id "abc" gives .../me/drive/items/abc/children.
        String url = folder == null ? "https://graph.microsoft.com/v1.0/me/drive/root/children" : "https://graph.microsoft.com/v1.0/me/drive/items/" + ((JsonObject) folder.getObject()).get("id").getAsString() + "/children";
        fetchFolderFromUrl(url);
    }

    private void fetchFolderFromUrl(String url) {
        Request req = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + accessToken)
                .build();

        // OkHttp runs both callbacks off the UI thread, so every list change and toast is posted
        // with runOnUiThread. Every outcome hides the progress spinner.
        http.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    onHideProgress();
                    toast("Failed to fetch folder: " + e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status such as 401 is shown only as its numeric code.
                    if (!response.isSuccessful()) {
                        response.close();
                        runOnUiThread(() -> {
                            onHideProgress();
                            toast("Error: " + response.code());
                        });
                        return;
                    }
                    if (response.body() == null) {
                        runOnUiThread(() -> {
                            onHideProgress();
                            toast("Empty response");
                        });
                        return;
                    }
                    // string() reads the whole page into memory and closes the body.
                    String body = response.body().string();
                    JsonObject json = gson.fromJson(body, JsonObject.class);

                    // Check for nextLink for pagination
                    if (json.has("@odata.nextLink")) {
                        nextLink = json.get("@odata.nextLink").getAsString();
                    } else {
                        nextLink = null;
                    }

                    JsonArray value = json.getAsJsonArray("value");
                    // Items are appended without clearing. A page loaded through onNext therefore
                    // extends the current list, while fetchFolder has already cleared it.
                    runOnUiThread(() -> {
                        onHideProgress();
                        for (int i = 0; i < value.size(); i++) {
                            JsonObject item = value.get(i).getAsJsonObject();
                            addFile(new OneDriveMetaFile(item));
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        onHideProgress();
                        toast("Parse error: " + e.getMessage());
                    });
                }
            }
        });
    }

    @Override
    public void onFileClickImpl(final MetaFile metaFile) {
        // Clicks made before a token is held are ignored, and no spinner is shown.
        if (accessToken == null) return;
        onShowProgress();
        // The item JSON held by the OneDriveMetaFile supplies the id for the content URL and the
        // name used for both the temp file and the converter.
        JsonObject item = (JsonObject) metaFile.getObject(); // OneDrive item json
        String id = item.get("id").getAsString();
        String fileName = item.get("name").getAsString();

        // download file content
        String url = "https://graph.microsoft.com/v1.0/me/drive/items/" + id + "/content";
        Request req = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + accessToken)
                .build();

        http.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    onHideProgress();
                    toast("Failed to download file: " + e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        runOnUiThread(() -> {
                            onHideProgress();
                            toast("Download error: " + response.code());
                        });
                        return;
                    }
                    if (response.body() == null) {
                        runOnUiThread(() -> {
                            onHideProgress();
                            toast("Empty file response");
                        });
                        return;
                    }

                    // The download is streamed to a temp file instead of being held in memory. A
                    // failure creating or writing the file lands in the catch below as a save
                    // error.
                    File tmp = IOFileUtils.createTmp(fileName);
                    try (InputStream in = response.body().byteStream();
                         FileOutputStream fos = new FileOutputStream(tmp)) {
                        // Copies in 8192-byte chunks until read returns -1; try-with-resources
                        // closes both streams even when a write fails.
                        byte[] buf = new byte[8192];
                        int read;
                        while ((read = in.read(buf)) != -1) fos.write(buf, 0, read);
                    }

                    Log.d("OneDrive", "File saved: " + tmp.getPath());
                    runOnUiThread(() -> {
                        onHideProgress();
                        // Conversion starts only after the file is fully written and both streams
                        // are closed.
                        startConvertFile(FileProvider.create(fileName, tmp));
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        onHideProgress();
                        toast("Save error: " + e.getMessage());
                    });
                }
            }
        });
    }

    /**
     * Every entry to the screen signs out first and then goes through checkAccountAndSignIn. A
     * failed sign-out still continues to that check, with the current token and account left as
     * they were.
     */
    private void forceSignOutAndStart() {
        if (msalApp == null) return;

        Log.d("OneDrive", "Force signing out any existing account");
        msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                Log.d("OneDrive", "Force sign out successful, starting authentication");
                currentAccount = null;
                accessToken = null;
                checkAccountAndSignIn();
            }

            @Override
            public void onError(final MsalException exception) {
                Log.d("OneDrive", "Force sign out failed (may be no account): " + exception.getMessage());
                // Even if sign out fails, proceed with authentication
                checkAccountAndSignIn();
            }
        });
    }

    private void checkAccountAndSignIn() {
        if (msalApp == null) return;

        // If an account is loaded, a silent token is tried; with none, interactive sign-in runs. A
        // reported account change also goes straight to interactive sign-in.
        msalApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount account) {
                currentAccount = account;
                if (account != null) {
                    Log.d("OneDrive", "Account found, acquiring token silently");
                    acquireTokenSilent();
                } else {
                    Log.d("OneDrive", "No account found, performing interactive sign-in");
                    signInInteractive();
                }
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                Log.d("OneDrive", "Account changed, signing in");
                signInInteractive();
            }

            @Override
            public void onError(MsalException exception) {
                Log.d("OneDrive", "Error checking account: " + exception.getMessage());
                toast("Error checking account: " + exception.getMessage());
            }
        });
    }

    private void acquireTokenSilent() {
        // Falls back to interactive sign-in when no account is known, and also on an error or
        // cancel of the silent call below.
        if (msalApp == null || currentAccount == null) {
            signInInteractive();
            return;
        }
        // Uses the account's own authority. On success both the account and the token are
        // replaced, and the root is listed.
        msalApp.acquireTokenSilentAsync(SCOPES, currentAccount.getAuthority(), new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                currentAccount = authenticationResult.getAccount();
                accessToken = authenticationResult.getAccessToken();
                Log.d("OneDrive", "Token acquired silently");
                fetchFolder(null);
            }

            @Override
            public void onError(MsalException exception) {
                Log.d("OneDrive", "Silent token acquisition failed: " + exception.getMessage());
                signInInteractive(); // fallback
            }

            @Override
            public void onCancel() {
                signInInteractive();
            }
        });
    }

    private void signInInteractive() {
        if (msalApp == null) return;

        msalApp.signIn(this, null, SCOPES, new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                currentAccount = authenticationResult.getAccount();
                accessToken = authenticationResult.getAccessToken();
                Log.d("OneDrive", "Interactive sign-in successful");
                fetchFolder(null);
            }

            @Override
            public void onError(MsalException exception) {
                // Check if error is due to account already signed in
                if (exception.getMessage() != null && exception.getMessage().contains("An account is already signed in")) {
                    Log.d("OneDrive", "Account already signed in error caught, attempting to sign out first");
                    signOutAndRetry();
                } else {
                    toast("Sign-in error: " + exception.getMessage());
                    Log.d("OneDrive", "Sign-in error: " + exception.getMessage());
                }
            }

            @Override
            public void onCancel() {
                toast("Sign-in canceled");
            }
        });
    }

    private void signOutAndRetry() {
        if (msalApp == null) return;

        msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                Log.d("OneDrive", "Successfully signed out, retrying authentication");
                currentAccount = null;
                accessToken = null;
                checkAccountAndSignIn();
            }

            @Override
            public void onError(MsalException exception) {
                Log.d("OneDrive", "Sign out failed: " + exception.getMessage());
                // Try to get current account again
                msalApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
                    @Override
                    public void onAccountLoaded(IAccount account) {
                        if (account != null) {
                            currentAccount = account;
                            Log.d("OneDrive", "Got existing account, attempting silent token acquisition");
                            acquireTokenSilent();
                        } else {
                            toast("Failed to authenticate. Please restart the app.");
                        }
                    }

                    @Override
                    public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                    }

                    @Override
                    public void onError(MsalException exception) {
                        toast("Authentication failed: " + exception.getMessage());
                    }
                });
            }
        });
    }

    private void toast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String getScreenName() {
        return "files";
    }

    @Override
    public void onNext() {
        // Loads one more page of the current folder into the list. Once the last page has cleared
        // nextLink, further calls do nothing.
        if (nextLink != null && !nextLink.isEmpty()) {
            fetchFolderFromUrl(nextLink);
        }
    }

    @Override
    protected void onDestroy() {
        if (ioPool != null && !ioPool.isShutdown()) {
            // shutdown stops the executor from accepting new tasks, while tasks already queued
            // still run.
            ioPool.shutdown();
        }
        super.onDestroy();
    }

}
