package com.dravonex.fastprint.framework.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that asks for the next page. After every scroll, and after every layout that
 * changes the shown rows, the listener is asked hasNext(adapter position of the last visible row);
 * when it answers true, onNext is called once on the next frame. A vertical list is used unless a
 * layout manager is set.
 */
public class RecyclerPageView extends RecyclerView {

    private OnNextPageListener onNextPageListener;
    private boolean nextPagePending;

    public RecyclerPageView(Context context) {
        super(context);
        init(context);
    }

    public RecyclerPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecyclerPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkNextPage();
            }
        });
    }

    public void setOnNextPageListener(OnNextPageListener onNextPageListener) {
        this.onNextPageListener = onNextPageListener;
    }

    private void checkNextPage() {
        if (onNextPageListener == null || nextPagePending || getChildCount() == 0) {
            return;
        }
        int lastVisiblePosition = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            lastVisiblePosition = Math.max(lastVisiblePosition, getChildAdapterPosition(getChildAt(i)));
        }
        if (lastVisiblePosition == NO_POSITION || !onNextPageListener.hasNext(lastVisiblePosition)) {
            return;
        }
        // Called after the current scroll or layout pass, so the listener may change the adapter.
        nextPagePending = true;
        post(new Runnable() {
            @Override
            public void run() {
                nextPagePending = false;
                if (onNextPageListener != null) {
                    onNextPageListener.onNext();
                }
            }
        });
    }

    public interface OnNextPageListener {
        void onNext();

        boolean hasNext(int position);
    }
}
