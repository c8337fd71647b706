package com.landario.champ.MainFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.tabs.TabLayout;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;

/**
 * A header over tabs and their pager, in Library_TabFragment's pattern; Back goes to the home
 * screen of the signed-in kind (school or college). Subclasses give the texts, ids and pages.
 */
public abstract class TabHostFragment extends Fragment {

    /**
     * Pages on the activity's fragment manager (as Library_TabFragment does): the pages replace
     * frame_container themselves, which only the activity's manager can find.
     */
    class PagerAdapters extends FragmentStatePagerAdapter {

        PagerAdapters(FragmentManager fm) {
            // Only the visible page is resumed; neighbour pages the pager keeps are only started,
            // so page onResume code runs for the shown tab alone.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return page(position);
        }

        @Override
        public int getCount() {
            // One page per title, so page() is only called for positions 0 to titles.length - 1.
            return titles.length;
        }
    }

    private final String header;
    private final int tabLayoutId, pagerId;
    private final String[] titles;
    private String Ins_Type;

    /**
     * header: the text over the tabs, or null for none (and no padding). tabLayoutId and pagerId
     * are the host's own: pages a host leaves on the activity's manager keep its pager id as their
     * container, so they must not find another host's pager under the same id.
     */
    protected TabHostFragment(String header, int tabLayoutId, int pagerId, String... titles) {
        this.header = header;
        this.tabLayoutId = tabLayoutId;
        this.pagerId = pagerId;
        this.titles = titles;
    }

    /** The page for tab position, a new fragment each time. */
    protected abstract Fragment page(int position);

    protected void animateHeader(TextView hdrtxt) {
        ViewAnimator.animate(hdrtxt).
                translationX(-500, 0).
                accelerate().
                duration(900).
                start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.tab_host_fragment, container, false);

        TextView hdrtxt = view.findViewById(R.id.hdrtxt);
        if (header == null) {
            ((ViewGroup) view).removeView(hdrtxt);
            view.setPadding(0, 0, 0, 0);
        } else {
            hdrtxt.setText(header);
            animateHeader(hdrtxt);
        }

        final TabLayout tabLayout = view.findViewById(R.id.tab_host_tabs);
        // The layout's shared ids are swapped for this host's before the adapter is set, since
        // pages are added into the container under the pager's id.
        tabLayout.setId(tabLayoutId);
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = view.findViewById(R.id.tab_host_pager);
        viewPager.setId(pagerId);
        viewPager.setAdapter(new PagerAdapters(getActivity().getSupportFragmentManager()));
        // Swiping selects the matching tab; the listener below does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting also moves the pager, so a tap always shows that tab's page.
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        SharedPreferences pref = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // Read once per view creation; Back uses this value, and a missing value counts as school.
        Ins_Type = pref.getString("Ins_Type", null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must hold focus to get the Back key through its listener, so focus is
        // taken again on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key up only, so one press replaces the screen once rather than on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Anything but "College", null included, returns to the school home.
                    Fragment home = "College".equals(Ins_Type) ? new HomeFragmentNewClg() : new HomeFragmentNew();
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, home).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
