package com.landario.champ.Library;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.champ.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library tab "My Library": the library's book catalogue with each copy's status, and a search
 * box that filters the rows. Reply cached in "Library_Schbooks_Fragment"/"data".
 */
public class Library_Schbooks_Fragment extends LibraryListFragment<ViewlistSchBook> {

    private static final String TAG = "Library_Schbooks_Fragment";

    public Library_Schbooks_Fragment() {
        // The third argument "schbooks" is this tab's own value for the shared list base; the
        // cache file is named by TAG.
        super(TAG, R.layout.fragment_library_schbooks, "schbooks");
    }

    @Override
    RecyclerView.Adapter<?> newAdapter() {
        return new RecycleViewAdapterSchBook(getActivity(), books);
    }

    /** A row {bkid, title, titlesub, author, accno, edition, pubyr, pages, bkstatus}. */
    @Override
    ViewlistSchBook parseRow(JSONObject obj) throws JSONException {
        ViewlistSchBook row = new ViewlistSchBook(0);
        // Every key is required: getString throws JSONException on a missing key, so a row lacking
        // any of these nine fails to parse.
        row.setBkid(obj.getString("bkid"));
        row.setTitle(obj.getString("title"));
        row.setTitlesub(obj.getString("titlesub"));
        row.setAuthor(obj.getString("author"));
        row.setAccno(obj.getString("accno"));
        row.setEdition(obj.getString("edition"));
        row.setPubyr(obj.getString("pubyr"));
        row.setPages(obj.getString("pages"));
        row.setBkstatus(obj.getString("bkstatus"));
        return row;
    }
}
