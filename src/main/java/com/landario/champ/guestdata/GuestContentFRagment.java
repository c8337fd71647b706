package com.landario.champ.guestdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.champ.R;

/**
 * Guest menu tile 1, "About the school": the school's name and the academic year that the guest
 * login looked up (Getcldb: ClNm, AyName), and the student the guest is registered for. No server
 * call: the guest login saves no school code to ask for more. Back returns to the guest menu.
 */
public class GuestContentFRagment extends Fragment {
    TextView hdrtxt;
    private final int layoutId;
    private final String header;
    private final int[] rowIds;
    private final String[] rowKeys;

    /**
     * The "About the school" page shows three rows, read from loginSaved's ClNm, AyName and Name.
     */
    public GuestContentFRagment() {
        this(R.layout.fragment_guest_content, "About the school",
                new int[]{R.id.schname, R.id.ayname, R.id.stuname},
                new String[]{"ClNm", "AyName", "Name"});
    }

    /** A page of layoutId headed header, whose view rowIds[i] shows loginSaved's rowKeys[i]. */
    GuestContentFRagment(int layoutId, String header, int[] rowIds, String[] rowKeys) {
        this.layoutId = layoutId;
        this.header = header;
        this.rowIds = rowIds;
        this.rowKeys = rowKeys;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);

        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);

        // All written by GuestMobileFragment at guest login; a missing key shows as empty text.
        SharedPreferences perf = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // rowIds and rowKeys are paired by index. A rowKeys shorter than rowIds throws, and extra
        // keys are ignored.
        for (int i = 0; i < rowIds.length; i++) {
            ((TextView) view.findViewById(rowIds[i])).setText(perf.getString(rowKeys[i], ""));
        }

        hdrtxt.setText(header);
        // Slides the header in from 500 px to the left over 900 ms.
        ViewAnimator.animate(hdrtxt).translationX(-500, 0).decelerate().duration(900).start();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back only reaches this listener while the view holds focus, so focus is taken again on
        // every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP acts, so one Back press replaces the page once. The DOWN event
                // returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container2, new NanigationGuestFragment(), "NanigationGuestFragment")
                            .commit();
                    return true;
                }
                return false;
            }
        });
    }
}
