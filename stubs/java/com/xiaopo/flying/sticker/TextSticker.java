/*
 * Stand-in for com.xiaopo.flying.sticker (the StickerView library, as customised for the image PDF creator; not
 * served by the registry): a sticker showing a text in one colour over its drawable; resizeText
 * picks the largest text size whose lines fit the drawable.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;

public class TextSticker extends Sticker {

    private final Context context;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout staticLayout;

    public TextSticker(@NonNull Context context) {
        this.context = context;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 18);
    }

    @Override
    public int getWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    @Override
    public int getHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public int getColor() {
        return textPaint.getColor();
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * Shrinks the text from the drawable's height down, a pixel at a time, until its lines fit
     * the drawable (or the text is 6 sp).
     */
    public TextSticker resizeText() {
        int width = getWidth();
        int height = getHeight();
        if (text == null || text.isEmpty() || width <= 0 || height <= 0) {
            staticLayout = null;
            return this;
        }
        float minSize = context.getResources().getDisplayMetrics().scaledDensity * 6;
        float size = height;
        staticLayout = layout(size, width);
        while (staticLayout.getHeight() > height && size > minSize) {
            size = Math.max(size - 1, minSize);
            staticLayout = layout(size, width);
        }
        return this;
    }

    private StaticLayout layout(float size, int width) {
        textPaint.setTextSize(size);
        return new StaticLayout(text, textPaint, width, alignment, 1f, 0f, false);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        if (staticLayout != null) {
            canvas.translate(0, (getHeight() - staticLayout.getHeight()) / 2f);
            staticLayout.draw(canvas);
        }
        canvas.restore();
    }
}
