package com.landario.champ.Library;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.champ.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library tab "E-Books": the e-books, each with a link to its PDF when it has one, and a search
 * box that filters the rows. Reply cached in "E_bookFragment"/"data".
 */
public class E_bookFragment extends LibraryListFragment<ViewlistEbook> {

    private static final String TAG = "E_bookFragment";

    public E_bookFragment() {
        // "ebooks" is the oprtype sent. fragment_ebook has the search box, so the adapter below
        // must be Filterable.
        super(TAG, R.layout.fragment_ebook, "ebooks");
    }

    @Override
    RecyclerView.Adapter<?> newAdapter() {
        return new RecycleViewEbkAdapter(getActivity(), books);
    }

    /**
     * A row {title, author, pages, docpath}; docpath is the PDF's path below payserurl, "" or null
     * when there is none.
     */
    @Override
    ViewlistEbook parseRow(JSONObject obj) throws JSONException {
        ViewlistEbook row = new ViewlistEbook();
        row.setTitle(obj.getString("title"));
        row.setAuthor(obj.getString("author"));
        row.setPages(obj.getString("pages"));
        // isNull is true both for a missing key and for JSON null. getString on JSON null would
        // give the text "null" rather than "".
        row.setDocpath(obj.isNull("docpath") ? "" : obj.getString("docpath"));
        return row;
    }
}
