/*
 * Lists local files so one can be picked for conversion. On create it asks for external storage
 * read and write permission. It then lists the direct children of a root folder, which is external
 * storage when the intent carries no folder. The menu filters instead scan that root recursively
 * for files whose DocumentUtils type code is in a chosen set, and Browse lists the root again.
 * Listing runs in AsyncTasks: fetchFileTask holds the single current task and each new listing
 * cancels the previous one, so only the latest result reaches the list. A clicked file is wrapped
 * by FileProvider and passed to startConvertFile.
 */
package com.dravonex.fastprint.drive;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.utils.DocumentUtils;
import com.dravonex.fastprint.models.FileProvider;
import com.dravonex.fastprint.models.LocalMetaFile;
import com.dravonex.fastprint.models.MetaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LocalDriveActivity extends AbstractDriveActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Folder passed through createBundle; it is null when the intent has no "bundle-file" extra,
     * and getRootFile then uses external storage instead.
     */
    private File rootFile;
    /**
     * The one listing or filter task in flight. Each new task cancels it first, and the tasks'
     * onCancelled compare against it to decide which of them hides the progress spinner.
     */
    private AsyncTask<File, Integer, List<File>> fetchFileTask;

    /**
     * Builds the extras for starting this activity; the key must match the one onCreateImpl reads
     * back.
     */
    public static Bundle createBundle(final File file) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("bundle-file", file);
        return bundle;
    }

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        rootFile = (File) getIntent().getSerializableExtra("bundle-file");
        // Goes through the permission check instead of listing directly, because listing needs
        // storage access.
        listRootFiles();
    }

    @Override
    protected void fetchFolder(MetaFile folder) {
        // A null folder means the top level, so getRootFile is listed; otherwise the MetaFile's
        // object is the File to open. Unlike the menu filters, this path does not call clearAll.
        listRootFiles(folder != null ? ((File) folder.getObject()) : getRootFile());
    }


    private File getRootFile() {
        if (rootFile == null)
            return Environment.getExternalStorageDirectory();
        else
            return rootFile;
    }

    @Override
    public void onNext() {

    }

    @Override
    protected String getScreenName() {
        return "files";
    }

    @Override
    public void onFileClickImpl(final MetaFile metaFile) {
        startConvertFile(FileProvider.create(metaFile.getTitle(), (File) metaFile.getObject()));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied and, when code
        // 2223 is granted, invokes the @AfterPermissionGranted listRootFiles method again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List perms) {
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List perms) {
        // 2223 is the storage request made by listRootFiles; without that permission nothing can
        // be listed, so the screen closes.
        if (2223 == requestCode) {
            finish();
        }
    }

    @AfterPermissionGranted(2223)
    private void listRootFiles() {
        // Both permissions must be held. If either is missing, the request is made and listing
        // waits until EasyPermissions calls this method again after the grant.
        if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_request_write_external), 2223,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            );
        } else {
            listRootFiles(getRootFile());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_drive;
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_local_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Numbers are file types as returned by DocumentUtils.getFileType
        switch (item.getItemId()) {
            case R.id.actionDocument:
                listFilterFile(Collections.singletonList(1));
                break;
            case R.id.actionPowerPoint:
                listFilterFile(Collections.singletonList(2));
                break;
            case R.id.actionExcel:
                listFilterFile(Collections.singletonList(3));
                break;
            case R.id.actionImage:
                // Image is the only filter with two accepted codes; a file matches if getFileType
                // returns either of them.
                listFilterFile(Arrays.asList(7, 8));
                break;
            case R.id.actionBrowse:
                // Clears the filtered results, then re-runs the permission check and lists only
                // the root's direct children.
                clearAll();
                listRootFiles();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void listRootFiles(final File file) {
        // Cancelling with true interrupts the old task, and its result goes to onCancelled instead
        // of onPostExecute, so stale entries never join the new list.
        if (fetchFileTask != null)
            fetchFileTask.cancel(true);

        fetchFileTask = new FetchFileTask();
        fetchFileTask.execute(file);
    }

    /**
     * Filter codes are compared with contains against getFileType's result. For example, [1] keeps
     * only files typed 1 while the scan still descends into every readable folder under the root.
     */
    private void listFilterFile(final List fileFilter) {
        if (fetchFileTask != null)
            fetchFileTask.cancel(true);

        // Unlike listRootFiles(File), this empties the list before starting, so the scan's results
        // replace what was shown.
        clearAll();
        fetchFileTask = new FindFileByFilterTask(fileFilter);
        fetchFileTask.execute(getRootFile());
    }

    private class FetchFileTask extends AsyncTask<File, Integer, List<File>> {


        @Override
        protected void onPreExecute() {
            onShowProgress();
            super.onPreExecute();
        }

        @Override
        protected List<File> doInBackground(final File... params) {
            // Only the first argument is used.
            return fetchFiles(params[0]);
        }

        @Override
        protected void onPostExecute(final List<File> files) {
            onHideProgress();
            if (!files.isEmpty()) {
                for (final File file : files) {
                    addFile(new LocalMetaFile(file));
                }
            }
            super.onPostExecute(files);
        }

        /**
         * Runs instead of onPostExecute after cancel(true). A replaced task leaves the spinner to
         * the task that replaced it; only the current one hides it.
         */
        @Override
        protected void onCancelled() {
            if (fetchFileTask == this) onHideProgress();
            super.onCancelled();
        }

        private List<File> fetchFiles(final File file) {
            final ArrayList<File> results = new ArrayList<>();
            // A file that is not a directory and a folder whose listFiles returns null both give
            // an empty list. Only direct children are returned, with subfolders included as
            // entries.
            if (file.isDirectory()) {
                if (file.listFiles() != null && file.listFiles().length > 0)
                    Collections.addAll(results, file.listFiles());
            }
            return results;
        }

    }

    private class FindFileByFilterTask extends AsyncTask<File, Integer, List<File>> {
        private final List filter;

        private FindFileByFilterTask(final List filter) {
            this.filter = filter;
        }

        @Override
        protected void onPreExecute() {
            onShowProgress();
            super.onPreExecute();
        }

        @Override
        protected List<File> doInBackground(final File... params) {
            final List<File> result = new ArrayList<>();
            // Every argument is scanned, though listFilterFile passes only the root.
            for (final File rootFile : params) {
                result.addAll(fetchFiles(rootFile));
            }
            return result;
        }

        private List<File> fetchFiles(final File file) {
            final ArrayList<File> results = new ArrayList<>();
            if (file.isDirectory()) {
                list(results, file);
            }
            return results;
        }

        /**
         * Depth-first walk that appends into the one shared list and returns it. Directories are
         * descended into but never added themselves.
         */
        private List<File> list(final List<File> files, final File rootFile) {
            final File[] children = rootFile.listFiles();
            // Unreadable directories return null
            if (children == null) {
                return files;
            }
            for (final File file : children) {
                if (file.isDirectory()) {
                    list(files, file);
                } else if (filter.contains(DocumentUtils.getFileType(file.getName()))) {
                    files.add(file);
                }
            }
            return files;
        }

        @Override
        protected void onPostExecute(final List<File> files) {
            onHideProgress();
            if (!files.isEmpty()) {
                for (final File file : files) {
                    addFile(new LocalMetaFile(file));
                }
            }
            super.onPostExecute(files);
        }

        @Override
        protected void onCancelled() {
            if (fetchFileTask == this) onHideProgress();
            super.onCancelled();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling routes the task's result to onCancelled, so addFile is not called after the
        // activity is destroyed.
        if (fetchFileTask != null)
            fetchFileTask.cancel(true);
        super.onDestroy();
    }
}
