/*
 * Robolectric tests of diary notes, assignments, workbench papers and classroom sessions in the
 * school and college shells, all fed from the served data in server. Several tests edit
 * server.data before starting a shell to get empty lists, failed loads or extra pages. The screens
 * fill asynchronously, so the helpers wait for a fragment with a view or for an adapter before
 * reading rows, groups and children from it. Expected dates come from date(days), an offset from
 * today, to match notes whose dates the data gives as day offsets.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.landario.champ.ClassRoomSch.HistoryClassRoomSchFragment;
import com.landario.champ.MainFragments.AssignmentFragment;
import com.landario.champ.MainFragments.WorkBenchFragment;
import com.landario.champ.SubFragment.AssignmentSubFragment;
import com.landario.champ.SubFragment.DailyasignDlg;
import com.landario.champ.SubFragment.WorkBenchPracticePapersFragment;
import com.landario.champ.dairynote.DairyNoteTabFragment;
import com.landario.champ.dairynote.HistoryDairyNoteFragment;
import com.landario.champ.dairynote.PendingDairyNoteFragment;
import com.landario.champ.dairynote.TodayDairyNoteFragment;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.victor.loading.rotate.RotateLoading;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiaryTest extends ServerTestBase {

    /** The fragment of that type once the activity shows it. */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        // A one-element array holds the match because the lambda cannot assign a local. The loop
        // keeps the last fragment of that type that has a view, so with several instances the
        // latest in the manager's list wins.
        Object[] f = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment x : a.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(x) && x.getView() != null) f[0] = x;
            }
            return f[0] != null;
        });
        return type.cast(f[0]);
    }

    /**
     * Returns 0 while no adapter is set, so a wait can poll it before the list has loaded.
     */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static View row(ListView list, int i) {
        // Waits until row i exists. getView with a null convertView inflates a new row from the
        // adapter, so clicks on it reach the listeners the adapter sets.
        waitFor("row " + i, () -> rows(list) > i);
        return list.getAdapter().getView(i, null, list);
    }

    static ExpandableListAdapter groups(Fragment f) {
        // The adapter is set only once the data arrives, so this waits for it.
        ExpandableListView l = f.getView().findViewById(R.id.exp_list);
        waitFor("groups", () -> l.getExpandableListAdapter() != null);
        return l.getExpandableListAdapter();
    }

    static View child(ExpandableListAdapter g, int group, int child) {
        // A throwaway FrameLayout serves as parent so the child inflates with layout params.
        return g.getChildView(group, child, false, null, new android.widget.FrameLayout(context()));
    }

    static String group(ExpandableListAdapter g, int group) {
        return text(g.getGroupView(group, true, null, new android.widget.FrameLayout(context())), R.id.group_name);
    }

    /**
     * Formats today plus days as dd-MM-yyyy, so date(2) is the day after tomorrow and date(-3) is
     * three days ago.
     */
    static String date(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** The note-type icon of a diary row. */
    static int icon(View row) {
        // Reads the drawable resource the row's background was created from, for comparison with
        // R.drawable ids.
        return shadowOf(row.findViewById(R.id.checkwhichone).getBackground()).getCreatedFromResId();
    }

    static NavigationActivityClg college() {
        return start(NavigationActivityClg.class, signIn("CLG01", "9876543212", "arjun123"));
    }

    static NavigationActivity school() {
        return start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
    }

    /**
     * Sends only an ACTION_UP Back key to the fragment's root view.
     */
    static void back(Fragment f) {
        f.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void schoolDiaryHistoryPagesToTheLastPageAndBack() {
        NavigationActivity a = school();
        a.findViewById(R.id.link6).performClick();
        View v = shown(a, HistoryDairyNoteFragment.class).getView();
        ListView list = v.findViewById(R.id.rating_list);
        View prev = v.findViewById(R.id.hdrtxt2), next = v.findViewById(R.id.hdrtxt3);
        // A total of "2" means two pages. Page 1 shows 3 rows and page 2 shows 2. Previous is
        // disabled on the first page and Next on the last.
        waitFor("page count", () -> text(v, R.id.totalcount).equals("2"));
        View first = row(list, 0);
        assertEquals(date(0), text(first, R.id.type));
        assertEquals("Mathematics", text(first, R.id.subject));
        assertEquals("Due Date :" + date(2), text(first, R.id.duedt));
        assertEquals(R.drawable.homework, icon(first));
        assertEquals(R.drawable.information, icon(row(list, 1)));
        assertEquals(R.drawable.hactivity, icon(row(list, 2)));
        assertEquals(3, rows(list));
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        waitFor("page 2", () -> rows(list) == 2);
        assertEquals("English", text(row(list, 0), R.id.subject));
        assertEquals("2", text(v, R.id.countshow));
        assertFalse(next.isEnabled());
        assertTrue(prev.isEnabled());

        prev.performClick();
        waitFor("page 1", () -> rows(list) == 3);
        assertEquals("1", text(v, R.id.countshow));
        assertFalse(prev.isEnabled());
    }

    @Test
    public void collegeDiaryTabsShowTodayPendingAndHistory() {
        NavigationActivityClg a = college();
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Selecting the menu item through the listener opens the diary without animating the
        // drawer.
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.Assignment));
        shown(a, DairyNoteTabFragment.class);
        TabLayout tabs = a.findViewById(R.id.dairynote_tab_layout);
        assertEquals("Pending", tabs.getTabAt(1).getText());

        // Today: one group per note, each with only its own note.
        ExpandableListAdapter today = groups(shown(a, TodayDairyNoteFragment.class));
        // Today has two groups, one per note, each holding only that note.
        assertEquals(2, today.getGroupCount());
        assertEquals(1, today.getChildrenCount(0));
        assertEquals(1, today.getChildrenCount(1));
        assertEquals("Mechanics", text(child(today, 0, 0), R.id.subject));
        assertEquals("Physics Lab", text(child(today, 1, 0), R.id.subject));
        assertEquals(date(0), group(today, 0));

        // Pending: notes not yet due, grouped by the day given, pending "P" or completed "C".
        ExpandableListAdapter pending = groups(shown(a, PendingDairyNoteFragment.class));
        assertEquals(2, pending.getGroupCount());
        assertEquals(date(-3), group(pending, 1));
        // "P" marks a pending note. The note in the second group is completed, "C".
        assertEquals("P", text(child(pending, 0, 0), R.id.statustext));
        View done = child(pending, 1, 0);
        assertEquals("Calculus", text(done, R.id.subject));
        assertEquals("C", text(done, R.id.statustext));
        assertEquals("Due Date :" + date(1), text(done, R.id.duedt));

        // History is the third tab. The college data fits on one page, so Next stays disabled.
        tabs.getTabAt(2).select();
        View h = shown(a, HistoryDairyNoteFragment.class).getView();
        ListView list = h.findViewById(R.id.rating_list);
        waitFor("one page", () -> text(h, R.id.totalcount).equals("1"));
        assertEquals("Calculus", text(row(list, 2), R.id.subject));
        assertFalse(h.findViewById(R.id.hdrtxt3).isEnabled());
    }

    @Test
    public void aNoteShowsItsTextAndOpensItsFilesFromTheServer() throws Exception {
        NavigationActivityClg a = college();
        a.respond(20);
        ExpandableListAdapter today = groups(shown(a, TodayDairyNoteFragment.class));
        // Lin1 on the second of today's notes opens the note dialog.
        child(today, 1, 0).findViewById(R.id.Lin1).performClick();
        DailyasignDlg dlg = shown(a, DailyasignDlg.class);
        View d = dlg.getView();
        assertEquals(date(0), text(d, R.id.datetime));
        assertEquals("Lab record submission on Friday", text(d, R.id.massage));
        ListView files = d.findViewById(R.id.listView2);
        View file = row(files, 0);
        assertEquals("lab-record-format.pdf", text(file, R.id.Slno));
        assertEquals(2, rows(files));

        // The first attachment opens as an ACTION_VIEW on the local server URL. The test fetches
        // that URL and checks the first four bytes are the PDF signature. ISO-8859-1 maps each
        // byte to one char.
        file.findViewById(R.id.Lin).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        String url = open.getDataString();
        assertEquals("http://127.0.0.1:8082/mycampuz/diary/802/lab-record-format.pdf", url);
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4), "ISO-8859-1"));
        }
        // The second attachment is a plain web link opened as is.
        row(files, 1).findViewById(R.id.Lin).performClick();
        assertEquals("https://school.example/physics/lab-manual", nextStarted().getDataString());
    }

    @Test
    public void assignmentListOpensOneAndBackReturnsToTheList() {
        // No screen of the app opens AssignmentFragment: it is put in the shell's container here.
        NavigationActivity a = school();
        // The commit runs asynchronously, and shown waits for the fragment's view.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new AssignmentFragment()).commit();
        ListView list = shown(a, AssignmentFragment.class).getView().findViewById(R.id.rating_list);
        assertEquals("Mathematics", text(row(list, 0), R.id.type));
        assertEquals("P", text(row(list, 0), R.id.statustext));
        View english = row(list, 1);
        // The date field joins the assigned date and the due date, with fixed spacing and a line
        // break between them.
        assertEquals("Date         : " + date(-4) + "\nDue Date : " + date(-2), text(english, R.id.date));
        assertEquals("C", text(english, R.id.statustext));
        assertEquals(3, rows(list));

        english.findViewById(R.id.Lin).performClick();
        AssignmentSubFragment sub = shown(a, AssignmentSubFragment.class);
        assertEquals("Completed", text(sub.getView(), R.id.status));
        assertEquals("Write a letter to a friend", text(sub.getView(), R.id.detail));
        assertEquals(date(-2), text(sub.getView(), R.id.ddtset));

        // Back rebuilds the list, so the test waits for its three rows again.
        back(sub);
        ListView again = shown(a, AssignmentFragment.class).getView().findViewById(R.id.rating_list);
        waitFor("the list again", () -> rows(again) == 3);
    }

    @Test
    public void workbenchListsTheClassPapersAndOpensOne() {
        NavigationActivity a = school();
        a.findViewById(R.id.link7).performClick();
        ListView list = shown(a, WorkBenchPracticePapersFragment.class).getView().findViewById(R.id.rating_list);
        View paper = row(list, 0);
        assertEquals("Fractions practice", text(paper, R.id.details));
        assertEquals("02-06-2025", text(paper, R.id.type));
        assertEquals(2, rows(list));
        // Download opens the paper's server URL in a view intent.
        paper.findViewById(R.id.download).performClick();
        assertEquals("http://127.0.0.1:8082/mycampuz/worksheets/101/fractions.pdf", nextStarted().getDataString());

        // The college shell's workbench lists only its own class paper, and Back there returns to
        // the college home.
        NavigationActivityClg c = college();
        NavigationView nav = c.findViewById(R.id.nav_view);
        c.onNavigationItemSelected(nav.getMenu().findItem(R.id.Documents));
        WorkBenchFragment wb = shown(c, WorkBenchFragment.class);
        ListView clg = wb.getView().findViewById(R.id.rating_list);
        assertEquals("Vectors problem set", text(row(clg, 0), R.id.details));
        assertEquals(1, rows(clg));
        back(wb);
        shown(c, HomeFragmentNewClg.class);
    }

    @Test
    public void classroomTilePlaysAVideoAndDownloadsADocument() {
        NavigationActivity a = school();
        a.findViewById(R.id.link21Classroom).performClick();
        HistoryClassRoomSchFragment f = shown(a, HistoryClassRoomSchFragment.class);
        ExpandableListAdapter sessions = groups(f);
        waitFor("pages", () -> text(f.getView(), R.id.totalcount).equals("2"));
        assertEquals(2, sessions.getGroupCount());
        assertEquals(date(0), group(sessions, 0));

        // The first child of a session is a video and the second a document. Each hides the
        // other's layout.
        View video = child(sessions, 0, 0);
        assertEquals("Science", text(video, R.id.language));
        assertEquals(View.GONE, video.findViewById(R.id.document_layout).getVisibility());
        video.findViewById(R.id.youtube_play_but).performClick();
        Intent play = nextStarted();
        assertEquals(youtube_Act.class.getName(), play.getComponent().getClassName());
        // The player receives the video id as the "key" extra.
        assertEquals("M7lc1UVf-VE", play.getStringExtra("key"));

        View doc = child(sessions, 0, 1);
        assertEquals("Flower worksheet", text(doc, R.id.doc_type));
        assertEquals(View.GONE, doc.findViewById(R.id.video_layout).getVisibility());
        // The document goes to DownloadManager, and the first queued request must carry its URL.
        doc.findViewById(R.id.docdown).performClick();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://school.example:8082/docs/classroom/flower-worksheet.pdf",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        // The player sets itself up once the network is reported; the served player page would
        // then call the bridge when ready, and the player loads the video.
        youtube_Act player = Robolectric.buildActivity(youtube_Act.class, play).setup().get();
        // The player view wraps its WebView, found here by a tree search.
        WebView web = webView(player.findViewById(R.id.youtube_player_view));
        context().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the player page", () -> shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") != null);
        ((YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge")).sendReady();
        // Passes once a loaded JavaScript URL calls loadVideo with the key passed in.
        waitFor("the video", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("loadVideo('M7lc1UVf-VE'"));
    }

    /**
     * Depth-first search in child order. Returns the first WebView found, or null if the tree has
     * none.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void nothingPendingShowsTheRestImageInsteadOfTheList() {
        // A due offset of -1 on every note leaves none pending.
        for (JsonElement n : server.list("diarynotes")) n.getAsJsonObject().addProperty("due", -1);
        NavigationActivityClg a = college();
        a.respond(20);
        PendingDairyNoteFragment p = shown(a, PendingDairyNoteFragment.class);
        waitFor("rest image", () -> p.getView().findViewById(R.id.imagerelax).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, p.getView().findViewById(R.id.exp_list).getVisibility());

        // An empty classroom: the same rest image in place of its list.
        server.list("classroom").getAsJsonArray().forEach(e -> e.getAsJsonObject().addProperty("aycd", "0"));
        // Every classroom session now has aycd "0", so the school shell's year matches none and
        // its list is empty.
        NavigationActivity s = school();
        s.findViewById(R.id.link21Classroom).performClick();
        HistoryClassRoomSchFragment h = shown(s, HistoryClassRoomSchFragment.class);
        waitFor("rest image", () -> h.getView().findViewById(R.id.imagerelax).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, h.getView().findViewById(R.id.exp_list).getVisibility());
    }

    // ---- loads that fail or come back empty; paging; a file that no app opens ----

    static boolean spinning(View v) {
        // True while the screen's loading spinner is running.
        return ((RotateLoading) v.findViewById(R.id.rotateloading)).isStart();
    }

    @Test
    public void aServerErrorStopsTheClassroomAndPendingSpinners() {
        // With the "classroom" key removed, the load must fail. The screen shows the rest image
        // and stops its spinner.
        server.data.remove("classroom");
        NavigationActivity s = school();
        s.findViewById(R.id.link21Classroom).performClick();
        View h = shown(s, HistoryClassRoomSchFragment.class).getView();
        waitFor("rest image", () -> h.findViewById(R.id.imagerelax).getVisibility() == View.VISIBLE);
        assertFalse(spinning(h));

        server.data.remove("diarynotes");
        NavigationActivityClg a = college();
        a.respond(20);
        View p = shown(a, PendingDairyNoteFragment.class).getView();
        waitFor("rest image", () -> p.findViewById(R.id.imagerelax).getVisibility() == View.VISIBLE);
        assertFalse(spinning(p));
    }

    @Test
    public void classroomPreviousWorksAgainOnceNextLeavesTheFirstPage() {
        // Two copies of session 3 with sids 4 and 5 and days -7 and -8 stretch the classroom to
        // three pages.
        JsonArray sessions = server.list("classroom");
        for (int sid = 4; sid <= 5; sid++) {
            JsonObject o = sessions.get(3).getAsJsonObject().deepCopy();
            o.addProperty("sid", String.valueOf(sid));
            o.addProperty("day", -3 - sid);
            sessions.add(o);
        }
        NavigationActivity s = school();
        s.findViewById(R.id.link21Classroom).performClick();
        View h = shown(s, HistoryClassRoomSchFragment.class).getView();
        waitFor("pages", () -> text(h, R.id.totalcount).equals("3"));
        View prev = h.findViewById(R.id.hdrtxt2), next = h.findViewById(R.id.hdrtxt3);
        // Previous on the first page stays disabled. After Next moves to page 2 of 3, both buttons
        // are enabled.
        prev.performClick();
        assertFalse(prev.isEnabled());
        next.performClick();
        waitFor("page 2", () -> text(h, R.id.countshow).equals("2"));
        assertTrue(prev.isEnabled());
        assertTrue(next.isEnabled());
    }

    @Test
    public void worksheetsOfARefreshReplaceTheEmptyImage() throws Exception {
        // The real sheets are kept aside while an empty array is served, then put back before the
        // pull-down refresh.
        JsonArray sheets = server.list("worksheets");
        server.data.add("worksheets", new JsonArray());
        NavigationActivity a = school();
        a.findViewById(R.id.link7).performClick();
        View v = shown(a, WorkBenchPracticePapersFragment.class).getView();
        waitFor("rest image", () -> v.findViewById(R.id.imagerelax).getVisibility() == View.VISIBLE);
        server.data.add("worksheets", sheets);
        ShellTestBase.frames();
        NotificationsGalleryTest.pullDown(v.findViewById(R.id.swipeContainer));
        ListView list = v.findViewById(R.id.rating_list);
        waitFor("the papers", () -> rows(list) == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.imagerelax).getVisibility());
    }

    @Test
    public void aNoteSaysWhenItsFilesFailAndWhenNoAppOpensOne() {
        NavigationActivityClg a = college();
        a.respond(20);
        ExpandableListAdapter today = groups(shown(a, TodayDairyNoteFragment.class));
        child(today, 1, 0).findViewById(R.id.Lin1).performClick();
        DailyasignDlg dlg = shown(a, DailyasignDlg.class);
        // With checkActivities on, starting an activity no app resolves fails, so the app's no-app
        // toast is shown.
        shadowOf(a.getApplication()).checkActivities(true);
        row(dlg.getView().findViewById(R.id.listView2), 0).findViewById(R.id.Lin).performClick();
        assertEquals("No app found to open this file", ShadowToast.getTextOfLatestToast());
        // The old view is kept so the wait below can tell when a new dialog has replaced it.
        View old = dlg.getView();
        dlg.dismiss();

        // With "diaryatts" removed, loading the attachments fails, and the new dialog reports it
        // in a snackbar.
        server.data.remove("diaryatts");
        child(today, 1, 0).findViewById(R.id.Lin1).performClick();
        waitFor("a new dialog", () -> shown(a, DailyasignDlg.class).getView() != old);
        View d = shown(a, DailyasignDlg.class).getView();
        waitFor("the error", () -> d.findViewById(R.id.snackbar_text) != null);
        assertEquals("Something is wrong try again...", text(d, R.id.snackbar_text));
    }
}
