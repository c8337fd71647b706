/*
 * Displays six strings from its arguments bundle in a dialog, each in its own TextView.
 */
package com.landario.champ.SubFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.landario.champ.R;

public class AssignmentDilog extends DialogFragment {


    String Sub;
    String Dat;
    String ddt;
    String status;
    String Detail;
    String hwid;

    TextView massage;
    TextView datetime;
    TextView type1;

    public AssignmentDilog(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.assignment_dilog, container, false);

        // The arguments must be set before the dialog is shown. A key missing from the bundle
        // returns null, and setText shows null as empty text.
        Bundle bundle = this.getArguments();

        Sub= bundle.getString("Sub");
        Dat= bundle.getString("Dat");
        ddt= bundle.getString("ddt");
        status= bundle.getString("status");
        Detail= bundle.getString("Detail");
        hwid=bundle.getString("hwid");

        TextView t1=(TextView)rootView.findViewById(R.id.txt1);
        TextView t2=(TextView)rootView.findViewById(R.id.txt2);
        TextView t3=(TextView)rootView.findViewById(R.id.txt3);
        TextView t4=(TextView)rootView.findViewById(R.id.txt4);
        TextView t5=(TextView)rootView.findViewById(R.id.txt5);
        TextView t6=(TextView)rootView.findViewById(R.id.txt6);

        // txt1 to txt6 receive Sub, Dat, ddt, status, Detail and hwid in that order, so the layout
        // decides where each value appears.
        t1.setText(Sub);
        t2.setText(Dat);
        t3.setText(ddt);
        t4.setText(status);
        t5.setText(Detail);
        t6.setText(hwid);


        return rootView;
    }


}
