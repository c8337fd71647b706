/*
 * Inflates the workspace layout and slides its card into view.
 */
package com.landario.champ.SubFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.champ.R;

public class WorkBenchWorkSheetFragment extends Fragment {

    CardView cardview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View V = inflater.inflate(R.layout.fragment_workspace, container,
                false);
        cardview = (CardView) V.findViewById(R.id.cardview);
        // The card moves up from 1000 px below its place over 900 ms each time the view is
        // created.
        ViewAnimator.animate(cardview).translationY(1000, 0).decelerate().duration(900).start();
        return V;
    }
}
