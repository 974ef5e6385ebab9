/*
 * Builds the pad once, in the constructor, as a vertical stack of horizontal rows of TextView keys
 * taken from ROWS. Each tap goes through onKeyClick to the listener: digits go to onNumClick and
 * the delete key to onDeleteClick. The listener can be set or replaced at any time; taps made
 * while it is null are dropped.
 */
package com.dravonex.fastprint.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * On-screen number pad: keys 1 to 9 in three rows, then an empty cell, 0 and a delete key. Key
 * presses go to the OnNumberPadClickListener.
 */
public class NumberPadView extends LinearLayout {

    private static final String DELETE_LABEL = "\u232B";
    /**
     * Each entry is either a digit that is both shown and reported, or one of the KEY_EMPTY or
     * KEY_DELETE markers below. The ROWS values must stay in step with those constants.
     */
    private static final int[][] ROWS = {
            {1, 2, 3},
            {4, 5, 6},
            {7, 8, 9},
            {-1, 0, -2}
    };
    private static final int KEY_EMPTY = -1;
    private static final int KEY_DELETE = -2;

    private OnNumberPadClickListener onNumberPadClickListener;

    public NumberPadView(Context context) {
        this(context, null);
    }

    public NumberPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        buildKeys(context);
    }

    public void setOnNumberPadClickListener(OnNumberPadClickListener onNumberPadClickListener) {
        this.onNumberPadClickListener = onNumberPadClickListener;
    }

    private void buildKeys(Context context) {
        TypedValue background = new TypedValue();
        // When the theme does not resolve the attribute, keys get no pressed-state background but
        // still take clicks.
        boolean hasBackground = context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        // 16dp turned into pixels for the current density; for example, density 2.0 gives 32 px on
        // every side.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        for (int[] keys : ROWS) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (final int key : keys) {
                TextView keyView = new TextView(context);
                keyView.setGravity(Gravity.CENTER);
                keyView.setPadding(padding, padding, padding, padding);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // The empty cell still gets added as a blank, unclickable view, so 0 stays in the
                // middle column.
                if (key != KEY_EMPTY) {
                    keyView.setText(key == KEY_DELETE ? DELETE_LABEL : String.valueOf(key));
                    keyView.setContentDescription(key == KEY_DELETE ? "delete" : String.valueOf(key));
                    if (hasBackground) {
                        keyView.setBackgroundResource(background.resourceId);
                    }
                    keyView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onKeyClick(key);
                        }
                    });
                }
                // A width of 0 with weight 1 shares the row width equally among the cells. For
                // example, a 900 px row gives each of its three keys 300 px.
                row.addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onKeyClick(int key) {
        if (onNumberPadClickListener == null) {
            return;
        }
        if (key == KEY_DELETE) {
            onNumberPadClickListener.onDeleteClick();
        } else {
            onNumberPadClickListener.onNumClick(key);
        }
    }

    public interface OnNumberPadClickListener {
        void onNumClick(int num);

        void onDeleteClick();
    }
}
