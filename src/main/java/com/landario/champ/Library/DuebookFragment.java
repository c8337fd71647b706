package com.landario.champ.Library;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.champ.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library tab "Borrowed": the books the student has taken out, with their issue and due dates,
 * and the return date once returned. Reply cached in "DuebookFragment"/"data".
 */
public class DuebookFragment extends LibraryListFragment<Viewlist> {

    private static final String TAG = "DuebookFragment";

    public DuebookFragment() {
        // TAG names the cache preferences, the request tag and the log tag. "duebooks" is the
        // oprtype sent.
        super(TAG, R.layout.fragment_duebook, "duebooks");
    }

    @Override
    RecyclerView.Adapter<?> newAdapter() {
        return new RecycleViewAdapter(getActivity(), books);
    }

    /** A row {title, accno, edition, isdt, duedt, retdt, bkretstatus, duecount}. */
    @Override
    Viewlist parseRow(JSONObject obj) throws JSONException {
        Viewlist row = new Viewlist();
        // A missing key throws here. setJSONData then shows its error snackbar and leaves the
        // previous list as it was.
        row.setTitleId(obj.getString("title"));
        row.setAccno_Id(obj.getString("accno"));
        row.setEdition_Id(obj.getString("edition"));
        row.setIsdt_Id(obj.getString("isdt"));
        row.setDuedt_Id(obj.getString("duedt"));
        row.setRetdt_Id(obj.getString("retdt"));
        // The adapter logs and compares this value, so it must never be null.
        row.setBkretstaus_Id(obj.getString("bkretstatus"));
        row.setDuecount_Id(obj.getString("duecount"));
        return row;
    }
}
