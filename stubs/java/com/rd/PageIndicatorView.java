/*
 * Stand-in for com.rd.PageIndicatorView (library com.romandanylyk:pageindicatorview, not served here):
 * a row of dots, one per page, with the dot of the selected page filled. Only the members the app
 * calls: setCount and the three ViewPager callbacks it forwards.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one gray dot per page and a white dot that slides with the pager's scroll offset. Unlike
 * the library, which reads its own XML attributes for colours, radius, padding and animation, this
 * stub always draws white and gray dots of 4 dp radius spaced 8 dp apart.
 */
public class PageIndicatorView extends View {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selection;
    private int scrollPosition;
    private float scrollOffset;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
        selectedPaint.setColor(Color.WHITE);
        unselectedPaint.setColor(Color.GRAY);
    }

    public void setCount(int count) {
        this.count = Math.max(count, 0);
        if (selection >= this.count) {
            selection = Math.max(this.count - 1, 0);
        }
        requestLayout();
        invalidate();
    }

    public void onPageSelected(int position) {
        if (position >= 0 && position < count) {
            selection = position;
            scrollPosition = position;
            scrollOffset = 0;
            invalidate();
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
        if (state == 0) {
            scrollOffset = 0;
            scrollPosition = selection;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * 2 * radius + Math.max(count - 1, 0) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float start = getPaddingLeft() + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * (2 * radius + spacing), y, radius, unselectedPaint);
        }
        if (count > 0) {
            // The filled dot slides between pages while the pager is dragged.
            float x = start + (scrollPosition + scrollOffset) * (2 * radius + spacing);
            canvas.drawCircle(x, y, radius, selectedPaint);
        }
    }
}
