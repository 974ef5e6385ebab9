/*
 * Shows one page as an A4-proportioned sticker canvas. When the view is built it restores that
 * page's stickers and frame image from the shared PageManager, and it writes them back whenever
 * stickers are added, deleted, dragged or zoomed, a frame is set, or state is saved. Sticker
 * events are forwarded to the parent when it is a CreatorFragment: whether any stickers exist, the
 * zoom percent, and undo/redo availability. Touches and text-sticker clicks are posted on MainBus.
 * The parent drives editing through the public zoom, rotate, undo, redo, addImages, addText and
 * addFrame methods, and a LockAction received between onStart and onStop locks the canvas.
 */
package melvonor.imagepdfcreator.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.otto.Subscribe;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.RotateIconEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.TouchActionListener;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvonor.imagepdfcreator.R;
import melvonor.imagepdfcreator.manager.MainBus;
import melvonor.imagepdfcreator.manager.PageManager;
import melvonor.imagepdfcreator.manager.PdfManager;
import melvonor.imagepdfcreator.model.bus.EnableAction;
import melvonor.imagepdfcreator.model.bus.LockAction;
import melvonor.imagepdfcreator.model.bus.TextStickerInfo;

public class PageFragment extends Fragment implements StickerView.OnStickerOperationListener {

    private View view;
    private RelativeLayout pageA4, pageA4Wrapper;
    private TextView textView;
    private StickerView stickerView;
    private Sticker mSticker;
    /**
     * Key into PageManager for this page's stickers and frame; it is read from the arguments in
     * onCreate, so it is set before onCreateView uses it.
     */
    private int pageId;
    private ImageView imgFrame;
    /**
     * Frame image URL last passed to addFrame, saved alongside the stickers by updateView; null
     * means no frame.
     */
    private String imgUrl;

    /**
     * Stores the page id under key "p" in the arguments so it survives fragment recreation;
     * onCreate reads it back from there.
     */
    public static PageFragment newInstance(Integer pageId) {
        Bundle args = new Bundle();
        args.putInt("p", pageId);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; otherwise getArguments() is null and
        // this throws a NullPointerException.
        pageId = getArguments().getInt("p");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_page, container, false);

        init();

        // Null when nothing has been saved for this page yet, in which case the canvas starts
        // empty.
        List list = PageManager.getInstance().getStickers(pageId);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                stickerView.addSticker2((Sticker) list.get(i));
            }
        }

        // addFrame also runs updateView, so the list just restored and the frame are written
        // straight back to PageManager and the parent is notified.
        addFrame(PageManager.getInstance().getFrame(pageId));
        return view;
    }

    private void init() {
        textView = view.findViewById(R.id.txt);
        pageA4Wrapper = view.findViewById(R.id.a4pageWrapper);
        pageA4 = view.findViewById(R.id.a4page);
        imgFrame = view.findViewById(R.id.img_frame);


        // Both sizes come from PdfManager's screen size and orientation, so
        // PdfManager.initScreenSize must already have run for them to be non-zero.
        pageA4Wrapper.setLayoutParams(PdfManager.getInstance().getA4paramWrapper());
        pageA4.setLayoutParams(PdfManager.getInstance().getA4param());


        stickerView = view.findViewById(R.id.sticker_view);

        // Delete sits top-left, zoom top-right and rotate bottom-right; each icon drawable is
        // first scaled to 34x34 pixels by resize.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                resize(ContextCompat.getDrawable(requireContext(), R.drawable.sticker_ic_close)),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
                resize(ContextCompat.getDrawable(requireContext(), R.drawable.enlarge_icon)),
                BitmapStickerIcon.RIGHT_TOP);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon rotateIcon = new BitmapStickerIcon(
                resize(ContextCompat.getDrawable(requireContext(), R.drawable.rotate_icon)),
                BitmapStickerIcon.RIGHT_BOTOM);
        rotateIcon.setIconEvent(new RotateIconEvent());


        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, rotateIcon));
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // Posts EnableAction(false) on touch down and EnableAction(true) on touch up, so bus
        // subscribers are disabled while the canvas is being touched.
        stickerView.setOnTouchActionListener(touchActionListener);

        stickerView.setOnStickerOperationListener(this);

    }

    /**
     * The cast requires a bitmap-backed drawable; any other Drawable type throws
     * ClassCastException. The bitmap is stretched to exactly 34x34 pixels with filtering, whatever
     * its aspect ratio.
     */
    private Drawable resize(Drawable image) {
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 34, 34, true);
        return new BitmapDrawable(getResources(), bitmapResized);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Before onCreateView the canvas does not exist yet, so there is nothing to save.
        if (stickerView != null) {
            updateView();
        }
    }

    /**
     * Stores the canvas's current sticker list and frame URL for this page. It then tells the
     * parent whether any page, not just this one, still has stickers.
     */
    private void updateView() {
        PageManager.getInstance().put(pageId, stickerView.getStickers());
        PageManager.getInstance().putFrame(pageId, imgUrl);
        if (getParentFragment() instanceof CreatorFragment) {
            ((CreatorFragment) getParentFragment()).allSticker(PageManager.getInstance().haveStickers());
        }
    }

    public View getA4PageView() {
        return pageA4;
    }

    @Override
    public void onStickerAdded(@NonNull Sticker sticker) {

        updateView();
        if (getParentFragment() instanceof CreatorFragment) {
            ((CreatorFragment) getParentFragment()).onHaveSticker();
        }
    }

    @Override
    public void onStickerClicked(@NonNull Sticker sticker) {
        // Only text stickers are handled: their text and colour are posted on the bus as
        // TextStickerInfo. Clicks on other stickers do nothing.
        if (sticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) sticker;
            TextStickerInfo info = new TextStickerInfo(textSticker.getText());
            info.setColor(textSticker.getColor());
            MainBus.getInstance().post(info);
        }
    }

    @Override
    public void onStickerDeleted(@NonNull Sticker sticker) {
        updateView();
        if (getParentFragment() instanceof CreatorFragment) {
            ((CreatorFragment) getParentFragment()).onHaveSticker();
        }
    }

    @Override
    public void onStickerDragFinished(@NonNull Sticker sticker) {
        // Position and scale changes are persisted only when a gesture finishes, not on every
        // move.
        updateView();
    }

    @Override
    public void onStickerZoomFinished(@NonNull Sticker sticker) {
        updateView();
    }

    /**
     * Flips and double taps trigger no save, so a flip is stored only when some later event calls
     * updateView.
     */
    @Override
    public void onStickerFlipped(@NonNull Sticker sticker) {
    }

    @Override
    public void onStickerDoubleTapped(@NonNull Sticker sticker) {
    }

    @Override
    public void onPercentChange(int percent) {
        // Negative values are dropped and never reach the parent.
        if (percent < 0) {
            return;
        }

        if (getParentFragment() instanceof CreatorFragment) {
            ((CreatorFragment) getParentFragment()).onPercentChange(percent);
        }

    }

    @Override
    public void onUnDoListener(boolean canUndo, boolean canRedo) {
        if (getParentFragment() instanceof CreatorFragment) {
            ((CreatorFragment) getParentFragment()).onUnDoListener(canUndo, canRedo);
        }
    }

    TouchActionListener touchActionListener = new TouchActionListener() {
        @Override
        public void onActionDown() {
            MainBus.getInstance().post(new EnableAction(false));
        }

        @Override
        public void onActionUp() {
            MainBus.getInstance().post(new EnableAction(true));
        }
    };

    /**
     * Unlike the editing methods below there is no null check, so this may only be called after
     * onCreateView has created the canvas.
     */
    public boolean haveSticker() {
        return !stickerView.isNoneSticker();
    }

    public void zoomIn() {
        if (stickerView != null) {
            stickerView.zoomIn();
        }
    }

    public void zoomOut() {
        if (stickerView != null) {
            stickerView.zoomOut();
        }
    }

    public void rotate() {
        if (stickerView != null) {
            stickerView.rotate();
        }
    }

    public void undo() {
        if (stickerView != null) {
            stickerView.undo();
        }
    }

    public void redo() {
        if (stickerView != null) {
            stickerView.redo();
        }
    }

    /**
     * The raw list must hold Uri elements. Each one is loaded asynchronously by Glide and becomes
     * a DrawableSticker when its bitmap is ready, so stickers appear as their loads complete.
     */
    public void addImages(ArrayList list) {
        if (stickerView == null || list == null || list.size() <= 0) {
            return;
        }
        for (Uri uri : (ArrayList<Uri>) list) {
            Glide.with(getActivity())
                    .asBitmap()
                    .load(uri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap resource, Transition<? super Bitmap> transition) {
                            // If the fragment is detached by the time a load finishes,
                            // getResources() would throw, so the bitmap is dropped instead.
                            if (!isAdded()) {
                                return;
                            }
                            Drawable drawable = new BitmapDrawable(getResources(), resource);
                            Sticker sticker = new DrawableSticker(drawable);
                            stickerView.addSticker(sticker);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }


    }

    /**
     * Replaces only when asked to and when the selected sticker is already text. For example,
     * replace=true while an image sticker is selected still adds the text as a new sticker.
     */
    public void addText(TextSticker sticker, boolean replace) {
        if (stickerView == null || sticker == null) {
            return;
        }

        Sticker currentSticker = stickerView.getCurrentSticker();
        if (!replace || !(currentSticker instanceof TextSticker)) {
            stickerView.addSticker(sticker);
            return;
        }

        stickerView.replace(sticker);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop, so bus events are received only
        // while the fragment is started.
        MainBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainBus.getInstance().unregister(this);
    }


    @Subscribe
    public void onReceiveAction(LockAction action) {
        // init sets the canvas unlocked, and nothing in this class unlocks it after a LockAction.
        stickerView.setLocked(true);
    }


    /**
     * Saves before the null check, so passing null clears the stored frame for this page; it loads
     * nothing into imgFrame.
     */
    public void addFrame(String imgUrl) {

        this.imgUrl = imgUrl;
        updateView();
        if (imgUrl == null) {
            return;
        }

        Activity activity = getActivity();
        Glide.with(activity).load(imgUrl).into(imgFrame);

    }
}
