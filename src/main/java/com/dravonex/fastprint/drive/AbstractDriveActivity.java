/*
 * Base screen for browsing a drive as a folder tree, with a paged list, a breadcrumb line and a
 * blocking progress overlay, while subclasses supply the layout, the setup and the folder
 * fetching. Opening a folder pushes it on a directory stack and back pops it, each time reloading
 * the folder now on top. Downloaded files pass through SaveDriveFileTask to the convert dialog and
 * then to the preview, whose OK result closes this screen with OK as well.
 */
package com.dravonex.fastprint.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.binaryfork.spanny.Spanny;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.document.DocumentPreviewActivity;
import com.dravonex.fastprint.drive.adapter.DriveViewAdapter;
import com.dravonex.fastprint.drive.task.SaveFileAsyncTask;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.dravonex.fastprint.framework.task.ProgressbarOwn;
import com.dravonex.fastprint.framework.widget.RecyclerPageView;
import com.dravonex.fastprint.models.FileProvider;
import com.dravonex.fastprint.models.MetaFile;

import java.util.Iterator;
import java.util.Stack;

public abstract class AbstractDriveActivity extends AbstractActivity implements
    DriveViewAdapter.OnDriveClickListener, ProcessFileDialog.OnConvertFileSuccess,
    RecyclerPageView.OnNextPageListener, ProgressbarOwn {

  /**
   * Folders opened below the root, oldest at the bottom; an empty stack means the root is shown.
   */
  private Stack<MetaFile> directoryStack = new Stack<>();
  /* views */
  private TextView directoryView;
  private RecyclerPageView recyclerView;
  private DriveViewAdapter adapter;
  private int textHintColor, textColor;

  private View progressView;
  /**
   * True while the overlay is visible; hasNext reads it to hold back page loads during work.
   */
  private boolean showProgress;

  protected abstract int getLayoutId();

  protected abstract void onCreateImpl(Bundle savedInstanceState);

  protected void addFile(MetaFile file) {
    adapter.add(file);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before any lookup below; the toolbar is optional and is only used
    // when the layout has one.
    setContentView(getLayoutId());
    if (findViewById(R.id.toolbarView) != null) {
      setSupportActionBar((Toolbar) findViewById(R.id.toolbarView));
    }

    textHintColor = ContextCompat.getColor(getContext(), R.color.textHint);
    textColor = ContextCompat.getColor(getContext(), R.color.textPrimary);

    directoryView = findViewById(R.id.directoryView);
    recyclerView = findViewById(R.id.recyclerView);
    adapter = new DriveViewAdapter();
    adapter.setOnDriveClickListener(this);
    recyclerView.setAdapter(adapter);
    recyclerView.setOnNextPageListener(this);

    progressView = findViewById(R.id.progressView);
    // An empty listener makes the overlay clickable, so taps on it are consumed rather than
    // reaching the list underneath.
    progressView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });

    onCreateImpl(savedInstanceState);
    updateDirectoryView();
  }

  /**
   * Rebuilds the breadcrumb from the stack in push order, with only the last folder in the primary
   * color; for a stack [A, B] it shows My Drive  >  A  >  B.
   */
  private void updateDirectoryView() {
    Spanny spanny = new Spanny("My Drive", new ForegroundColorSpan(textHintColor));
    Iterator<MetaFile> iterator = directoryStack.iterator();
    while (iterator.hasNext()) {
      spanny.append("  >  ", new ForegroundColorSpan(textHintColor));
      MetaFile directory = iterator.next();
      if (!iterator.hasNext()) {
        spanny.append(directory.getTitle(), new ForegroundColorSpan(textColor));
      } else {
        spanny.append(directory.getTitle(), new ForegroundColorSpan(textHintColor));
      }
    }
    directoryView.setText(spanny);
  }

  @Override
  public void onShowProgress() {
    // Skipped once finishing, so late task callbacks leave a closing screen alone.
    if (isFinishing()) return;
    progressView.setVisibility(View.VISIBLE);
    showProgress = true;
  }

  @Override
  public void onHideProgress() {
    if (isFinishing()) return;
    progressView.setVisibility(View.GONE);
    showProgress = false;
  }

  /**
   * Asks for the next page only at the last item and only when idle: with 20 items, position 19
   * returns true and any other position false, and an empty list never does.
   */
  @Override
  public boolean hasNext(int position) {
    return !showProgress && adapter.getItemCount() != 0
        && adapter.getItemCount() - 1 == position;
  }

  protected abstract void fetchFolder(MetaFile file);

  protected void clearAll() {
    adapter.clearAll();
  }

  /**
   * Shared by forward and back navigation: clears the list, redraws the breadcrumb from the
   * already updated stack, then fetches the folder, which is null for the root.
   */
  protected void onPopBackStackDirectory(MetaFile directory) {
    adapter.clearAll();
    updateDirectoryView();
    fetchFolder(directory);
  }

  @Override
  public void onFolderClick(MetaFile folder) {
    directoryStack.push(folder);
    onPopBackStackDirectory(folder);
  }

  public abstract void onFileClickImpl(MetaFile metaFile);

  @Override
  public void onFileClick(MetaFile file) {
    // Files of type -1 are ignored entirely; types 1 to 3 each log their own click event before
    // the subclass handles the file, and other types go straight to the subclass.
    if (file.getFileType() != -1) {
      switch (file.getFileType()) {
        case 1:
          getTracker().trackEvent("ui_action", "click", "open_word_button");
          break;
        case 2:
          getTracker().trackEvent("ui_action", "click", "open_excel_button");
          break;
        case 3:
          getTracker().trackEvent("ui_action", "click", "open_power_point_button");
          break;
      }
      onFileClickImpl(file);
    }
  }

  /* this callback will be fired when a document is converted successfully. */
  @Override
  public void onConvertSuccess(FileProvider pdfFile) {
    Intent intent = DocumentPreviewActivity.create(getContext(), pdfFile);
    startActivityForResult(intent, 362);
  }

  /* this callback will be fired if the file exceeds the limit. */
  @Override
  public void onFileExceed(FileProvider document) {
    showMessage(getString(R.string.file_limit_exceed_message));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // When the preview started with request code 362 returns OK, this screen reports OK to its own
    // caller and closes.
    if (resultCode == Activity.RESULT_OK
        && requestCode == 362) {
      setResult(Activity.RESULT_OK);
      finish();
    }
  }

  protected void startConvertFile(FileProvider document) {
    if (!isFinishing()) {
      ProcessFileDialog fragment = ProcessFileDialog.newInstance(document);
      fragment.setOnConvertFileSuccess(this);
      fragment.show(getSupportFragmentManager(), "process-file-dialog");
    }
  }

  /**
   * Copy task tied to this screen's overlay: progress shows before it runs and hides when it ends
   * or is cancelled, and a finished copy goes straight to conversion.
   */
  class SaveDriveFileTask extends SaveFileAsyncTask {

    SaveDriveFileTask(String source, String destination) {
      super(source, destination);
    }

    @Override
    protected void onPreExecute() {
      onShowProgress();
    }

    @Override
    protected void onPostExecute(FileProvider document) {
      onHideProgress();
      startConvertFile(document);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      onHideProgress();
    }
  }

  @Override
  public void onBackPressed() {
    // With no folders open, back leaves the screen; otherwise it pops one level and reloads the
    // new top folder, or the root via null.
    if (directoryStack.size() == 0) {
      super.onBackPressed();
    } else {
      directoryStack.pop();
      if (directoryStack.size() == 0) {
        onPopBackStackDirectory(null);
      } else onPopBackStackDirectory(directoryStack.lastElement());
    }
  }
}
