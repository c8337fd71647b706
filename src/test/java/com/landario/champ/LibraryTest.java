/*
 * Tests the library screens opened from the home screen's library button, on the school and
 * college homes. The tabs are child fragments of Library_TabFragment, so shown searches the
 * activity's fragments and their children. list waits for an exact row count, which makes it serve
 * both to wait for a list and to check a filter's result. row builds and binds one row directly
 * from the adapter, tab selects a tab and waits for its list, and library reaches the library from
 * a signed-in school home.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.landario.champ.Library.DuebookFragment;
import com.landario.champ.Library.E_bookFragment;
import com.landario.champ.Library.Library_Schbooks_Fragment;
import com.landario.champ.Library.Library_TabFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LibraryTest extends ServerTestBase {

    /**
     * Looks one level down into child fragment managers and returns the last fragment of the type
     * whose view exists, waiting until one is found.
     */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        Object[] f = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
            // Children are gathered into a copy, so the fragment manager's own list is not
            // changed.
            for (Fragment x : a.getSupportFragmentManager().getFragments()) all.addAll(x.getChildFragmentManager().getFragments());
            for (Fragment x : all) {
                if (type.isInstance(x) && x.getView() != null) f[0] = x;
            }
            return f[0] != null;
        });
        return type.cast(f[0]);
    }

    /** Meera's home (S103, SCH01), then its library button. */
    static NavigationActivity library() {
        // Signs in as a school parent, then clicks the home fragment's library button and waits
        // for the tab fragment.
        NavigationActivity a = start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
        shown(a, HomeFragmentNew.class).getView().findViewById(R.id.library).performClick();
        shown(a, Library_TabFragment.class);
        return a;
    }

    static RecyclerView list(Fragment f, int rows) {
        RecyclerView r = f.getView().findViewById(R.id.library_recycler);
        // The count must match exactly, so a call waits through a filter until the list reaches
        // that size, including zero.
        waitFor(rows + " rows", () -> r.getAdapter() != null && r.getAdapter().getItemCount() == rows);
        return r;
    }

    /** Row i as the list's adapter builds and binds it. */
    static View row(RecyclerView r, int i) {
        // View type 0 is assumed for every row; the row is bound outside any layout, so it need
        // not be on screen.
        RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, 0);
        r.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    static RecyclerView tab(NavigationActivity a, int position, Class<? extends Fragment> page, int rows) {
        ((TabLayout) a.findViewById(R.id.library_tab_layout)).getTabAt(position).select();
        return list(shown(a, page), rows);
    }

    @Test
    public void homeLibraryButtonShowsTheStudentsCounters() {
        NavigationActivity a = library();
        // Each counter fills in with the same answer, so only the borrowed count is waited on.
        waitFor("the counters", () -> text(a.getWindow().getDecorView(), R.id.borrowed_tv).equals("2"));
        View v = a.getWindow().getDecorView();
        assertEquals("Library", text(v, R.id.hdrtxt));
        assertEquals("1", text(v, R.id.returned_tv));
        assertEquals("1", text(v, R.id.due_tv));
        assertEquals("12", text(v, R.id.libraryvisit_tv));
        assertEquals("9", text(v, R.id.hurspt_tv));
        assertEquals("40", text(v, R.id.points_tv));

        // The college home's library tile (code 18) shows its own student's counters.
        NavigationActivityClg c = start(NavigationActivityClg.class, signIn("CLG01", "9876543212", "arjun123"));
        // The college home's tile leads to the same tab fragment, here with the college student's
        // counters.
        shown(c, HomeFragmentNewClg.class).getView().findViewById(R.id.link14).performClick();
        shown(c, Library_TabFragment.class);
        waitFor("the college counters", () -> text(c.getWindow().getDecorView(), R.id.libraryvisit_tv).equals("20"));
        assertEquals("1", text(c.getWindow().getDecorView(), R.id.borrowed_tv));
    }

    @Test
    public void aFailedLibraryRequestReplaysTheLastListAndSaysSo() {
        NavigationActivity a = library();
        list(shown(a, DuebookFragment.class), 2);
        SharedPreferences login = context().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // Changing the path of the saved library url makes the next library requests fail.
        login.edit().putString("liburl", login.getString("liburl", null).replace("/Mycp_Library/", "/Mycp_NoLibrary/")).commit();
        // respond(104) sends the library request again, this time to the broken url.
        a.respond(104);
        waitFor("the error", () -> "Something is wrong try again...".equals(snackbar(a)));
        // After the error the borrowed tab still lists its two earlier rows.
        RecyclerView r = list(shown(a, DuebookFragment.class), 2);
        assertEquals("Wings of Fire", text(row(r, 1), R.id.title_row));
    }

    @Test
    public void backFromTheLibraryLetsGoOfItsPages() {
        NavigationActivity a = library();
        DuebookFragment borrowed = shown(a, DuebookFragment.class);
        list(borrowed, 2);
        // A full press, down then up, is sent through the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shown(a, HomeFragmentNew.class);
        // The borrowed page was removed, not only hidden.
        assertFalse(borrowed.isAdded());
    }

    @Test
    public void borrowedTabShowsTheReturnDateOrTheDaysDue() {
        NavigationActivity a = library();
        RecyclerView r = list(shown(a, DuebookFragment.class), 2);
        // Row 0 has been returned and row 1 is still out, so each shows only its own block.
        View returned = row(r, 0), out = row(r, 1);
        assertEquals("The Jungle Book", text(returned, R.id.title_row));
        assertEquals("02-06-2025", text(returned, R.id.issueDate_row));
        assertEquals(View.VISIBLE, returned.findViewById(R.id.after_returned).getVisibility());
        assertEquals("14-06-2025", text(returned, R.id.ret_date));
        assertEquals(View.GONE, returned.findViewById(R.id.due_datelayout).getVisibility());
        assertEquals("Wings of Fire", text(out, R.id.title_row));
        assertEquals("15-07-2025", text(out, R.id.dueDate_row));
        assertEquals("3", text(out, R.id.dueCount_row));
        assertEquals(View.VISIBLE, out.findViewById(R.id.due_datelayout).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.after_returned).getVisibility());
    }

    @Test
    public void catalogueSearchFiltersByTitleOrAuthor() {
        NavigationActivity a = library();
        RecyclerView r = tab(a, 1, Library_Schbooks_Fragment.class, 4);
        // Status texts keep a leading space.
        assertEquals(" Available", text(row(r, 0), R.id.bookstatusId_tv));
        EditText search = shown(a, Library_Schbooks_Fragment.class).getView().findViewById(R.id.search_txt);
        // Setting the text runs the filter; the queries in lower and upper case both match, so
        // case is ignored.
        search.setText("kalam");
        list(shown(a, Library_Schbooks_Fragment.class), 1);
        assertEquals("Wings of Fire", text(row(r, 0), R.id.titleID_tv));
        assertEquals(" Issued", text(row(r, 0), R.id.bookstatusId_tv));
        search.setText("MALGUDI");
        list(shown(a, Library_Schbooks_Fragment.class), 1);
        assertEquals("R. K. Narayan", text(row(r, 0), R.id.autherId_tv));
        search.setText("no such book");
        list(shown(a, Library_Schbooks_Fragment.class), 0);
        // An empty search restores all four books.
        search.setText("");
        list(shown(a, Library_Schbooks_Fragment.class), 4);
    }

    @Test
    public void anEbookOpensItsPdfInAViewer() {
        NavigationActivity a = library();
        RecyclerView r = tab(a, 2, E_bookFragment.class, 3);
        // The third e-book has no viewer button.
        assertEquals(View.GONE, row(r, 2).findViewById(R.id.pdfviewer).getVisibility());
        View first = row(r, 0);
        assertEquals("Aesop's Fables", text(first, R.id.e_title_tv));
        first.findViewById(R.id.pdfviewer).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        String payserurl = context().getSharedPreferences("loginSaved", Context.MODE_PRIVATE).getString("payserurl", null);
        // The opened Uri is the saved payserurl with the book's path appended.
        assertEquals(Uri.parse(payserurl + "docs/ebooks/aesop.pdf"), open.getData());
    }
}
