/*
 * Dialog that shows a name and a photo passed in its arguments. The photo argument is Base64 text,
 * which is decoded to bytes and loaded with Glide. The close icon dismisses the dialog, and
 * onResume widens the dialog window to the full screen width.
 */
package com.landario.champ.myclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.landario.champ.R;

public class MyclassmatesDilog extends DialogFragment {
String studentname,studentimage;
    ImageView close,image;
    TextView name1;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dilogview = inflater.inflate(R.layout.myclassmates_dilog, container, false);
        // The caller must set arguments containing "studentname" and "studentimage"; without them,
        // params is null and the reads below throw.
        Bundle params = getArguments();
         studentname = params.getString("studentname");
         studentimage = params.getString("studentimage");
        name1 = (TextView)dilogview.findViewById(R.id.name);
        image = (ImageView)dilogview.findViewById(R.id.image);
        close =(ImageView)dilogview.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               dismiss();

            }
        });
        SharedPreferences MyPrefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String name = MyPrefs.getString("name",null);
        name1.setText(studentname);
        // Base64.DEFAULT accepts line breaks in the input. Text that is not valid Base64 throws
        // IllegalArgumentException here, before the view is returned.
        byte[] imageBytes= Base64.decode(studentimage, Base64.DEFAULT);
loadImage(imageBytes);

        return dilogview;
    }
    /**
     * Glide decodes the byte array as a bitmap, fitCenter scales it to fit inside the view, and
     * profile_icon shows until decoding is done.
     */
    private void loadImage(byte[] imageBytes){
        RequestBuilder requestBuilder = Glide
                .with(getContext())
                .asBitmap()
                .load(imageBytes)
                .fitCenter()
                .placeholder(R.drawable.profile_icon);
        requestBuilder.into(image);
    }
    @Override
    public void onResume() {

        // Store access variables for window
        Window window = getDialog().getWindow();
        // The window size is changed before super.onResume: full width, and height that wraps the
        // content.
        WindowManager.LayoutParams params = window.getAttributes();

        // Set the width and height

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Apply the newly set values
        window.setAttributes(params);

        super.onResume();
    }
}
