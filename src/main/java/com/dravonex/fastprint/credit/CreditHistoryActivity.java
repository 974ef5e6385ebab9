/*
 * Screen that hosts two credit history lists in a ViewPager with matching tabs. onCreate sets the
 * toolbar as action bar, attaches a fragment pager adapter and links the TabLayout to the pager so
 * tab titles come from getPageTitle. Each page is a CreditHistoryFragment created with a different
 * type value, and the Up button acts as back.
 */
package com.dravonex.fastprint.credit;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Shows the credit history in an invite tab and a top-up tab.
 */
public class CreditHistoryActivity extends AbstractActivity
{
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_history);

        // Setup toolbar
        Toolbar toolbarView = findViewById(R.id.toolbarView);
        setSupportActionBar(toolbarView);

        // Setup tab layout
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);

        CreditHistoryAdapter adapter = new CreditHistoryAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Links after the adapter is set so the tabs are built from the adapter's two page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected String getScreenName()
    {
        return "CreditHistory";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home (Up) button is handled the same as the back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages, titles and count must agree: positions 0 and 1 are the only valid ones, and any other
     * position throws.
     */
    private class CreditHistoryAdapter extends FragmentPagerAdapter
    {
        CreditHistoryAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                // Position 0 asks the fragment for history type 1.
                case 0:
                    // Invite credits
                    return CreditHistoryFragment.newInstance(1);

                // Position 1 asks the fragment for history type 3.
                case 1:
                    // Top-up credits
                    return CreditHistoryFragment.newInstance(3);

                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return getString(R.string.invite_friends);

                case 1:
                    return getString(R.string.top_up);

                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public int getCount()
        {
            // Must equal the number of cases handled in getItem and getPageTitle.
            return 2;
        }
    }
}
