/*
 * Shows one block of text from the arguments in a dialog that closes on its button. On every
 * resume the window is widened to the full screen width.
 */
package com.landario.champ.SubFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.landario.champ.R;

/**
 * Shows the syllabus portion of one assessment paper, passed by AssesmenSubFragment as "Portn".
 */
public class PorsionDilog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.porsion_dilog, container, false);

        TextView portion = (TextView) rootView.findViewById(R.id.txtportion);
        Bundle bundle = getArguments();
        // If the arguments or the "Portn" key are missing, the text view is set to an empty string
        // instead of failing.
        portion.setText(bundle != null ? bundle.getString("Portn", "") : "");

        Button close = (Button) rootView.findViewById(R.id.btnclose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        // Full width, as tall as the text needs
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The size is written back to the window before super.onResume, so the dialog is already
        // resized when it shows.
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }
}
