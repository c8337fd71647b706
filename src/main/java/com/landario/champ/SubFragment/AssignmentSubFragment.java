/*
 * Shows the details of one assignment passed in through the fragment arguments, and sends the back
 * key to the assignment list. onCreateView copies the string arguments into fields, puts them into
 * the layout's text views and turns the status code into a coloured label. onResume makes the root
 * view take focus so its key listener receives back-key events while this fragment is visible.
 */
package com.landario.champ.SubFragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.champ.MainFragments.AssignmentFragment;
import com.landario.champ.R;

public class AssignmentSubFragment extends Fragment {
    TextView hdrtxt,status,subject,date,ddtset,detail;
    String Dat,ddt,Sub,Detail,hwid,status1;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_assignment_sub, container, false);
        // The header is looked up and assigned inside the call, then slides in from 500 px to the
        // left over 900 ms and slows as it lands.
        ViewAnimator.animate((hdrtxt = (TextView) rootView.findViewById(R.id.hdrtxt))).translationX(-500,0).decelerate().duration(900).start();
        // The caller must supply a non-null arguments bundle; the "status" key is also required,
        // because its value is trimmed below.
        Bundle bundle = this.getArguments();
        Dat = bundle.getString("Dat");
        Detail = bundle.getString("Detail");
        Sub = bundle.getString("Sub");
        ddt = bundle.getString("ddt");
        hwid = bundle.getString("hwid");
        status1 = bundle.getString("status");
        status = (TextView)rootView.findViewById(R.id.status);
        subject = (TextView)rootView.findViewById(R.id.subject);
        date = (TextView)rootView.findViewById(R.id.date);
        ddtset = (TextView)rootView.findViewById(R.id.ddtset);
        detail = (TextView)rootView.findViewById(R.id.detail);
        subject.setText(Sub);
        date.setText(Dat);
        ddtset.setText(ddt);
        detail.setText(Detail);
        // The match ignores surrounding spaces and case, so " s " counts as Completed; any other
        // value, including an empty one, shows Pending.
        if(status1.trim().equalsIgnoreCase("S"))
        {
            status.setText("Completed");
            status.setTextColor(getResources().getColor(R.color.btngrn));
        }
        else{
            status.setText("Pending");
            status.setTextColor(getResources().getColor(R.color.actionbar_background));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without focus in touch mode the key listener never sees the back key. This runs in
        // onResume, where getView() already returns the inflated root.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // handle back button
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // go back to the assignment list
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        // Swaps the list fragment into frame_container in place of this one; no
                        // back-stack entry is added.
                        fragmentTransaction.replace(R.id.frame_container, new AssignmentFragment()).commit();
                        // Only ACTION_UP is consumed; the matching ACTION_DOWN and all other keys
                        // return false and pass on.
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
