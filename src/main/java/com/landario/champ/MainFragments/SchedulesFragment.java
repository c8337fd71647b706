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
import com.landario.champ.SubFragment.AssesmenFragment;
import com.landario.champ.SubFragment.CalanderFragment;
import com.landario.champ.SubFragment.TimetableFragment;

/**
 * Tabs Timetable, Calendar and Assessments over the three schedule screens, hosted like
 * Library_TabFragment (pages on the activity's fragment manager).
 */
public class SchedulesFragment extends Fragment {

    public static class PagerAdapters extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapters(FragmentManager fm, int NumOfTabs) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TimetableFragment();
                case 1:
                    return new CalanderFragment();
                case 2:
                    return new AssesmenFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    TextView hdrtxt;
    String Ins_Type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_schedules, container, false);

        hdrtxt = view.findViewById(R.id.hdrtxt);
        hdrtxt.setText("Schedules");
        ViewAnimator.animate(hdrtxt).
                translationX(-500, 0).
                decelerate().
                duration(900).
                start();

        final TabLayout tabLayout = view.findViewById(R.id.schedules_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Timetable"));
        tabLayout.addTab(tabLayout.newTab().setText("Calendar"));
        tabLayout.addTab(tabLayout.newTab().setText("Assessments"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = view.findViewById(R.id.schedulespager);
        final PagerAdapters adapter = new PagerAdapters(getActivity().getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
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
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        SharedPreferences pref = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = pref.getString("Ins_Type", null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment home = "College".equals(Ins_Type) ? new HomeFragmentNewClg() : new HomeFragmentNew();
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, home).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
