/*
 * Hosts a vertical pager of image pages that the user edits and then turns into a PDF. pageIds
 * holds one id per page in pager order. PagerAdapter builds a PageFragment for each id and records
 * live fragments by position, and most actions (zoom, rotate, undo, adding images or text) look up
 * the fragment at cPosition and forward to it. A text panel with a color strip collects text,
 * which Done turns into a TextSticker on the current page. Page numbers, sticker state and
 * deletability go to the host activity, which must implement each interface it is cast to, and bus
 * events arrive only between onStart and onStop.
 */
package melvonor.imagepdfcreator.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.xiaopo.flying.sticker.StickerListener;
import com.xiaopo.flying.sticker.TextSticker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melvonor.imagepdfcreator.IDeletable;
import melvonor.imagepdfcreator.IImagePdfPageListener;
import melvonor.imagepdfcreator.IStickerListener;
import melvonor.imagepdfcreator.R;
import melvonor.imagepdfcreator.adapter.ColorsAdapter;
import melvonor.imagepdfcreator.manager.MainBus;
import melvonor.imagepdfcreator.manager.PageManager;
import melvonor.imagepdfcreator.manager.PdfManager;
import melvonor.imagepdfcreator.model.bus.EnableAction;
import melvonor.imagepdfcreator.model.bus.LockAction;
import melvonor.imagepdfcreator.model.bus.TextStickerInfo;
import melvonor.imagepdfcreator.view.VerticalViewPager;

public class CreatorFragment
    extends Fragment {
  private VerticalViewPager viewPager;
  private ScrollView panelText;
  private EditText editText;
  private TextView tvDone, tvCancel;
  private RecyclerView recyclerView;
  /**
   * Page ids in pager order, so index equals pager position; it starts with id 0 from onCreate and
   * is never emptied by deletePage.
   */
  private List<Integer> pageIds = new ArrayList<>();

  /**
   * Highest id handed out so far; it only grows, so ids are never reused after a delete.
   */
  private int lastPageId = 0;
  private int textColor;

  /**
   * Pager position of the page that actions target; set in onPageSelected.
   */
  private int cPosition = 0;

  /**
   * Non-null while the panel edits an existing sticker, which tells addText to treat the result as
   * a replacement rather than a new sticker.
   */
  private TextStickerInfo textStickerTemp;
  private PagerAdapter adapter;
  private String path;

  private ArrayList images;
  /**
   * Builds a sticker from the panel text for the current page. If the EditText has no drawing
   * cache yet, it only hides the keyboard and returns, leaving the panel open.
   */
  View.OnClickListener onDoneClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      editText.setDrawingCacheEnabled(true);
      Bitmap bitmap = editText.getDrawingCache();
      if (bitmap == null) {
        hideKeyboard();
        editText.setDrawingCacheEnabled(false);

        return;
      }
      // Copies the cached bitmap into a new ARGB_8888 bitmap of the same size, drawing through a
      // Paint whose alpha is 0.
      Bitmap textBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(textBitmap);
      Paint paint = new Paint();
      paint.setAlpha(0);
      canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);

      BitmapDrawable drawable = new BitmapDrawable(getResources(), textBitmap);

      TextSticker textSticker = new TextSticker(getActivity());
      textSticker.setDrawable(drawable);
      textSticker.setText(editText.getText().toString());
      textSticker.setTextColor(textColor);
      textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
      textSticker.resizeText();
      // If the current page has no registered fragment, the sticker is dropped but the panel still
      // closes.
      PageFragment pageFragment = adapter.getRegisteredFragment(cPosition);
      if (pageFragment != null) {
        pageFragment.addText(textSticker, textStickerTemp != null);
      }
      hideKeyboard();
      // Turning the cache off discards it, so the next Done re-renders the current text instead of
      // reusing an old bitmap.
      editText.setDrawingCacheEnabled(false);

      hidePanelTextIfNeeded();
    }
  };


  View.OnClickListener onCancelClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      hidePanelTextIfNeeded();
      hideKeyboard();
    }
  };
  /**
   * Stores the color for the sticker built on Done and previews it in the EditText.
   */
  OnColorChangeListenner colorChangeListenner = new OnColorChangeListenner() {
    public void onColorSelected(Integer color) {
      textColor = color;
      editText.setTextColor(color);
    }
  };

  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The pager starts with one page whose id is 0.
    pageIds.add(lastPageId);
    Intent intent = getActivity().getIntent();
    this.path = intent.getStringExtra("path");
    // Images are read from the host activity's launch intent under "images", and a single path
    // under "path"; after this step images is never null.
    ArrayList<Parcelable> image = intent.getParcelableArrayListExtra("images");
    this.images = new ArrayList();
    if (image != null && image.size() > 0) {
      for (Parcelable uri : image) {
        this.images.add((Uri) uri);
      }
    }
  }

  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_creator, container, false);


    this.viewPager = root.findViewById(R.id.viewPager);
    panelText = root.findViewById(R.id.panelText);
    editText = root.findViewById(R.id.edt);
    tvDone = root.findViewById(R.id.tv_done);
    tvCancel = root.findViewById(R.id.tv_cancel);
    tvDone.setOnClickListener(onDoneClickListener);
    tvCancel.setOnClickListener(onCancelClickListener);
    recyclerView = root.findViewById(R.id.recyclerView);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    ColorsAdapter adapter = new ColorsAdapter(getColors());
    adapter.setListenner(colorChangeListenner);
    recyclerView.setAdapter(adapter);


    this.adapter = new PagerAdapter(getChildFragmentManager());
    // With at most nine pages, as addPage allows, a limit of 9 keeps every page instantiated, so
    // each stays in registeredFragments.
    viewPager.setOffscreenPageLimit(9);
    viewPager.setAdapter(this.adapter);
    viewPager.setTouchEnaable(true);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      public void onPageSelected(int position) {
        cPosition = position;

        updatePage();
      }

      public void onPageScrollStateChanged(int state) {
      }
    });

    // The 500 ms delay gives the pager time to instantiate page 0. If that fragment is still not
    // registered when the delay ends, the launch images are not added.
    new Handler()
        .postDelayed(new Runnable() {
          public void run() {
            if (path == null && images == null)
              return;
            if (!isAdded())
              return;
            ArrayList<Uri> addImages = new ArrayList();
            if (path != null) {
              addImages.add(Uri.parse(path));
            }
            if (images != null)
              addImages.addAll(images);
            PageFragment fragment = CreatorFragment.this.adapter.getRegisteredFragment(0);
            if (fragment != null) {
              fragment.addImages(addImages);
            }
          }
        }, 500L);
    return root;
  }

  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updatePage();
  }

  private void updatePage() {
    PageFragment fragment;
    IImagePdfPageListener listener = (IImagePdfPageListener) getActivity();
    if (listener != null) {
      // Reports a 1-based page number and the total, e.g. cPosition 0 with 3 pages sends (1, 3).
      listener.onPageChange(this.cPosition + 1, this.adapter.getCount());
      fragment = this.adapter.getRegisteredFragment(this.cPosition);
      if (fragment != null) {
        listener.onHaveSticker(fragment.haveSticker());
      }
    }
  }

  public void addPage() {
    // Nine pages is the cap; further calls change nothing.
    if (this.adapter.getCount() >= 9)
      return;
    // Ids grow even across deletes: pages [0, 1, 2], delete 1 gives [0, 2], and the next add uses
    // id 3, giving [0, 2, 3].
    this.lastPageId++;
    pageIds.add(this.lastPageId);
    this.adapter.notifyDataSetChanged();
    invalidateOptionMenu();

    // Jumps to the new last page; updatePage is also called directly, since onPageSelected may not
    // fire when the position does not change.
    viewPager.setCurrentItem(this.adapter.getCount() - 1);

    updatePage();
  }


  public void zoomIn() {
    PageFragment fragment = this.adapter.getRegisteredFragment(this.cPosition);
    if (fragment != null) {
      fragment.zoomIn();
    }
  }

  public void zoomOut() {
    PageFragment fragment = this.adapter.getRegisteredFragment(this.cPosition);
    if (fragment != null) {
      fragment.zoomOut();
    }
  }

  public void rotate() {
    PageFragment fragment = this.adapter.getRegisteredFragment(this.cPosition);
    if (fragment != null) {
      fragment.rotate();
    }
  }

  public void undo() {
    PageFragment fragment = this.adapter.getRegisteredFragment(this.cPosition);
    if (fragment != null) {
      fragment.undo();
    }
  }

  public void redo() {
    PageFragment fragment = this.adapter.getRegisteredFragment(this.cPosition);
    if (fragment != null) {
      fragment.redo();
    }
  }

  public void deletePage() {
    if (pageIds.size() > 1) {
      // Drops the page's stored state by id before its position is removed, while
      // pageIds.get(cPosition) still names that page.
      PageManager.getInstance().remove(this.pageIds.get(this.cPosition));
      this.pageIds.remove(this.cPosition);
      this.adapter.notifyDataSetChanged();
    }

    // Runs even when only one page exists, so the host's delete option and page info stay in step
    // with pageIds.
    invalidateOptionMenu();
    updatePage();
  }

  public void onUnDoListener(boolean canUndo, boolean canRedo) {
    StickerListener listener = (StickerListener) getActivity();
    if (listener != null)
      listener.onUnDoListener(canUndo, canRedo);
  }

  private void invalidateOptionMenu() {
    IDeletable listener = (IDeletable) getActivity();
    // Deleting is offered only while more than one page exists, matching the guard in deletePage.
    if (pageIds.size() > 1) {
      listener.setDeletable(true);
    } else {
      listener.setDeletable(false);
    }
  }


  public void insertImage() {
    // On Android 13 and later the system photo picker is used (request 2226); otherwise Matisse
    // (request 2224). Both allow up to nine images, and onActivityResult tells them apart by these
    // codes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
      intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 9);
      intent.setType("image/*");
      startActivityForResult(intent, 2226);
    } else {
      Matisse.from(this)
          .choose(MimeType.ofImage())
          .countable(true)
          .maxSelectable(9)
          .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
          .thumbnailScale(0.85F)
          .theme(R.style.Matisse_Dracula)
          .imageEngine(new GlideEngine())
          .forResult(2224);
    }
  }

  public void showTextPanel(TextStickerInfo info) {
    this.textStickerTemp = info;
    // A null info opens an empty panel for a new sticker in black; otherwise the panel is filled
    // with the sticker's text and color, with the caret at the end.
    this.textColor = (info != null) ? info.getColor() : Color.BLACK;

    panelText.setVisibility(View.VISIBLE);
    editText.setFocusable(true);
    editText.requestFocus();
    editText.setText((info != null) ? info.getText() : "");
    if (info != null) {
      editText.setSelection(info.getText().length());
      editText.setTextColor(this.textColor);
    }
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


    inputMethodManager.showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
  }

  public void hideTextPanel() {
    panelText.setVisibility(View.GONE);
    this.textStickerTemp = null;
    this.textColor = Color.BLACK;
    editText.setTextColor(Color.BLACK);
  }

  /**
   * Adds the image at frameUrl to the current page. Ignored once the fragment is detached.
   */
  public void addFrame(String frameUrl) {
    if (!isAdded())
      return;
    ArrayList<Uri> uri = new ArrayList();
    uri.add(Uri.parse(frameUrl));
    // Goes to the page at cPosition; if that page is not registered, nothing is added.
    PageFragment fragment = this.adapter.getRegisteredFragment(this.cPosition);
    if (fragment != null) {
      fragment.addImages(uri);
    }
  }

  public void onPercentChange(int percent) {
    if (getActivity() instanceof IStickerListener)
      ((IStickerListener) getActivity()).onStickerPercentChange(percent);
  }

  public void onHaveSticker() {
    if (getActivity() instanceof IImagePdfPageListener) {
      IImagePdfPageListener listener = (IImagePdfPageListener) getActivity();
      PageFragment fragment = this.adapter.getRegisteredFragment(this.cPosition);
      if (fragment != null) {
        listener.onHaveSticker(fragment.haveSticker());
      }
    }
  }

  public void allSticker(boolean isVisible) {
    if (getActivity() instanceof IImagePdfPageListener) {
      ((IImagePdfPageListener) getActivity()).allStickersChange(isVisible);
    }
  }

  public void onStart() {
    super.onStart();
    // Otto delivers to the @Subscribe methods only while registered, so events posted while the
    // fragment is stopped are not received.
    MainBus.getInstance().register(this);
  }

  public void onStop() {
    super.onStop();
    MainBus.getInstance().unregister(this);
  }

  @Subscribe
  public void onReceiveAction(EnableAction action) {
    // Turns pager swiping on or off as the event asks.
    viewPager.setTouchEnaable(action.isEnable());
  }

  @Subscribe
  public void onReceiveTextSticker(TextStickerInfo info) {
    showTextPanel(info);
  }

  public void done() {
    // Posts LockAction, then waits one second before building the PDF.
    MainBus.getInstance().post(new LockAction());
    (new Handler())
        .postDelayed(() -> {
          // Skipped if the fragment was detached during the delay.
          if (!isAdded())
            return;
          // The PDF is written to the app's files directory as "<current millis>.pdf" from the
          // pages held by the adapter.
          PdfManager.getInstance().createPdf(getActivity(), this.adapter, new File(getActivity().getFilesDir().getAbsolutePath(),
            String.format("%s.pdf", String.valueOf(System.currentTimeMillis()))), new PdfManager.OnCreatePdfListener() {
              public void onCreateSuccess(String path) {
                // The fragment may be gone by the time the result arrives; the callback then does
                // nothing.
                if (!isAdded())
                  return;
                Activity activity = getActivity();
                Intent data = new Intent();
                data.putExtra("path", path);
                // The caller gets the PDF path in the "path" extra.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
              }


              public void onCreateFailed(String error) {
                if (!isAdded())
                  return;
                Toast.makeText(getActivity(), "Failed " + error, Toast.LENGTH_SHORT).show();
              }
            });
        }, 1000L);
  }

  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2224 && resultCode == Activity.RESULT_OK) {
      // Matisse results go to the current page; a page with no registered fragment ignores them.
      List<Uri> uris = Matisse.obtainResult(data);
      PageFragment fragment = this.adapter.getRegisteredFragment(this.cPosition);
      if (fragment != null) {
        ArrayList<Uri> addImages = new ArrayList();
        addImages.addAll(uris);
        fragment.addImages(addImages);
      }
    }
    if (requestCode == 2226 && resultCode == Activity.RESULT_OK && data != null) {
      ArrayList<Uri> pickedUris = new ArrayList();
      // The picker returns several images in ClipData and a single one in getData(); neither
      // present gives an empty list and nothing is added.
      if (data.getClipData() != null) {
        ClipData clipData = data.getClipData();
        int count = clipData.getItemCount();
        for (int i = 0; i < count; i++) {
          pickedUris.add(data.getClipData().getItemAt(i)
              .getUri());
        }
      } else if (data.getData() != null) {
        pickedUris.add(data.getData());
      }
      if (pickedUris.size() > 0) {
        PageFragment fragment = this.adapter.getRegisteredFragment(this.cPosition);
        if (fragment != null) {
          fragment.addImages(pickedUris);
        }
      }
    }
  }

  /**
   * Unlike hideTextPanel, it keeps textStickerTemp and textColor and uses INVISIBLE, so the panel
   * still takes up layout space.
   */
  private void hidePanelTextIfNeeded() {
    if (panelText.getVisibility() == View.VISIBLE)
      panelText.setVisibility(View.INVISIBLE);
  }

  private void hideKeyboard() {
    View view = getView();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }


  public class PagerAdapter
      extends FragmentStatePagerAdapter {
    /**
     * Maps pager position to the live PageFragment; filled in instantiateItem and cleared in
     * destroyItem, so lookups return null for pages not currently instantiated.
     */
    SparseArray<PageFragment> registeredFragments = new SparseArray();

    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }


    public void destroyItem(ViewGroup container, int position, Object object) {
      Fragment fragment = (Fragment) object;
      FragmentManager manager = fragment.getFragmentManager();
      // Removes the fragment through its own manager before the base class handles the item, and
      // forgets its position.
      FragmentTransaction trans = manager.beginTransaction();
      trans.remove(fragment);
      trans.commit();
      this.registeredFragments.remove(position);
      super.destroyItem(container, position, object);
    }


    public Object instantiateItem(ViewGroup container, int position) {
      PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
      this.registeredFragments.put(position, fragment);
      return fragment;
    }


    public Fragment getItem(int position) {
      // Each page is built from its id rather than its position, so a page keeps its content after
      // earlier pages are deleted.
      return PageFragment.newInstance(pageIds.get(position));
    }

    public PageFragment getRegisteredFragment(int position) {
      return this.registeredFragments.get(position);
    }


    public int getCount() {
      return pageIds.size();
    }

    /**
     * Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
     * pages after a deleted one shift to their new positions.
     */
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }
  }

  /**
   * Ten swatches, black and white first; the order is the order shown in the color strip.
   */
  private List getColors() {
    List<Integer> listColor = new ArrayList();
    listColor.add(Color.BLACK);
    listColor.add(Color.WHITE);
    listColor.add(Color.rgb(200, 194, 46));
    listColor.add(Color.rgb(203, 136, 46));
    listColor.add(Color.rgb(199, 46, 45));
    listColor.add(Color.rgb(192, 67, 126));
    listColor.add(Color.rgb(132, 45, 198));
    listColor.add(Color.rgb(48, 60, 201));
    listColor.add(Color.rgb(47, 170, 200));
    listColor.add(Color.rgb(45, 199, 60));
    return listColor;
  }

  /**
   * Called by ColorsAdapter with the tapped swatch's color.
   */
  public static interface OnColorChangeListenner {
    void onColorSelected(Integer color);
  }
}
