/*
 * Lists Dropbox folder contents page by page into the base drive activity's list, and turns a
 * tapped file into a temporary download link that is passed to a save task. Authentication runs on
 * create, which may start the Dropbox OAuth sign-in, and again on resume, which picks up the token
 * that sign-in produced. The paging state (lastToken, hasMore, currentFile) is shared by
 * fetchFolder, onNext and the background listing task. fetchFolder clears the cursor before the
 * first page, and onNext reuses it. onDestroy cancels all three task references.
 */
package com.dravonex.fastprint.drive;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.ioc.ServiceLocatorUtils;
import com.dravonex.fastprint.models.DropboxMetaFile;
import com.dravonex.fastprint.models.MetaFile;
import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DropboxActivity extends AbstractDriveActivity {

    /**
     * Cursor of the last listed page. While it is non-empty, the next listing continues from it
     * instead of listing a folder afresh, so it must be cleared before another folder is opened.
     */
    private String lastToken;
    /**
     * Copied from each successful page and ANDed into hasNext. It stays false until the first page
     * arrives.
     */
    private boolean hasMore;
    /**
     * Set once a token is in place and the client is registered, so onResume stops
     * re-authenticating.
     */
    private boolean init;
    private GetLinkResultTask loadLinkTask;
    private SaveDriveFileTask saveDriveFileTask;
    private AsyncTask loadFileTask;
    /**
     * Folder being paged, which onNext lists again; null stands for the root.
     */
    private MetaFile currentFile;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        // Passing true starts OAuth sign-in when no token exists. Listing starts here only if a
        // token is already available; otherwise onResume handles the returning token.
        if (authenticationDropbox(true)) {
            loadFiles(null);
        }
    }

    @Override
    protected void fetchFolder(MetaFile file) {
        // Paging is reset first; a leftover lastToken would make the task call listFolderContinue
        // on the previous folder's cursor.
        hasMore = true;
        lastToken = null;
        currentFile = file;
        loadFiles(file);
    }

    @Override
    public void onFileClickImpl(MetaFile file) {
        // Only one link request runs at a time, so an earlier tap cannot start a second download.
        // The cast requires the clicked entry to wrap a FileMetadata.
        if (loadLinkTask != null) {
            loadLinkTask.cancel(true);
        }
        loadLinkTask = new GetLinkResultTask((FileMetadata) file.getObject());
        loadLinkTask.execute();
    }

    @Override
    public boolean hasNext(int position) {
        return super.hasNext(position) && hasMore;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dropbox;
    }

    @Override
    protected String getScreenName() {
        return "files";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the OAuth screen returns, Auth.getOAuth2Token yields the new token. Passing false
        // avoids relaunching sign-in on every resume while no token exists.
        if (!init && authenticationDropbox(false)) {
            loadFiles(null);
        }
    }

    private void loadFiles(MetaFile file) {
        listFiles(file);
    }

    /**
     * Returns true once a token is known and the client is registered. A stored token is used
     * first. Otherwise a token from a finished OAuth flow is saved and used. Otherwise sign-in is
     * optionally started and false is returned.
     */
    private boolean authenticationDropbox(boolean startSignIn) {
        String token = DoubleA.getInstance().getDropboxToken();
        if (StringUtils.isEmpty(token)) {
            token = Auth.getOAuth2Token();
            if (token != null) {
                DoubleA.getInstance().setDropboxToken(token);
                ServiceLocatorUtils.initDropbox(getContext(), token);
                init = true;
                return true;
            }
            if (startSignIn) {
                Auth.startOAuth2Authentication(getContext(), getString(R.string.drop_box_api_key));
            }
            return false;
        }
        // The client is registered again on every successful call, replacing the service looked up
        // by getDbxClientV2.
        ServiceLocatorUtils.initDropbox(getContext(), token);
        init = true;
        return true;
    }

    private DbxClientV2 getDbxClientV2() {
        return ServiceLocator.getInstance().getService(DbxClientV2.class);
    }

    private void listFiles(MetaFile file) {
        // Each call starts a new task; only the latest one is kept for cancellation in onDestroy.
        loadFileTask = new AsyncTask<MetaFile, Integer, ListFolderResult>() {

            @Override
            protected void onPreExecute() {
                onShowProgress();
            }

            @Override
            protected ListFolderResult doInBackground(MetaFile... params) {
                try {
                    MetaFile loadFile = params[0];
                    DbxUserFilesRequests filesClient = getDbxClientV2().files();
                    // A cursor takes precedence over the folder argument. Without one, the
                    // folder's lower-case path is listed, or "" for the root.
                    if (StringUtils.isNotEmpty(lastToken)) {
                        return filesClient.listFolderContinue(lastToken);
                    }
                    if (loadFile != null) {
                        FolderMetadata metadata = (FolderMetadata) loadFile.getObject();
                        return filesClient.listFolder(metadata.getPathLower());
                    } else {
                        return filesClient.listFolder("");
                    }
                } catch (DbxException e) {
                    // On failure the task yields null. onPostExecute then leaves the cursor, the
                    // hasMore flag and the file list unchanged and shows the failure. A rejected
                    // token is dropped, so the next visit signs in again.
                    e.printStackTrace();
                    if (e instanceof InvalidAccessTokenException) {
                        DoubleA.getInstance().setDropboxToken(null);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(ListFolderResult result) {
                onHideProgress();
                if (result != null) {
                    // The cursor is kept for onNext, and entries are appended to the list that is
                    // already shown rather than replacing it.
                    hasMore = result.getHasMore();
                    lastToken = result.getCursor();
                    List<Metadata> list = result.getEntries();
                    for (Metadata metadata : list) {
                        addFile(new DropboxMetaFile(metadata));
                    }
                } else {
                    showMessage(getString(R.string.common_network_error));
                }
            }

            @Override
            protected void onCancelled() {
                onHideProgress();
            }
        }.execute(file);
    }

    @Override
    protected void onDestroy() {
        if (loadFileTask != null) {
            loadFileTask.cancel(true);
        }
        if (loadLinkTask != null) {
            loadLinkTask.cancel(true);
        }
        if (saveDriveFileTask != null) {
            saveDriveFileTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onNext() {
        // Continues the open folder from the last page's cursor.
        loadFiles(currentFile);
    }

    /**
     * Resolves one file to a temporary link on a background thread, then hands the link and the
     * file name to SaveDriveFileTask.
     */
    private class GetLinkResultTask extends AsyncTask<Void, Integer, String> {

        private final FileMetadata metadata;

        private GetLinkResultTask(FileMetadata metadata) {
            this.metadata = metadata;
        }

        @Override
        protected void onPreExecute() {
            onShowProgress();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Temporary links are requested by the lower-cased path. On DbxException the task
                // returns null, and the failure is shown instead of a download.
                return getDbxClientV2().files().getTemporaryLink(metadata.getPathLower()).getLink();
            } catch (DbxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String link) {
            onHideProgress();
            if (link == null) {
                showMessage(getString(R.string.drive_download_error));
                return;
            }
            // The save task is stored so onDestroy can cancel it.
            saveDriveFileTask = new SaveDriveFileTask(link, metadata.getName());
            saveDriveFileTask.execute();
        }

        @Override
        protected void onCancelled() {
            onHideProgress();
        }
    }
}
