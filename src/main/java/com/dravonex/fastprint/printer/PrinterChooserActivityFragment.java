/*
 * Shows a two-page pager with a printer list and a map for an optional print task, plus a search
 * box. Text in the search box is debounced and then posted on MainBus as a SearchPrinter event.
 * Arguments choose chooser mode, which defaults to true, and the task; both are passed to each
 * page and chooser mode also shapes the toolbar. Page selections are reported to the registered
 * OnPageChangeListener and show the search box only on the list page. setCurrentPage needs the
 * view to exist, because the pager is assigned in onCreateView.
 */
package com.dravonex.fastprint.printer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.IScreenName;
import com.dravonex.fastprint.dashboard.PrinterFragment;
import com.dravonex.fastprint.dashboard.PrinterMapFragment;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.printer.bus.SearchPrinter;
import com.dravonex.fastprint.view.NonSwipeableViewPager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import melvonor.imagepdfcreator.manager.MainBus;

public class PrinterChooserActivityFragment extends Fragment implements IScreenName, TextWatcher {

    /**
     * The handler runs on the main looper, so the delayed search is posted from the UI thread.
     * workRunnable holds the pending search so that it can be cancelled.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable workRunnable;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private NonSwipeableViewPager mViewPager;
    private EditText edtSearch;
    private String[] titles;
    /**
     * Stays true when there are no arguments or the "isChooser" key is missing.
     */
    private boolean isChooser = true;
    private Task task;
    private OnPageChangeListener onPageChangeListener;
    private FrameLayout searchContainerView;

    /**
     * Sets no "isChooser" key, so a fragment made here runs in chooser mode.
     */
    public static PrinterChooserActivityFragment newInstance(Task task) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_TASK", task);
        PrinterChooserActivityFragment fragment = new PrinterChooserActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no task, so the pages receive a null task.
     */
    public static PrinterChooserActivityFragment newInstance(boolean isChooser) {
        Bundle args = new Bundle();
        args.putBoolean("isChooser", isChooser);
        PrinterChooserActivityFragment fragment = new PrinterChooserActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        titles = new String[]{
                getString(R.string.printer_page_list_view),
                getString(R.string.printer_page_map_view)
        };

        if (getArguments() != null) {
            isChooser = getArguments().getBoolean("isChooser", true);
            if (getArguments().get("EXTRA_TASK") != null) {
                // The untyped get returns the stored parcelable, which is cast back to Task.
                task = (Task) getArguments().get("EXTRA_TASK");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_chooser, viewGroup, false);

        // The child fragment manager makes the two page fragments belong to this fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager = view.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        edtSearch = view.findViewById(R.id.edt_search);
        edtSearch.addTextChangedListener(this);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        // Tab labels come from getPageTitle, which reads titles, so titles must be filled in
        // onCreate before this runs.
        tabLayout.setupWithViewPager(mViewPager);

        searchContainerView = view.findViewById(R.id.searchContainerView);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener is optional; without one, a page change only affects the search
                // box.
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageChange(position);
                }

                // Page 0 is the list, where searching applies; the map page hides the search box.
                searchContainerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MaterialToolbar mToolbar = view.findViewById(R.id.toolbarView);
        // In chooser mode the toolbar becomes the activity's action bar, which carries the
        // activity's options menu and back arrow. In the other mode it only gets a title and no
        // navigation icon.
        if (isChooser) {
            mToolbar.setTitle(R.string.printer_chooser_title);
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

            ((AppCompatActivity) requireActivity()).setSupportActionBar(mToolbar);
        } else {
            mToolbar.setNavigationIcon(null);
            mToolbar.setTitle(R.string.printer_chooser_title_location);

        }
    }

    @Override
    public void onDestroy() {
        // A search still pending when the screen goes is dropped.
        handler.removeCallbacks(workRunnable);
        super.onDestroy();
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
        // Each keystroke cancels the pending search and schedules a new one 1000 ms later. Typing
        // "abc" quickly therefore posts a single SearchPrinter about a second after the last key.
        handler.removeCallbacks(workRunnable);
        workRunnable = new Runnable() {
            @Override
            public void run() {
                MainBus.getInstance().post(new SearchPrinter(charSequence.toString()));
            }
        };
        handler.postDelayed(workRunnable, 1000 /*delay*/);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void setCurrentPage(int page) {
        // Jumps without animation. onPageSelected still fires, so the listener and the search box
        // update.
        mViewPager.setCurrentItem(page, false);
    }

    @Override
    public String getScreen() {
        return "printer";
    }

    public interface OnPageChangeListener {
        void onPageChange(int positon);
    }

    /**
     * Builds the list page at position 0 and the map page at position 1, and tracks the live page
     * fragments by position.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // Both pages receive the same isChooser flag and task; the null default is
                    // never reached while getCount returns 2.
                    return PrinterFragment.newInstance(false, isChooser, task);
                case 1:
                    return PrinterMapFragment.newInstance(isChooser, task);
                default:
                    return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // The page fragment is removed from its own manager in a separate transaction and
            // dropped from registeredFragments before the base adapter finishes destroying it.
            FragmentTransaction trans = fragment.getFragmentManager()
                    .beginTransaction();
            trans.remove(fragment);
            trans.commit();
            registeredFragments.remove(position);

            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter reuses an existing page fragment or creates one through getItem;
            // either way it is recorded under its position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Index 0 is the list title and index 1 the map title, matching the order in getItem.
            return titles[position];
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as stale on notifyDataSetChanged, so
            // it destroys the pages and rebuilds them.
            return POSITION_NONE;
        }


        @Override
        public int getCount() {
            // List page and map page
            return 2;
        }
    }
}
