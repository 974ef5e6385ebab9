package com.dravonex.fastprint.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that asks for the next page. Each row that comes into view, by a scroll or a layout,
 * makes the listener be asked hasNext(adapter position of that row); when it answers true, onNext
 * is called once on the next frame. A vertical list is used unless a layout manager is set.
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
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                checkNextPage(getChildAdapterPosition(view));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setOnNextPageListener(OnNextPageListener onNextPageListener) {
        this.onNextPageListener = onNextPageListener;
    }

    private void checkNextPage(int position) {
        if (onNextPageListener == null || nextPagePending || position == NO_POSITION
                || !onNextPageListener.hasNext(position)) {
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
