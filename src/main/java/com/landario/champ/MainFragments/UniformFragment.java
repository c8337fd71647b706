package com.landario.champ.MainFragments;

import androidx.fragment.app.Fragment;

import com.landario.champ.R;
import com.landario.champ.SubFragment.SubBookUniformFragment;
import com.landario.champ.SubFragment.UniformBFragment;

/**
 * The uniform and books screen (NavigationActivity code 11): issued uniforms and issued books tabs.
 * The two pages set no header, so this host does.
 */
public class UniformFragment extends TabHostFragment {

    public UniformFragment() {
        // The tab and pager ids are this host's own, kept apart from the other hosts' pagers.
        super("Uniform & Books", R.id.uniform_tab_layout, R.id.uniformpager, "Uniforms", "Books");
    }

    @Override
    protected Fragment page(int position) {
        switch (position) {
            case 0:
                return new UniformBFragment();
            case 1:
                return new SubBookUniformFragment();
            default:
                // Never reached: the host has two titles, so only 0 and 1 occur.
                return null;
        }
    }
}
