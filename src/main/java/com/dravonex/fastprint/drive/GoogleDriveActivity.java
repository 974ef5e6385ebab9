/*
 * Browses Google Drive with a read-only scope: it lists a folder's children 20 at a time, and
 * downloads or PDF-exports a tapped file to a temporary file that is shown in ProcessFileDialog.
 * getResultsFromApi gates every listing by checking Play Services, a selected account and the
 * network before starting a MakeRequestTask. Sign-in, account picking, Play Services repair and
 * authorization consent all return through onActivityResult by request code, and each success
 * restarts a root listing. nextPageToken and parentId are shared by fetchFolder, onNext,
 * onBackPressed and the background task. Failures that have a recovery path go through
 * resolveError.
 */
package com.dravonex.fastprint.drive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.FileProvider;
import com.dravonex.fastprint.models.GoogleMetaFile;
import com.dravonex.fastprint.models.MetaFile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.util.IOUtils;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class GoogleDriveActivity extends AbstractDriveActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * The single read-only Drive scope used by the initial credential; the sign-in flow requests
     * the same scope.
     */
    private static final String[] SCOPES = {DriveScopes.DRIVE_READONLY};

    /**
     * The request codes only need to be distinct, so onActivityResult can tell which launched flow
     * returned.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_AUTHORIZATION = 1001;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private static final int REQUEST_SIGN_IN_TO_GOOGLE_ACCOUNT = 1445;

    /**
     * Must have an account selected before any listing. It is rebuilt after a successful Google
     * sign-in.
     */
    private GoogleAccountCredential mCredential;
    /**
     * Built lazily by getDrive from the credential current at that moment, then reused.
     */
    private Drive mService;
    /**
     * Token from the last listing response. While it is non-empty, the next request continues from
     * it and hasNext allows more. It is cleared when a folder is opened or on back.
     */
    private String nextPageToken;
    /**
     * Folder that onNext keeps paging; null means the root.
     */
    private String parentId;
    private SaveGoogleDriveTask saveDriveFileTask;
    private ExportPdfFile exportPdfFileTask;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        // Initialize credentials and service object.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        // A credential made by usingOAuth2 has no selected account, so with Play Services present
        // this first call leads to signInWithGoogle.
        getResultsFromApi(null);
    }

    @Override
    protected void fetchFolder(MetaFile file) {
        // The token is cleared before the request so the new folder starts at its first page.
        // parentId is recorded so onNext pages the same folder.
        nextPageToken = null;
        if (file != null) {
            File currentFile = (File) file.getObject();
            parentId = currentFile.getId();
            getResultsFromApi(currentFile.getId());
        } else {
            parentId = null;
            getResultsFromApi(null);
        }
    }

    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    private void getResultsFromApi(String parentId) {
        // Only the first failing check acts, and none of them starts a listing. The offline case
        // just shows a toast.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccount() == null) {
            signInWithGoogle();
        } else if (!isDeviceOnline()) {
            Toast.makeText(getContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
        } else {
            mService = getDrive();
            // A null parentId makes getDataFromApi query the root folder.
            new MakeRequestTask().execute(parentId);
        }
    }

    private void signInWithGoogle() {
        // Requests email and the read-only Drive scope, so the signed-in account can make the API
        // calls. The result arrives in onActivityResult under REQUEST_SIGN_IN_TO_GOOGLE_ACCOUNT.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_READONLY))
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_SIGN_IN_TO_GOOGLE_ACCOUNT);
    }

    private Drive getDrive() {
        if (mService == null) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            mService = new Drive.Builder(
                    transport, jsonFactory, mCredential)
                    .setApplicationName("Drive API Android Quickstart")
                    .build();
        }
        return mService;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every successful branch restarts listing at the root, whatever folder was open. A
        // cancelled result does nothing, except for Play Services, which shows a toast.
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != RESULT_OK) {
                    Toast.makeText(getContext(), "This app requires Google Play Services. Please install Google Play Services on your device and relaunch this app.", Toast.LENGTH_SHORT).show();
                } else {
                    getResultsFromApi(null);
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // The picked account name is stored through DoubleA and selected on the credential
                // with the "com.google" account type.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        DoubleA.getInstance().setGoogleDriveAccount(accountName);
                        mCredential.setSelectedAccount(new Account(accountName, "com.google"));
                        getResultsFromApi(null);
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == RESULT_OK) {
                    getResultsFromApi(null);
                }
                break;
            case REQUEST_SIGN_IN_TO_GOOGLE_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (task.isSuccessful()) {
                        GoogleSignInAccount account = task.getResult();
                        // The credential is replaced with one bound to this activity and the
                        // single read-only scope, then the signed-in account is selected on it.
                        mCredential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_READONLY));
                        mCredential.setSelectedAccount(account.getAccount());
                        if (account.getAccount() != null) {
                            DoubleA.getInstance().setGoogleDriveAccount(account.getAccount().name);
                        }
                        getResultsFromApi(null);
                    } else {
                        // A failed sign-in is only logged; nothing is shown to the user and no
                        // listing starts.
                        Log.e("DriveSignIn", "Sign-in failed", task.getException());
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions dispatches to the two callbacks below, which do nothing.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, GoogleDriveActivity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * Checks whether the device currently has a network connection.
     *
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to
     * date on this device; false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(getContext());
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(getContext());
        // Errors that are not user-resolvable are ignored here, so no listing starts and nothing
        // is shown.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }


    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's outcome returns under REQUEST_GOOGLE_PLAY_SERVICES, which retries the
        // listing on RESULT_OK.
        Dialog dialog = apiAvailability.getErrorDialog(
                this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    @Override
    public void onFileClickImpl(MetaFile file) {
        File currentFile = (File) file.getObject();
        // Both earlier download tasks are cancelled, so only the latest tap ends in a dialog.
        if (saveDriveFileTask != null) {
            saveDriveFileTask.cancel(true);
        }
        if (exportPdfFileTask != null) {
            exportPdfFileTask.cancel(true);
        }

        // File types 5 and 6 cannot be downloaded directly and are exported as PDF
        if (file.getFileType() == 5 || file.getFileType() == 6) {
            // Both tasks take the unique file name for the temporary file, while FileProvider gets
            // the Drive name.
            exportPdfFileTask = new ExportPdfFile(currentFile, file.getUniqeFileName());
            exportPdfFileTask.execute();
        } else {
            saveDriveFileTask = new SaveGoogleDriveTask(currentFile, file.getUniqeFileName());
            saveDriveFileTask.execute();
        }
    }

    @Override
    public void onNext() {
        // Reuses the stored parentId; nextPageToken, set by the previous page, makes the request
        // continue rather than restart.
        getResultsFromApi(parentId);
    }

    @Override
    public boolean hasNext(int position) {
        // The last page returns no token, which ends paging.
        return super.hasNext(position) && StringUtils.isNotEmpty(nextPageToken);
    }

    /**
     * An asynchronous task that handles the Drive API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    private class MakeRequestTask extends AsyncTask<String, Integer, List> {
        /**
         * Holds the exception thrown in doInBackground so onCancelled can try to recover from it.
         */
        private Exception mLastError = null;

        @Override
        protected List doInBackground(String... params) {
            try {
                return getDataFromApi(params[0]);
            } catch (Exception e) {
                mLastError = e;
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which is
                // where mLastError is handled.
                cancel(true);
                return null;
            }
        }

        /**
         * Fetch the next page of up to 20 files in the given folder, or in the
         * root folder when no parent id is given.
         *
         * @return List of Drive files, or an empty list if no files found.
         * @throws IOException
         */
        private List getDataFromApi(String parentId) throws IOException {
            List result = new ArrayList();
            Drive.Files.List list = getDrive().files().list();
            list.setPageSize(20);
            // Only these fields are returned. nextPageToken has to be listed, or paging would stop
            // after one page.
            list.setFields("nextPageToken, files(id,name,mimeType,modifiedTime,webViewLink)");
            // Folders come first, then the most recently modified, then by name.
            list.setOrderBy("folder,modifiedTime desc,name");
            if (StringUtils.isNotEmpty(nextPageToken)) {
                list.setPageToken(nextPageToken);
            }
            if (StringUtils.isNotEmpty(parentId)) {
                // Both branches exclude trashed items; the root is addressed by the 'root' alias.
                list.setQ("'" + parentId + "' in parents and trashed = false");
            } else {
                list.setQ("'root' in parents and trashed = false");
            }
            FileList files = list.execute();
            List<File> listFile = files.getFiles();
            // Overwritten by each page, so it is null after the last page.
            nextPageToken = files.getNextPageToken();
            if (listFile != null) {
                for (File file : listFile) {
                    result.add(file);
                }
            }
            return result;
        }


        @Override
        protected void onPreExecute() {
            onShowProgress();
        }

        @Override
        protected void onPostExecute(List output) {
            // Files are appended in API order to the entries already listed.
            for (File file : (List<File>) output) {
                addFile(new GoogleMetaFile(file));
            }
            onHideProgress();
        }

        @Override
        protected void onCancelled() {
            onHideProgress();
            resolveError(mLastError);
        }
    }

    /**
     * Only two exception types lead to an action: Play Services errors show the repair dialog, and
     * missing consent launches the authorization screen, whose success restarts a root listing. A
     * null error and any other exception are ignored.
     */
    private void resolveError(Exception error) {
        if (error != null) {
            if (error instanceof GooglePlayServicesAvailabilityIOException) {
                showGooglePlayServicesAvailabilityErrorDialog(
                        ((GooglePlayServicesAvailabilityIOException) error).getConnectionStatusCode());
            } else if (error instanceof UserRecoverableAuthIOException) {
                startActivityForResult(
                        ((UserRecoverableAuthIOException) error).getIntent(),
                        REQUEST_AUTHORIZATION);
            }
        }
    }

    /**
     * Exports a Drive file as PDF through files().export into a temporary file, then opens
     * ProcessFileDialog with it.
     */
    private class ExportPdfFile extends AsyncTask<Void, Integer, FileProvider> {
        private final File metaFile;
        private final String fileName;
        private Exception error;

        private ExportPdfFile(File metaFile, String fileName) {
            this.metaFile = metaFile;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            onShowProgress();
        }

        @Override
        protected FileProvider doInBackground(Void... voids) {
            try {
                // createTempFile rejects prefixes shorter than three characters. That exception is
                // caught below like any other, and the task returns null.
                java.io.File pdfFile = java.io.File.createTempFile(FilenameUtils.getBaseName(fileName), ".pdf");
                // try-with-resources closes both streams, flushing the PDF, before
                // FileProvider.create sees the file.
                try (FileOutputStream fos = new FileOutputStream(pdfFile);
                     InputStream in = getDrive().files().export(metaFile.getId(), "application/pdf")
                             .executeMediaAsInputStream()) {
                    IOUtils.copy(in, fos);
                }
                return FileProvider.create(metaFile.getName(), pdfFile);
            } catch (Exception ex) {
                // Kept so onPostExecute can pass it to resolveError.
                error = ex;
                Log.e("ERROR : ", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(FileProvider file) {
            // A finishing activity gets no dialog, and its progress indicator is left as it is.
            if (isFinishing()) {
                return;
            }
            resolveError(error);
            onHideProgress();
            ProcessFileDialog dialog = ProcessFileDialog.newInstance(file);
            dialog.setOnConvertFileSuccess(GoogleDriveActivity.this);
            dialog.show(getSupportFragmentManager(), "process-file-dialog");
        }

        @Override
        protected void onCancelled() {
            onHideProgress();
        }
    }

    /**
     * Downloads a file's raw content into a temporary file that keeps the name's extension, then
     * opens ProcessFileDialog.
     */
    private class SaveGoogleDriveTask extends AsyncTask<Void, Integer, FileProvider> {
        private final File metaFile;
        private final String fileName;

        private SaveGoogleDriveTask(File metaFile, String fileName) {
            this.metaFile = metaFile;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            onShowProgress();
        }

        @Override
        protected FileProvider doInBackground(Void... voids) {
            try {
                // For example, "report.docx" gives prefix "report" and suffix ".docx", and
                // createTempFile adds digits between them.
                java.io.File file = java.io.File.createTempFile(FilenameUtils.getBaseName(fileName),
                        "." + FilenameUtils.getExtension(fileName));
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    Drive.Files.Get get = getDrive().files().get(metaFile.getId());
                    get.executeMediaAndDownloadTo(fos);
                }
                return FileProvider.create(metaFile.getName(), file);
            } catch (IOException ex) {
                Log.e("ERROR : ", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(FileProvider file) {
            // Checks isDestroyed, whereas the export task checks isFinishing.
            if (isDestroyed()) {
                return;
            }
            onHideProgress();
            ProcessFileDialog dialog = ProcessFileDialog.newInstance(file);
            dialog.setOnConvertFileSuccess(GoogleDriveActivity.this);
            dialog.show(getSupportFragmentManager(), "process-file-dialog");
        }

        @Override
        protected void onCancelled() {
            onHideProgress();
        }
    }

    @Override
    protected String getScreenName() {
        return "files";
    }

    @Override
    public void onBackPressed() {
        // Clears the token so the next listing starts at a first page.
        nextPageToken = null;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Only the download task is cancelled on pause; an export keeps running until onDestroy.
        if (saveDriveFileTask != null) {
            saveDriveFileTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (saveDriveFileTask != null) {
            saveDriveFileTask.cancel(true);
        }
        if (exportPdfFileTask != null) {
            exportPdfFileTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_google_drive;
    }
}
