/*
 * Drives a two-choice page selector, "all pages" or a typed list, and turns the choice into page
 * numbers. Row clicks and focus on the text field all go through checkedRadioButton, which checks
 * one radio button and sets pageType; row clicks also log an analytics event. parseResult reads
 * that state and returns null for all pages, or the typed text parsed as comma-separated pages and
 * dash ranges checked against maxPage, throwing ValidateException on bad input.
 */
package com.dravonex.fastprint.payment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.analytic.GoogleTracker;
import com.dravonex.fastprint.framework.exception.ValidateException;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class PageSettingView {

    /**
     * Highest allowed page number, an inclusive bound in parseResult and addRange.
     */
    private int maxPage;
    private View allPageLayout;
    private EditText rawPageView;
    /**
     * 1 means all pages and 2 the typed list; starting at 1 matches the all button that initView
     * checks last.
     */
    private int pageType = 1;
    RadioButton allRadioButton, rawRadioButton;
    private List<RadioButton> radioButtons = new ArrayList<>();

    public PageSettingView(View view, int maxPage) {
        this.maxPage = maxPage;
        this.initView(view);
    }

    private void initView(View view) {
        allPageLayout = view.findViewById(R.id.allPageLayout);
        View rawPageLayout = view.findViewById(R.id.rawPageLayout);
        rawPageView = view.findViewById(R.id.rawPageView);
        allRadioButton = view.findViewById(R.id.allRadioButton);
        rawRadioButton = view.findViewById(R.id.rawRadioButton);

        // Must be filled before the first checkedRadioButton call, whose loop only walks this
        // list.
        radioButtons.addAll(Arrays.asList(allRadioButton, rawRadioButton));
        allPageLayout.setOnClickListener(new OnAllPageClickListener(allRadioButton));
        rawPageLayout.setOnClickListener(new OnRawPageClickListener(rawRadioButton));
        // Focusing the field selects the typed-list option, so typing doesn't need a row click
        // first; unlike a row click, no event is logged.
        rawPageView.setOnFocusChangeListener((focusView, hasFocus) -> {
            if(hasFocus) {
                checkedRadioButton(rawRadioButton);
            }
        });

        checkedRadioButton(allRadioButton);
    }

    private class OnAllPageClickListener implements View.OnClickListener {

        private RadioButton radioButton;

        private OnAllPageClickListener(RadioButton radioButton) {
            this.radioButton = radioButton;
        }

        @Override
        public void onClick(View v) {
            GoogleTracker googleTracker = ServiceLocator.getInstance().getService(GoogleTracker.class);
            googleTracker.trackEvent("ui_action","click","all_page_print_settings_button");
            pageType = 1;
            checkedRadioButton(radioButton);
        }
    }

    private class OnRawPageClickListener implements View.OnClickListener {

        private RadioButton radioButton;

        private OnRawPageClickListener(RadioButton radioButton) {
            this.radioButton = radioButton;
        }

        @Override
        public void onClick(View v) {
            GoogleTracker googleTracker = ServiceLocator.getInstance().getService(GoogleTracker.class);
            googleTracker.trackEvent("ui_action","click","choose_page_print_settings_button");
            pageType = 2;
            checkedRadioButton(radioButton);
        }
    }

    /**
     * The pageType and field updates depend only on the argument, so they repeat on each pass of
     * the loop. Clearing focus when "all" is chosen means a later tap in the field fires the focus
     * listener again and reselects the typed option.
     */
    private void checkedRadioButton(RadioButton button) {
        for(RadioButton btn : radioButtons) {
            if(button == allRadioButton) {
                pageType = 1;
                rawPageView.clearFocus();
            }

            if(button == rawRadioButton) {
                pageType = 2;
                rawPageView.setHint("");
            }

            if(button == btn) {
                btn.setChecked(true);
            } else {
                btn.setChecked(false);
            }
        }
    }

    public Set<String> parseResult() {
        Set<String> pagesSet = new HashSet<>();
        // Null stands for all pages; an empty set is never returned, because an empty result
        // throws below.
        if(pageType == 1) {
            return null;
        }
        if(pageType == 2) {
            // Spaces go first, so "1, 3 - 5" becomes "1,3-5" and yields {1, 3, 4, 5}.
            String raw =rawPageView.getText().toString().replace(" ","");
            String[] groupPage = StringUtils.split(raw, ",");
            for(String page : groupPage) {
                // Empty tokens are dropped by the split, so "3-" yields just "3" and is treated as
                // a single page, while a lone "-" yields nothing and is refused. Range ends are
                // parsed here (an end that is not a number is refused), while single entries stay
                // as text until the loop below.
                String[] arr = StringUtils.split(page, "-");
                if(arr.length > 1) {
                    try {
                        // Only the first two numbers count: "1-2-3" is read as 1 to 2, and "5-2"
                        // adds nothing.
                        addRange(pagesSet, Integer.parseInt(arr[0]), Integer.parseInt(arr[1]));
                    } catch (NumberFormatException e) {
                        throw new ValidateException(rawPageView.getContext().getString(R.string.print_setting_error_number));
                    }
                } else if(arr.length == 1) {
                    pagesSet.add(String.valueOf(arr[0]));
                } else {
                    throw new ValidateException(rawPageView.getContext().getString(R.string.print_setting_error_number));
                }
            }
        }

        // Reached with an empty set when the field is empty, since splitting "" gives no tokens,
        // or when every range is reversed.
        if(pagesSet.isEmpty()) {
            throw new ValidateException(rawPageView.getContext().getString(R.string.print_setting_validate_form_error));
        }

        // Single entries are first parsed as numbers here; a non-number like "abc" throws
        // NumberFormatException, and it and the too-large ValidateException are both caught and
        // rethrown as ValidateException with their message. With maxPage 10, "2,12" fails on 12.
        for(String p: pagesSet) {
            try {
                if(Integer.parseInt(p.trim()) > maxPage) {
                    throw new ValidateException(rawPageView.getContext().getString(R.string.print_setting_page_parser_failed, rawPageView.getText().toString()));
                }
            } catch (Exception e) {
                throw new ValidateException(e.getLocalizedMessage());
            }

        }

        return pagesSet;
    }

    /**
     * Includes both ends: 2..4 adds 2, 3 and 4. When from is greater than to, nothing is added.
     * It stops at the first page past maxPage, which already fails the check in parseResult.
     */
    private void addRange(Set<String> pagesSet, int from, int to) {
        while(from <= to) {
            pagesSet.add(String.valueOf(from));
            // With maxPage 5 and range 4-100 this adds 4, 5 and 6, then stops instead of walking
            // to 100.
            if(from > maxPage) {
                return;
            }
            from++;
        }
    }
}
