/*
 * Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), which is served only for the pre-AndroidX
 * support library. A small working bottom bar: one tab per added item (icon, title, notification badge), a tap
 * selects the tab after asking the OnTabSelectedListener, the selected tab is drawn in the accent colour. Only the
 * members the app calls.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        /**
         * @return true when the tab is to be shown as selected
         */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private static final int INACTIVE_COLOR = Color.parseColor("#747474");

    private final LinearLayout tabsLayout;
    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<TabView> tabs = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = 0;
    private int defaultBackgroundColor = Color.WHITE;
    private int accentColor = Color.parseColor("#3F51B5");
    private boolean selectedBackgroundVisible = false;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(defaultBackgroundColor);
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        TabView tab = new TabView(getContext(), item);
        final int position = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        tabs.add(tab);
        tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        updateTabs();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the tab as a tap on it does: the listener is asked first and may refuse.
     */
    public void setCurrentItem(int position) {
        // An out-of-range position returns here without a message; the library also ignores it,
        // but logs a warning first.
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        if (tabSelectedListener != null && !tabSelectedListener.onTabSelected(position, wasSelected)) {
            return;
        }
        currentItem = position;
        updateTabs();
    }

    /**
     * Shows title as the badge of the tab at itemPosition; an empty or null title hides it.
     */
    public void setNotification(String title, int itemPosition) {
        if (itemPosition < 0 || itemPosition >= tabs.size()) {
            throw new IndexOutOfBoundsException("The position is out of bounds of the items (" + items.size() + " elements)");
        }
        TextView badge = tabs.get(itemPosition).badgeView;
        badge.setText(title);
        badge.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    public int getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    public void setDefaultBackgroundColor(int defaultBackgroundColor) {
        this.defaultBackgroundColor = defaultBackgroundColor;
        setBackgroundColor(defaultBackgroundColor);
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        updateTabs();
    }

    public boolean isSelectedBackgroundVisible() {
        return selectedBackgroundVisible;
    }

    public void setSelectedBackgroundVisible(boolean selectedBackgroundVisible) {
        this.selectedBackgroundVisible = selectedBackgroundVisible;
        updateTabs();
    }

    public TitleState getTitleState() {
        return titleState;
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        updateTabs();
    }

    /**
     * Restyles every tab at once with no transition, while the library animates the change of
     * selection.
     */
    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            TabView tab = tabs.get(i);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : INACTIVE_COLOR;
            tab.setSelected(selected);
            tab.titleView.setTextColor(color);
            tab.iconView.setImageTintList(ColorStateList.valueOf(color));
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            tab.titleView.setVisibility(showTitle ? VISIBLE : GONE);
            if (selectedBackgroundVisible && selected) {
                tab.setBackgroundColor(Color.argb(0x1F, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)));
            } else {
                tab.setBackground(null);
            }
        }
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** One tab: the icon with its badge over the top right corner, the title below. */
    private static class TabView extends LinearLayout {
        final ImageView iconView;
        final TextView titleView;
        final TextView badgeView;

        TabView(Context context, AHBottomNavigationItem item) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setClickable(true);

            FrameLayout iconFrame = new FrameLayout(context);
            iconView = new ImageView(context);
            iconView.setImageDrawable(item.getDrawable(context));
            iconFrame.addView(iconView, new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24), Gravity.CENTER));

            badgeView = new TextView(context);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setMinWidth(dp(context, 16));
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setShape(GradientDrawable.OVAL);
            badgeBackground.setColor(Color.RED);
            badgeView.setBackground(badgeBackground);
            badgeView.setVisibility(GONE);
            iconFrame.addView(badgeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    dp(context, 16), Gravity.TOP | Gravity.END));
            addView(iconFrame, new LayoutParams(dp(context, 40), dp(context, 30)));

            titleView = new TextView(context);
            titleView.setText(item.getTitle(context));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            titleView.setGravity(Gravity.CENTER);
            addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
