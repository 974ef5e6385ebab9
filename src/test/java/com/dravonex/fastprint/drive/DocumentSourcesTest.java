/*
 * Drives each document source through Robolectric and checks how a chosen file reaches the
 * preview: the phone storage browser, Google Drive, Dropbox, OneDrive, the camera and gallery, the
 * forms list, and a file shared to the dashboard. Each test starts signed in, with storage and
 * camera permissions granted by signedIn. The tests build screens with Robolectric, answer the
 * activities they start with receiveResult, and move the main looper on with idleFor inside await
 * conditions. openPhoneStorage and pickInGallery are the entry paths the listing and gallery tests
 * share. PlatformImagesMedia is applied only to the tests that need real decoding through
 * MediaStore.
 */
package com.dravonex.fastprint.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.DashboardActivity;
import com.dravonex.fastprint.document.DocumentPreviewActivity;
import com.dravonex.fastprint.framework.task.CopyFileToAppDirTask;
import com.dravonex.fastprint.models.FileProvider;
import com.dravonex.fastprint.models.OneDriveMetaFile;
import com.dravonex.fastprint.payment.PrinterSettingActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import backend.DocumentRoutes;
import backend.PrintTaskRoutes;
import okhttp3.OkHttpClient;

/** J15-J23: pick a document from each source or take one shared by another app, upload it and preview it for printing. */
// Real image decoding: with stand-in bitmaps every file would decode as an image.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentSourcesTest extends DocumentScreens {

    @Before
    public void signedIn() throws Exception {
        // Runs before each test, so every screen starts with a session already held in DoubleA.
        signIn();
        // The screens find these permissions already granted, so none of them stops at a
        // permission request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** The storage browser opens the phone storage, lists it, filters it, and a tapped PDF is uploaded. */
    private LocalDriveActivity openPhoneStorage() throws Exception {
        // setup() takes the activity through create, start and resume, so by the time it returns
        // the browser has already chosen where to go.
        BrowseStorageActivity browser = Robolectric.buildActivity(BrowseStorageActivity.class).setup().get();
        // No SD card here, so the browser goes straight to the phone storage and closes.
        ShadowActivity.IntentForResult local = shadowOf(browser).getNextStartedActivityForResult();
        // 242 is the request code the browser is expected to use for the phone storage screen. The
        // bundle-file extra carries the storage root.
        assertEquals(242, local.requestCode);
        assertEquals(Environment.getExternalStorageDirectory(), local.intent.getSerializableExtra("bundle-file"));
        assertTrue(browser.isFinishing());
        // The drive is built from the exact intent the browser started, so it lists the folder
        // named in bundle-file.
        LocalDriveActivity drive = Robolectric.buildActivity(LocalDriveActivity.class, local.intent).setup().get();
        RecyclerView list = drive.findViewById(R.id.recyclerView);
        // Waits until the listing has produced rows, because reading titles earlier could see an
        // empty list.
        await(() -> list.getAdapter().getItemCount() > 0);
        return drive;
    }

    @Test
    public void localFileIsListedFilteredUploadedAndPreviewed() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Two PDFs, one of them in a subfolder, plus an empty Word file and an empty file of an
        // unknown type. Only the top level should show while browsing.
        pdf(new File(root, "report.pdf"), 2, null);
        pdf(new File(root, "Docs/inner.pdf"), 1, null);
        new FileOutputStream(new File(root, "letter.docx")).close();
        new FileOutputStream(new File(root, "notes.xyz")).close();

        LocalDriveActivity drive = openPhoneStorage();
        RecyclerView list = drive.findViewById(R.id.recyclerView);
        // inner.pdf is missing because only the top folder is listed. Sorting means the test does
        // not depend on row order, and String order puts the capital D of Docs first.
        assertEquals(Arrays.asList("Docs", "letter.docx", "notes.xyz", "report.pdf"), sorted(titles(list)));
        // Folder rows and file rows are told apart by the drawable resource their icon was created
        // from.
        assertEquals(R.drawable.ic_google_folder, shadowOf(((android.widget.ImageView) row(list, "Docs")
                .findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_file_document, shadowOf(((android.widget.ImageView) row(list, "report.pdf")
                .findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

        // The Document filter searches the whole storage for Word files only.
        shadowOf(drive).clickMenuItem(R.id.actionDocument);
        // The filtered list keeps neither PDF nor the unknown file, even though report.pdf sits at
        // the top level.
        await(() -> titles(list).equals(Arrays.asList("letter.docx")));
        shadowOf(drive).clickMenuItem(R.id.actionBrowse);
        // Switching back to Browse restores the four top-level entries.
        await(() -> titles(list).size() == 4);

        // The preview intent already carries the upload answer, so the preview is started only
        // after the upload, hence the wait.
        row(list, "report.pdf").performClick();
        await(() -> shadowOf(drive).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult preview = shadowOf(drive).getNextStartedActivityForResult();
        // 362 is the request code expected for the preview. The gallery test checks the same code.
        assertEquals(362, preview.requestCode);
        FileProvider document = (FileProvider) preview.intent.getSerializableExtra("extra-file-provider");
        assertEquals("report.pdf", document.getOriFileName());
        // A filename in the converter's answer shows that the upload result was attached before
        // the preview was opened.
        assertNotNull(document.getConvertsUploadResponse().getFilename());

        DocumentPreviewActivity previewScreen = Robolectric.buildActivity(DocumentPreviewActivity.class, preview.intent)
                .setup().get();
        TextView pageCount = previewScreen.findViewById(R.id.pageCountView);
        // The count comes from the two-page report.pdf and appears only once the preview has
        // loaded the document.
        await(() -> pageCount.getText().toString().equals("2 pages"));
        assertEquals(2, ((RecyclerView) previewScreen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        previewScreen.findViewById(R.id.nextButton).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(previewScreen).getNextStartedActivityForResult();
        assertEquals(PrinterSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen receives the same document, with its page count filled in by the
        // preview.
        assertEquals(2, ((FileProvider) settings.intent.getSerializableExtra("extra-file-provider")).getNumberOfPage());

        // The print task made in the settings closes the preview and then the drive with OK.
        shadowOf(previewScreen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(previewScreen).getResultCode());
        // The drive is handed the preview's answer by hand, because separately built Robolectric
        // activities do not pass results to each other.
        shadowOf(drive).receiveResult(preview.intent, Activity.RESULT_OK, null);
        assertTrue(drive.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(drive).getResultCode());
    }

    @Test
    public void oversizedFileShowsTheLimitAndUnsupportedFileIsDimmed() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // setLength makes a 51 MiB file (53,477,376 bytes) without writing any content, large
        // enough for the size-limit message the test expects.
        try (RandomAccessFile big = new RandomAccessFile(new File(root, "big.pdf"), "rw")) {
            big.setLength(51L * 1024 * 1024);
        }
        new FileOutputStream(new File(root, "notes.xyz")).close();

        LocalDriveActivity drive = openPhoneStorage();
        RecyclerView list = drive.findViewById(R.id.recyclerView);
        // Both files are listed; neither is left out for its size or its type.
        await(() -> titles(list).size() == 2);
        View unsupported = row(list, "notes.xyz");
        // An unsupported type is shown dimmed to half opacity instead of being hidden.
        assertEquals(0.5f, unsupported.getAlpha(), 0f);
        unsupported.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets any reaction to the tap run. No process-file-dialog fragment means the
        // unsupported file was not taken up.
        assertNull(drive.getSupportFragmentManager().findFragmentByTag("process-file-dialog"));

        row(list, "big.pdf").performClick();
        // The upload dialog gives up a second later, once it has been shown.
        await(() -> idleFor(200) && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message(ShadowDialog.getLatestDialog()).equals(drive.getString(R.string.file_limit_exceed_message)));
        // Two more seconds cover the dialog's one-second delay. After it, no preview may have been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(drive).peekNextStartedActivityForResult());
    }

    @Test
    public void anUploadAnswerThatIsNotTheConvertersJsonIsAFailure() throws Exception {
        pdf(new File(Environment.getExternalStorageDirectory(), "report.pdf"), 1, null);
        // The screen is opened first and the client replaced afterwards, so the tap's upload is
        // the request that gets the HTML page.
        LocalDriveActivity drive = openPhoneStorage();
        // The answer is a page of another kind (say, a proxy's); the next test's application builds a new client.
        replaceService(OkHttpClient.class, new OkHttpClient.Builder()
                .addInterceptor(chain -> answer(chain.request(), 200, "OK", "<html>Busy</html>")).build());
        // The interceptor answers 200 OK, so the failure has to come from the body not being the
        // expected JSON rather than from the status.
        row(drive.findViewById(R.id.recyclerView), "report.pdf").performClick();
        // Each time the condition is checked, idleFor moves the clock on by 200 ms, until the
        // failure toast appears.
        await(() -> idleFor(200) && "Cannot open this file.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(drive).peekNextStartedActivityForResult());
    }

    @Test
    public void googleDriveShowsThatPlayServicesAreMissingHere() {
        // Setup alone shows the Play services dialog, before any listing is attempted.
        GoogleDriveActivity drive = Robolectric.buildActivity(GoogleDriveActivity.class).setup().get();
        // This host has no Google Play services: the screen offers to get them instead of listing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The screen neither closes nor starts another activity while the dialog is showing.
        assertFalse(drive.isFinishing());
        assertNull(shadowOf(drive).peekNextStartedActivityForResult());
    }

    @Test
    public void dropboxSignsInThenListsWithTheStoredToken() throws Exception {
        // With no stored token, the Dropbox screen starts the Dropbox sign-in activity instead of
        // listing.
        DoubleA.getInstance().setDropboxToken(null);
        DropboxActivity signIn = Robolectric.buildActivity(DropboxActivity.class).setup().get();
        assertEquals("com.dropbox.core.android.AuthActivity",
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

        // A stored token skips sign-in and starts listing at once, which the visible progress view
        // shows.
        DoubleA.getInstance().setDropboxToken("stored-token");
        DropboxActivity drive = Robolectric.buildActivity(DropboxActivity.class).setup().get();
        View progress = drive.findViewById(R.id.progressView);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Dropbox cannot be reached from here: the listing ends with an empty list and says so, the screen stays.
        await(() -> progress.getVisibility() == View.GONE);
        // The failed listing leaves an empty adapter and shows the common network error in a
        // dialog.
        assertEquals(0, ((RecyclerView) drive.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(drive.getString(R.string.common_network_error), message(ShadowDialog.getLatestDialog()));
        assertFalse(drive.isFinishing());
    }

    @Test
    public void oneDriveSignsInAndShowsThatTheListingFailed() throws Exception {
        NewOneDriveActivity drive = Robolectric.buildActivity(NewOneDriveActivity.class).setup().get();
        // Microsoft Graph cannot be reached from here; the failure is shown.
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Failed to fetch folder"));
        // After the failure the progress view is hidden again, and the screen stays open.
        assertEquals(View.GONE, drive.findViewById(R.id.progressView).getVisibility());
        assertFalse(drive.isFinishing());
    }

    @Test
    public void aOneDriveFileKeepsItsExtensionInTheSavedName() {
        JsonObject item = new JsonObject();
        item.addProperty("name", "report.pdf");
        // Only the name property is set, so the saved name is built from it. Whatever unique part
        // is added, the .pdf ending must survive.
        assertTrue(new OneDriveMetaFile(item).getUniqeFileName().endsWith(".pdf"));
    }

    /** A picked document larger than the free space is not copied, and the app carries on. */
    @Test
    public void aPickedDocumentLargerThanTheFreeSpaceIsNotCopied() throws Exception {
        // A content Uri whose cursor and stream are both given to the resolver, the way a document
        // picker would return it.
        Uri picked = Uri.parse("content://com.example.files/documents/8");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The cursor answers 1 for the SIZE column and 0 for any other, so the size reads as 10000
        // and the name column as big.pdf.
        resolver.setCursor(picked, new BaseCursor() {
            @Override public int getColumnIndex(String column) { return OpenableColumns.SIZE.equals(column) ? 1 : 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public boolean isNull(int column) { return false; }
            @Override public String getString(int column) { return column == 1 ? "10000" : "big.pdf"; }
            @Override public void close() { }
        });
        // The stream holds exactly the 10000 bytes the cursor reports.
        resolver.registerInputStream(picked, new ByteArrayInputStream(new byte[10000]));
        // The data directory reports 100 blocks with one free and one available, so the space
        // check sees less room than the 10000 bytes need.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        // A plain activity hosts the task's progress dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<File> copied = new ArrayList<>();
        // The callback records any file it is handed, so an empty list afterwards means no copy
        // was delivered.
        new CopyFileToAppDirTask(host, file -> {
            copied.add(file);
            return Unit.INSTANCE;
        }).execute(picked);
        // Waits for the task's dialog to close, which marks the end of the task, before checking
        // the callback.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(copied.isEmpty());
    }

    @Test
    public void cameraPhotoComesBackAsAPath() throws Exception {
        // createCamera supplies the extras that make this screen take a photo; pickInGallery uses
        // createGallery instead.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtras(CameraActivity.createCamera());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture is asked to write to a content Uri, not to a file path.
        assertEquals("content", output.getScheme());

        // The camera app writes its photo into the shared file (the one file of EasyImage's cache folder).
        File[] shared = new File(camera.getCacheDir(), "EasyImage").listFiles();
        // The folder must hold exactly one file, the target of that Uri, so the test can write the
        // photo where the camera app would.
        assertEquals(1, shared.length);
        try (OutputStream out = new FileOutputStream(shared[0])) {
            // A 40 x 30 JPEG gives the result a real image that can be decoded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An OK result for the capture makes the screen finish and answer with the photo's
        // location in the path extra.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        File photo = new File(shadowOf(camera).getResultIntent().getStringExtra("path"));
        // A non-empty file at that path shows the photo was kept and not only named.
        assertTrue(photo.length() > 0);
    }

    @Test
    public void threeGalleryImagesBecomeOneDocumentOfThreePages() throws Exception {
        // Three PNGs, 60, 120 and 180 pixels wide and 80 high, are picked in a single pick.
        CameraActivity gallery = pickInGallery(png("picked1.png", 60, 80), png("picked2.png", 120, 80),
                png("picked3.png", 180, 80));

        // The upload starts 200 ms after the images are copied.
        await(() -> idleFor(200) && shadowOf(gallery).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult preview = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(362, preview.requestCode);
        FileProvider document = (FileProvider) preview.intent.getSerializableExtra("extra-file-provider");
        // All three images stay in one document's file list instead of becoming three documents.
        assertEquals(3, document.getFileList().size());

        DocumentPreviewActivity previewScreen = Robolectric.buildActivity(DocumentPreviewActivity.class, preview.intent)
                .setup().get();
        TextView pageCount = previewScreen.findViewById(R.id.pageCountView);
        // The preview counts one page per image, so three images give 3 pages.
        await(() -> pageCount.getText().toString().equals("3 pages"));
        // Cancelling the preview still finishes the gallery screen.
        shadowOf(gallery).receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());
    }

    /** Opens the gallery and hands it these files, as the system photo picker does. */
    private static CameraActivity pickInGallery(File... images) {
        // The createGallery extras make the screen open the system picker instead of the camera.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtras(CameraActivity.createGallery());
        CameraActivity gallery = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        // The picker request allows at most 9 images.
        assertEquals(9, pick.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        // ClipData takes its first item in the constructor and the loop adds the rest, so images
        // must hold at least one file.
        ClipData picked = new ClipData("images", new String[]{"image/*"}, new ClipData.Item(Uri.fromFile(images[0])));
        for (int i = 1; i < images.length; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(images[i])));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        // The images come back as file Uris in the clip data of an OK result, as the picker
        // answers.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, result);
        return gallery;
    }

    private static File png(String name, int width, int height) throws Exception {
        // Written to the app cache directory, which the later tests also use for files that are
        // missing or are not images.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality of 100 has no effect and the file decodes back to
            // exactly width x height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /** The platform's MediaStore.Images.Media.getBitmap; Robolectric's own answers a blank 100 x 100 picture. */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Decodes the real bytes behind the Uri: picked PNGs keep their size, a missing file
            // makes openInputStream throw, and bytes that are not an image decode to null.
            try (InputStream input = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(input);
            }
        }
    }

    @Test
    @Config(shadows = PlatformImagesMedia.class)
    public void aLargeGalleryImageIsDownscaledBeforeTheUpload() throws Exception {
        // A single 2560 x 2560 image, so its scaled copy is the document's only file.
        CameraActivity gallery = pickInGallery(png("large.png", 2560, 2560));
        await(() -> idleFor(200) && shadowOf(gallery).peekNextStartedActivityForResult() != null);
        FileProvider document = (FileProvider) shadowOf(gallery).getNextStartedActivityForResult().intent
                .getSerializableExtra("extra-file-provider");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which fills outWidth without decoding the
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(document.getFile().getPath(), bounds);
        // 2560 pixels wide comes back 1280 wide, half the picked size.
        assertEquals(1280, bounds.outWidth);
    }

    @Test
    @Config(shadows = PlatformImagesMedia.class)
    public void galleryPicksThatCannotBeReadAreReported() throws Exception {
        // A picked file that is gone: the message names it.
        CameraActivity single = pickInGallery(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
        // gone.png is never written, so reading it fails and the screen finishes. The toast must
        // name the file, and its text is printed if the assertion fails.
        await(single::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("gone.png"));

        // One of two picks is no image: the pick ends with a message.
        File notAnImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.png");
        // A file with a .png name but text bytes: it exists, yet it does not decode as an image.
        Files.write(notAnImage.toPath(), "not a picture".getBytes());
        // The toast count is taken before the batch, so exactly one new toast can be asserted for
        // the two picks.
        int toasts = ShadowToast.shownToastCount();
        CameraActivity batch = pickInGallery(png("fine.png", 60, 80), notAnImage);
        await(batch::isFinishing);
        // One message for the whole batch, not one per picked file.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** J21: a file another app shares to the dashboard is copied, uploaded and previewed. */
    @Test
    public void aSharedFileIsCopiedUploadedAndPreviewed() throws Exception {
        // A content Uri separate from the free-space test's, with its own cursor and stream.
        Uri shared = Uri.parse("content://com.example.files/documents/7");
        // The sharing app's provider names the file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(shared, new BaseCursor() {
            // DISPLAY_NAME maps to column 0 and any other column to -1, so only the name can be
            // read, and it reads as shared.pdf.
            @Override public int getColumnIndex(String column) { return OpenableColumns.DISPLAY_NAME.equals(column) ? 0 : -1; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "shared.pdf"; }
            @Override public void close() { }
        });
        // The stream holds a two-page PDF built by PrintTaskRoutes.pdf.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(shared, new ByteArrayInputStream(PrintTaskRoutes.pdf(2)));
        // An ACTION_SEND intent with the PDF type and the Uri in EXTRA_STREAM, as another app's
        // share would send it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, shared);

        // The share intent is the dashboard's launch intent, so it is handled during setup.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, send).setup().get();
        await(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        // The preview is started plainly, not for a result, so it is found with the
        // started-activity calls instead of the for-result ones.
        Intent preview = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DocumentPreviewActivity.class.getName(), preview.getComponent().getClassName());
        FileProvider document = (FileProvider) preview.getSerializableExtra("extra-file-provider");
        // The name read from the provider's cursor is kept as the original file name.
        assertEquals("shared.pdf", document.getOriFileName());
        // The stand-in holds the copied file's two pages.
        assertEquals(2, DocumentRoutes.pageCount(document.getConvertsUploadResponse().getFilename(), null));
    }

    @Test
    public void pickedFormIsDownloadedAndReturnedAsAPdf() throws Exception {
        // The chips only appear once the forms have loaded, hence the wait on the chip count.
        FormsActivity forms = Robolectric.buildActivity(FormsActivity.class).setup().get();
        ChipGroup chips = forms.findViewById(R.id.filterLayout);
        await(() -> chips.getChildCount() > 0);
        assertEquals(Arrays.asList("All", "Government", "Bank", "School"), chipTexts(chips));
        RecyclerView list = forms.findViewById(R.id.recyclerView);
        Button next = forms.findViewById(R.id.nextButton);
        // Next stays disabled until a form is selected.
        assertFalse(next.isEnabled());

        // The Bank chip keeps the Bank group and its two forms.
        chips.getChildAt(2).performClick();
        // Clicking Bank checks it and unchecks All.
        assertTrue(((Chip) chips.getChildAt(2)).isChecked());
        assertFalse(((Chip) chips.getChildAt(0)).isChecked());
        // The count includes the group's own row, so it is 3 and not 2.
        assertEquals(3, list.getAdapter().getItemCount());

        View moneyTransfer = null;
        // Group rows have no nameTextView and are skipped by the null check. If no row matched,
        // the click below would throw a NullPointerException.
        for (View row : rows(list)) {
            TextView name = row.findViewById(R.id.nameTextView);
            if (name != null && name.getText().toString().equals("Money transfer")) {
                moneyTransfer = row;
            }
        }
        moneyTransfer.performClick();
        // Selecting a form enables Next.
        assertTrue(next.isEnabled());
        next.performClick();
        // Next downloads the form and then finishes the screen, so the result is read only after
        // finishing.
        await(forms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forms).getResultCode());
        File form = new File(shadowOf(forms).getResultIntent().getStringExtra("path"));
        // The file is named after the form with .pdf added, and it holds one page.
        assertEquals("Money transfer.pdf", form.getName());
        assertEquals(1, new PdfReader(form.getPath()).getNumberOfPages());
    }

    /**
     * Advances the main looper clock by the given time and runs whatever became due. It returns
     * true so it can sit inside an && chain in an await condition, moving time on at each check.
     */
    private static boolean idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    private static java.util.List<String> chipTexts(ChipGroup chips) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Reads the chip labels in child order, for example All, Government, Bank, School.
        for (int i = 0; i < chips.getChildCount(); i++) {
            texts.add(((Chip) chips.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static java.util.List<String> sorted(java.util.List<String> list) {
        // Sorts a copy, so the list that titles returned is left unchanged.
        java.util.List<String> copy = new java.util.ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }
}
