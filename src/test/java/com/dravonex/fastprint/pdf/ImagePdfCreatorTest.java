/*
 * Runs the image-to-PDF creator screen end to end under Robolectric with native graphics, so
 * bitmaps are really drawn, encoded and laid out. The orientation is set on the PdfManager
 * singleton before each screen is built. The screen's pages are reached through the
 * CreatorFragment in its container and the PageFragments it holds, and each page's stickers are
 * read from its StickerView. Time moves only when the main looper is idled, which frame() does in
 * 100 ms steps, and activities the creator starts are built from their intents with their results
 * fed back by hand. The tests cover a two-page PDF with images, a recoloured text and a frame, the
 * nine-page limit with page deletion, and a Done abandoned before the PDF is written.
 */
package com.dravonex.fastprint.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.drive.ImagePdfCreatorActivity;
import com.dravonex.fastprint.frame.FramesActivity;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import melvonor.imagepdfcreator.fragment.CreatorFragment;
import melvonor.imagepdfcreator.fragment.PageFragment;
import melvonor.imagepdfcreator.manager.PdfManager;

/** J24: a PDF made from picked images, a coloured text and a frame, page by page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePdfCreatorTest extends AppTestCase {

    @Test
    public void imagesTextAndFrameBecomeATwoPagePdf() throws Exception {
        // Portrait was chosen in the orientation dialog; the home screen then starts the creator (request 100).
        PdfManager.getInstance().setOreintation(0);
        // A plain intent with no "images" extra, so the creator starts on one empty page.
        ImagePdfCreatorActivity creator = Robolectric.buildActivity(ImagePdfCreatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePdfCreatorActivity.class)).setup().get();
        // The first idle lets the pager create and show page 1 before its label and menu are read.
        frame();
        TextView page = creator.findViewById(R.id.pageTextView);
        assertEquals("Page 1/1", page.getText().toString());
        // Done stays disabled while no page holds anything.
        assertFalse(menuItem(creator, R.id.action_done).isEnabled());

        // The image sticker is added only after the picker result is handled asynchronously, hence
        // the wait.
        pickImage(creator, image(creator, "first.png", 60, 80));
        await(() -> stickers(creator, 0).size() == 1);
        assertTrue(menuItem(creator, R.id.action_done).isEnabled());
        // The new page becomes current, so the next picked image lands on page 2, which is index
        // 1.
        creator.findViewById(R.id.addPageButton).performClick();
        frame();
        assertEquals("Page 2/2", page.getText().toString());
        pickImage(creator, image(creator, "second.png", 80, 60));
        await(() -> stickers(creator, 1).size() == 1);

        // A text in the third colour, then tapped and changed to the fifth.
        creator.findViewById(R.id.addTextButton).performClick();
        frame();
        ((EditText) creator.findViewById(R.id.edt)).setText("Hello");
        // Index 2 is the third colour of the palette, whose value is checked below.
        pickColour(creator, 2);
        creator.findViewById(R.id.tv_done).performClick();
        frame();
        await(() -> stickers(creator, 1).size() == 2);
        TextSticker text = (TextSticker) stickers(creator, 1).get(1);
        assertEquals(Color.rgb(200, 194, 46), text.getColor());
        // Tapping the text sticker reopens the text panel, filled with the sticker's current text.
        tap(stickerView(creator, 1), text);
        frame();
        EditText edit = creator.findViewById(R.id.edt);
        assertEquals(View.VISIBLE, creator.findViewById(R.id.panelText).getVisibility());
        assertEquals("Hello", edit.getText().toString());
        pickColour(creator, 4);
        creator.findViewById(R.id.tv_done).performClick();
        frame();
        // Still two stickers: Done edits the tapped text in place instead of adding another.
        assertEquals(2, stickers(creator, 1).size());
        TextSticker recoloured = (TextSticker) stickers(creator, 1).get(1);
        assertEquals("Hello", recoloured.getText());
        assertEquals(Color.rgb(199, 46, 45), recoloured.getColor());
        creator.findViewById(R.id.zoomInButton).performClick();
        // One zoom-in step shows 110%.
        assertEquals("110%", ((TextView) creator.findViewById(R.id.percentTextView)).getText().toString());

        // A frame from the frame list.
        creator.findViewById(R.id.addFrameButton).performClick();
        // The frame list is started for a result; its intent is taken and the activity is built
        // from it.
        ShadowActivity.IntentForResult framesStart = shadowOf(creator).getNextStartedActivityForResult();
        assertEquals(FramesActivity.class.getName(), framesStart.intent.getComponent().getClassName());
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class, framesStart.intent).setup().get();
        RecyclerView list = frames.findViewById(R.id.list);
        // The list loads from the backend, so the test waits for its 10 items; row 0 carries the
        // group header "Birthday".
        await(() -> list.getAdapter().getItemCount() == 10);
        List<View> rows = rows(list);
        assertEquals("Birthday", ((TextView) rows.get(0).findViewById(R.id.groupTextView)).getText().toString());
        // Row 1 is the first frame of the group; a tap returns its URL and finishes the list.
        rows.get(1).performClick();
        assertTrue(frames.isFinishing());
        String frameUrl = shadowOf(frames).getResultIntent().getStringExtra(FramesActivity.FRAME);
        assertTrue(frameUrl, frameUrl.endsWith("/api/v1/frames/birthday/1.png"));
        shadowOf(creator).receiveResult(framesStart.intent, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        // The frame is added to the current page as a drawable sticker once its image has loaded.
        await(() -> stickers(creator, 1).size() == 3);
        Sticker frameSticker = stickers(creator, 1).get(2);
        assertTrue(frameSticker instanceof DrawableSticker);

        // Undo takes the frame off, redo puts it back.
        assertTrue(menuItem(creator, R.id.action_undo).isEnabled());
        // Nothing has been undone yet, so redo is off.
        assertFalse(menuItem(creator, R.id.action_redo).isEnabled());
        shadowOf(creator).clickMenuItem(R.id.action_undo);
        assertEquals(2, stickers(creator, 1).size());
        assertTrue(menuItem(creator, R.id.action_redo).isEnabled());
        shadowOf(creator).clickMenuItem(R.id.action_redo);
        // Redo restores the very same sticker object, and redo is then exhausted.
        assertEquals(frameSticker, stickers(creator, 1).get(2));
        assertFalse(menuItem(creator, R.id.action_redo).isEnabled());

        shadowOf(creator).clickMenuItem(R.id.action_done);
        // Done finishes the screen only after a delay, so each poll advances the clock by 200 ms
        // until the creator is finishing.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return creator.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
        File pdf = new File(shadowOf(creator).getResultIntent().getStringExtra("path"));
        // The PDF is written to the app's files directory, and its path comes back as the "path"
        // extra.
        assertEquals(creator.getFilesDir(), pdf.getParentFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        // The manager's page size for portrait is taller than wide, and both PDF pages must match
        // it to within half a point of rounding.
        android.widget.RelativeLayout.LayoutParams a4 = PdfManager.getInstance().getA4param();
        assertTrue(a4.height > a4.width);
        for (int i = 1; i <= 2; i++) {
            Rectangle size = reader.getPageSize(i);
            assertEquals(a4.width, size.getWidth(), 0.5f);
            assertEquals(a4.height, size.getHeight(), 0.5f);
        }
        reader.close();
    }

    @Test
    public void pickedImagesStartOnPageOneOfAtMostNinePages() throws Exception {
        // Images picked on the home screen come along as the "images" extra, in landscape here.
        PdfManager.getInstance().setOreintation(1);
        // Two solid images are passed in the "images" extra, and both must end up on the first
        // page.
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.fromFile(image(RuntimeEnvironment.getApplication(), "a.png", 40, 40)));
        images.add(Uri.fromFile(image(RuntimeEnvironment.getApplication(), "b.png", 50, 30)));
        ImagePdfCreatorActivity creator = Robolectric.buildActivity(ImagePdfCreatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePdfCreatorActivity.class)
                        .putParcelableArrayListExtra("images", images)).setup().get();
        // Each poll lets the screen draw, since the images are placed asynchronously.
        await(() -> {
            frame();
            return stickers(creator, 0).size() == 2;
        });
        View addPage = creator.findViewById(R.id.addPageButton);
        View deletePage = creator.findViewById(R.id.deletePageButton);
        TextView page = creator.findViewById(R.id.pageTextView);
        // With a single page, delete is disabled.
        assertFalse(deletePage.isEnabled());
        // Eight adds from page 1 reach 9 pages, the limit, after which add is disabled.
        for (int i = 0; i < 8; i++) {
            addPage.performClick();
            frame();
        }
        assertEquals("Page 9/9", page.getText().toString());
        assertFalse(addPage.isEnabled());
        // Calling addPage on the fragment directly, past the disabled button, must still leave 9
        // pages.
        creator(creator).addPage();
        frame();
        assertEquals("Page 9/9", page.getText().toString());

        assertTrue(deletePage.isEnabled());
        // Eight deletes bring the creator back to one page.
        for (int i = 0; i < 8; i++) {
            deletePage.performClick();
            frame();
        }
        // Only pages still added to the pager's fragment manager are counted.
        assertEquals(1, creator(creator).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PageFragment && f.isAdded()).count());
        assertFalse(deletePage.isEnabled());
        assertTrue(addPage.isEnabled());
        // The pages the pager destroyed are no longer registered for actions.
        Field pager = CreatorFragment.class.getDeclaredField("adapter");
        pager.setAccessible(true);
        // The pager's adapter is a private field read by reflection; index 8, the last of the nine
        // pages, must have been unregistered when its fragment was destroyed.
        assertNull(((CreatorFragment.PagerAdapter) pager.get(creator(creator))).getRegisteredFragment(8));
        // The rebuilt first page still holds its images.
        assertEquals(2, stickers(creator, 0).size());
        // Landscape pages are wider than tall.
        View a4 = pages(creator).get(0).getA4PageView();
        // In landscape, the A4 page view's layout is wider than tall.
        assertTrue(a4.getLayoutParams().width > a4.getLayoutParams().height);
    }

    @Test
    public void leavingWithinASecondOfDoneBuildsNoPdf() {
        // Done is called on the fragment, and the screen is torn down at once, before its delay
        // runs out.
        ActivityController<ImagePdfCreatorActivity> controller = Robolectric.buildActivity(ImagePdfCreatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePdfCreatorActivity.class)).setup();
        creator(controller.get()).done();
        controller.pause().stop().destroy();
        // Two seconds of idling run past any pending work that Done scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No .pdf file may appear in the files directory.
        assertEquals(0, controller.get().getFilesDir().list((dir, name) -> name.endsWith(".pdf")).length);
    }

    // ------------------------------------------------------------------ helpers

    /** Lets the screen lay out and draw. */
    private static void frame() {
        // Idling advances the main looper's clock by 100 ms and runs whatever falls due, including
        // posted layout and draw work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Writes a solid-colour PNG of the given size into the cache directory and returns the file;
     * PNG is lossless, so the quality value of 100 has no effect.
     */
    private static File image(android.content.Context activity, String name, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps "Image" and answers the system photo picker with this image. */
    private static void pickImage(ImagePdfCreatorActivity creator, File image) {
        creator.findViewById(R.id.insertImageButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(creator).getNextStartedActivityForResult();
        // The insert button must open the system photo picker.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        // The picker's answer carries the image as a file Uri in the result data.
        shadowOf(creator).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private static void pickColour(Activity creator, int index) {
        RecyclerView colours = creator.findViewById(R.id.recyclerView);
        // The idle lets the palette lay out its children; getChildAt counts laid-out child views,
        // so the index matches the colour's position only while the start of the palette is shown.
        frame();
        colours.getChildAt(index).performClick();
    }

    private static void tap(StickerView view, Sticker sticker) {
        // The sticker's centre, in its own coordinates, is mapped through its matrix into
        // StickerView coordinates, where the touch must land.
        float[] center = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        Matrix matrix = new Matrix(sticker.getMatrix());
        matrix.mapPoints(center);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, center[0], center[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, center[0], center[1], 0));
    }

    private static MenuItem menuItem(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The idle lets the toolbar menu be rebuilt, so the enabled states reflect the latest
        // change.
        frame();
        return toolbar.getMenu().findItem(id);
    }

    private static CreatorFragment creator(ImagePdfCreatorActivity activity) {
        // The creator's fragment lives in R.id.creatorContainer, and every page-related lookup
        // goes through it.
        return (CreatorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.creatorContainer);
    }

    /** The live pages, in page order. */
    private static List<PageFragment> pages(ImagePdfCreatorActivity activity) {
        List<PageFragment> pages = new ArrayList<>();
        for (Fragment fragment : creator(activity).getChildFragmentManager().getFragments()) {
            if (fragment instanceof PageFragment && fragment.isAdded()) {
                pages.add((PageFragment) fragment);
            }
        }
        // Fragments come in the manager's order, not page order, so they are sorted by their "p"
        // argument.
        pages.sort(Comparator.comparingInt(p -> p.getArguments().getInt("p")));
        return pages;
    }

    private static StickerView stickerView(ImagePdfCreatorActivity activity, int page) {
        // The page index counts only live pages, after sorting, so destroyed pages shift the
        // numbering.
        return pages(activity).get(page).getView().findViewById(R.id.sticker_view);
    }

    private static List<Sticker> stickers(ImagePdfCreatorActivity activity, int page) {
        return stickerView(activity, page).getStickers();
    }
}
