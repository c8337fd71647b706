/*
 * Drives the app's fee screens under Robolectric with the helpers of ServerTestBase: the school
 * fee summary and its receipt dialog, the terms view, college fees by department, and the payment
 * path from the order form through the gateway WebView to the status screen. PostingWebView keeps
 * the form the app hands to WebView.postUrl in static fields. noPost clears those fields before
 * each test. The payment test then sends that form itself through post() and reads the gateway's
 * page. fragment and row poll with waitFor, because the screens fill in from server answers that
 * arrive later.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.champ.FeeDetails.FeeDetailsFreagment_new;
import com.landario.champ.FeeDetails.PaymentTerms_Fragment;
import com.landario.champ.Library.Pdfviewer_Activity;
import com.landario.champ.MainFragments.FeeDetailsFragment;
import com.landario.champ.SubFragment.FeeDetailsDilog;
import com.landario.champ.payment.activity.InitialScreenActivity;
import com.landario.champ.payment.activity.PaymentSuccessfull;
import com.landario.champ.payment.activity.WebViewActivity;
import com.landario.champ.payment.utility.Constants;
import com.landario.champ.screenshot.ScreenshotUtils;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.FeeRoutes;

/**
 * Registering the shadow on the class makes every WebView created in these tests use
 * PostingWebView, so the gateway page is never loaded by Robolectric itself.
 */
@Config(shadows = FeesTest.PostingWebView.class)
public class FeesTest extends ServerTestBase {

    /** WebView under Robolectric loads nothing: this keeps what the app posts, for the test to send. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the WebViewActivity's WebView and the test share them; null means nothing has
         * been posted yet.
         */
        static String url;
        static byte[] posted;

        /**
         * Replaces the real postUrl and does not call it, so only the last url and body are
         * recorded.
         */
        @Implementation
        protected void postUrl(String u, byte[] data) {
            url = u;
            posted = data;
        }
    }

    /**
     * The static fields outlive a test, so without this reset the refusal test's assertNull on
     * posted could see a form left by the payment test.
     */
    @Before
    public void noPost() {
        PostingWebView.url = null;
        PostingWebView.posted = null;
    }

    /**
     * Returns the last fragment of the given type in the activity's own fragment manager whose
     * view exists, waiting until there is one; child fragments are not searched.
     */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // A one-element array lets the lambda hand its find back; T erases to Fragment, so the
        // unchecked cast matches at runtime.
        T[] got = (T[]) new Fragment[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // The view check skips fragments that are added but have not yet run onCreateView.
                if (type.isInstance(f) && f.getView() != null) got[0] = type.cast(f);
            }
            return got[0] != null;
        });
        return got[0];
    }

    /**
     * Waits until the adapter holds more than i rows, e.g. row(list, 1) waits for at least two,
     * then asks the adapter for a fresh view with no view to reuse, so clicks on it run the
     * listeners the adapter attaches.
     */
    static View row(ListView list, int i) {
        waitFor("row " + i, () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void feeScreenShowsSummaryRowsReceiptsTermsAndAPaidReceipt() {
        // The menu item for fees swaps the fee summary fragment into the navigation activity.
        NavigationActivity a = start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
        a.onNavigationItemSelected(new RoboMenuItem(R.id.Fee));
        View v = fragment(a, FeeDetailsFragment.class).getView();
        // The total is waited on because it is set only when the answer arrives; the other fields
        // come with it and are checked directly. The balance below is 27500.00 − 12000.00 =
        // 15500.00.
        waitFor("the summary", () -> text(v, R.id.txt1).equals("27500.00"));
        assertEquals("12000.00", text(v, R.id.txt2));
        assertEquals("Pending", text(v, R.id.tx3));
        assertEquals("15500.00", text(v, R.id.txt3));
        ListView list = v.findViewById(R.id.listView2);
        View paid = row(list, 0);
        // Checked after row 0 exists, so the adapter is already filled.
        assertEquals(3, list.getAdapter().getCount()); // this year's rows only
        assertEquals("Term 1 Tuition Fee", text(paid, R.id.Slno));
        assertEquals("View", text(paid, R.id.three));
        assertEquals("Pay", text(row(list, 1), R.id.three));
        assertTrue(row(list, 1).findViewById(R.id.three).isEnabled());
        assertFalse(row(list, 2).findViewById(R.id.three).isEnabled()); // not payable online

        // Clicking the row's layout opens the details dialog, which loads the receipt for that
        // row.
        paid.findViewById(R.id.Lin).performClick();
        View d = fragment(a, FeeDetailsDilog.class).getView();
        waitFor("the receipt", () -> text(d, R.id.mop).equals("Cash"));
        assertEquals("10/06/2025", text(d, R.id.pd));
        assertEquals("Term 1 Tuition Fee", text(d, R.id.partic));
        // Dismissed so that the next lookup finds the new dialog rather than this one.
        fragment(a, FeeDetailsDilog.class).dismiss();
        row(list, 1).findViewById(R.id.Lin).performClick();
        waitFor("the unpaid row's details", () -> text(fragment(a, FeeDetailsDilog.class).getView(), R.id.partic).equals("Term 2 Tuition Fee"));
        // The unpaid row's dialog hides its receipt link.
        assertEquals(View.GONE, fragment(a, FeeDetailsDilog.class).getView().findViewById(R.id.toclick).getVisibility());
        fragment(a, FeeDetailsDilog.class).dismiss();

        // The rate chart button switches the same fragment to the terms view: the header text
        // changes and the fee details block is hidden.
        v.findViewById(R.id.ratechart).performClick();
        assertEquals("Terms & Conditions", text(v, R.id.hdrtxt));
        assertEquals(View.GONE, v.findViewById(R.id.feedeatilsLL).getVisibility());
        ExpandableListView exp = v.findViewById(R.id.exp_list);
        waitFor("the payment modes", () -> exp.getExpandableListAdapter() != null);
        ExpandableListAdapter modes = exp.getExpandableListAdapter();
        assertEquals(3, modes.getGroupCount());
        assertEquals("Debit Card", ((FeeDetailsFragment.Group) modes.getGroup(1)).getName());
        // Child 1 of group 1 is built with no view to reuse and no existing parent view.
        assertEquals("1% above Rs. 2000", text(modes.getChildView(1, 1, false, null, exp), R.id.studentname));
        // Pay now switches back to the fee details block.
        v.findViewById(R.id.payNow).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.feedeatilsLL).getVisibility());

        // View on a paid row starts the PDF viewer with a document path carrying that receipt's
        // voucher number.
        paid.findViewById(R.id.three).performClick();
        Intent receipt = nextStarted();
        assertTrue(receipt.getStringExtra("docpath").contains("vhno=R1031"));
        Pdfviewer_Activity viewer = start(Pdfviewer_Activity.class, receipt);
        View pdf = viewer.findViewById(R.id.pdfview);
        // The PDF view's private message field is read by reflection; once it reports a byte count
        // the download has finished.
        waitFor("the receipt PDF", () -> ReflectionHelpers.<Object>getField(pdf, "message").toString().matches("PDF: \\d+ bytes"));
        assertFalse(((RotateLoading) viewer.findViewById(R.id.loadings)).isStart());
    }

    @Test
    public void payThenBackBeforeTheOrderArrivesStaysOnHome() {
        NavigationActivity a = start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
        // respond(9) is expected to show the fee summary fragment, which the next line waits for.
        a.respond(9);
        FeeDetailsFragment f = fragment(a, FeeDetailsFragment.class);
        // Running AsyncTask work inline means the order request completes at once and only its
        // callback is left queued on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the order's answer then waits on the main looper
        row(f.getView().findViewById(R.id.listView2), 1).findViewById(R.id.three).performClick();
        // Back is pressed after Pay but before that queued callback runs.
        f.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        a.getSupportFragmentManager().executePendingTransactions();
        // Running the queued callback now, after the fragment has left, must not start the order
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((android.app.Application) context()).getNextStartedActivity());
    }

    @Test
    public void collegeFeesLeftBeforeTheYearsArriveThenAFailedLoadSaysSo() {
        NavigationActivityClg a = start(NavigationActivityClg.class, signIn("CLG01", "9876543212", "arjun123"));
        boolean[] years = {false};
        // Flags when the request tagged for academic years finishes; |= keeps the flag set once
        // any such request has finished.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> years[0] |= "FeePaymentAy".equals(r.getTag()));
        a.respond(100);
        a.getSupportFragmentManager().executePendingTransactions(); // its answers wait on the main looper
        // The second respond leaves the college fee screen before the years' answer is handled.
        a.respond(12); // the user leaves for another screen first
        a.getSupportFragmentManager().executePendingTransactions();
        // Waiting for the late answer makes the test cover its handling after the screen is gone.
        waitFor("the years' late answer", () -> years[0]);

        SharedPreferences login = context().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // Changing the path in the saved server url makes the next fee requests fail; commit
        // writes it before the screen reads it.
        login.edit().putString("serurl", login.getString("serurl", null).replace("/Mycp_Restdemo/", "/Mycp_NoRestdemo/")).commit();
        a.respond(100);
        waitFor("the error", () -> "Something is wrong try again...".equals(snackbar(a)));
    }

    @Test
    public void collegeFeesByDepartmentPayTheChosenRowAndListTheTerms() {
        NavigationActivityClg a = start(NavigationActivityClg.class, signIn("CLG01", "9876543212", "arjun123"));
        a.respond(100);
        FeeDetailsFreagment_new f = fragment(a, FeeDetailsFreagment_new.class);
        View v = f.getView();
        // The totals follow each other: 57500.00 total − 31000.00 paid = 26500.00 balance.
        waitFor("the totals", () -> text(v, R.id.totalfee_tv).equals("57500.00"));
        assertEquals("31000.00", text(v, R.id.paidfee_tv));
        assertEquals("26500.00", text(v, R.id.balfee_tv));
        ListView groups = v.findViewById(R.id.listview);
        View academic = row(groups, 0);
        assertEquals("Academic", text(academic, R.id.acad_tv));
        assertEquals("B.Sc Physics I", text(academic, R.id.sem_tv));
        assertEquals("Transport", text(row(groups, 2), R.id.acad_tv));
        ListView rows = academic.findViewById(R.id.listview_row);
        View sem1 = row(rows, 0);
        // The paid amount is the sum of the row's two part receipts.
        assertEquals("25000.00", text(sem1, R.id.paidAmount_tv)); // two part receipts
        assertEquals(View.GONE, sem1.findViewById(R.id.dueLL_tv).getVisibility());
        View sem2 = row(rows, 1);
        assertEquals("Semester 2 Fee", text(sem2, R.id.instalment_tv));
        assertEquals("25000.00", text(sem2, R.id.balAmount_tv));

        // Pay now on a row starts the order screen and saves the chosen row's ids and the new
        // order id in the paymentDetails preferences.
        sem2.findViewById(R.id.payNow).performClick();
        assertEquals(InitialScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        SharedPreferences order = context().getSharedPreferences("paymentDetails", 0);
        assertEquals("2", order.getString("insidP", null));
        assertEquals("1", order.getString("deptidP", null));
        assertEquals("CLG01-1001", order.getString("orderidP", null));

        v.findViewById(R.id.paymentterms).performClick();
        RecyclerView terms = fragment(a, PaymentTerms_Fragment.class).getView().findViewById(R.id.paytermRecycle);
        waitFor("the payment modes", () -> terms.getAdapter() != null && terms.getAdapter().getItemCount() == 4);
        RecyclerView.Adapter adapter = terms.getAdapter();
        // View type 0 and position 3 build the fourth row directly, without the RecyclerView
        // laying out any children.
        RecyclerView.ViewHolder h = adapter.createViewHolder(terms, 0);
        adapter.bindViewHolder(h, 3);
        assertEquals("Credit Card", text(h.itemView, R.id.titlepay));
        assertEquals("1.8% of the amount", text(h.itemView, R.id.subtitlepay));
    }

    @Test
    public void paymentStaysUnpaidUntilConfirmedThenTheFeeShowsPaid() throws Exception {
        NavigationActivity a = start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
        a.respond(9);
        ListView list = fragment(a, FeeDetailsFragment.class).getView().findViewById(R.id.listView2);
        row(list, 1).findViewById(R.id.three).performClick();
        // The order screen is started with the intent that Pay produced.
        InitialScreenActivity order = start(InitialScreenActivity.class, nextStarted());
        View o = order.getWindow().getDecorView();
        assertEquals("Term 2 Tuition Fee", text(o, R.id.feetype));
        assertEquals("200.00", text(o, R.id.latefeeAmount));
        // The total adds the late fee to the row's balance: 12000.00 + 200.00 = 12200.00.
        assertEquals("12200.00", text(o, R.id.totalAmount));

        order.findViewById(R.id.payButton).performClick();
        Intent pay = nextStarted();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        WebViewActivity web = start(WebViewActivity.class, pay);
        // WebViewActivity first fetches its key and builds the form, so the post arrives later.
        waitFor("the order posted to the gateway", () -> PostingWebView.posted != null);
        assertEquals(Constants.TRANS_URL, PostingWebView.url);
        // The captured form is sent to the gateway url, and the page it returns shows the amount
        // still awaiting payment.
        String page = post(PostingWebView.url, PostingWebView.posted); // as the browser would
        assertTrue(page, page.contains("INR 12200.00 is awaiting payment"));
        WebView wv = web.findViewById(R.id.webview);
        // A finished load of the gateway url itself starts nothing; only the response handler page
        // below leads to the result screen.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, Constants.TRANS_URL);
        assertNull(shadowOf((android.app.Application) context()).getNextStartedActivity()); // not back yet
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://payments.example/PHPpayment/handleccrespbyphp.php");
        Intent result = nextStarted();
        assertEquals("SCH01-1001", result.getStringExtra("orderidP"));

        // Before the server marks the order paid, the status check reports it unsuccessful.
        PaymentSuccessfull unpaid = start(PaymentSuccessfull.class, result);
        View u = unpaid.getWindow().getDecorView();
        waitFor("the unpaid status", () -> text(u, R.id.statusTxt).equals("Your payment was Unsuccessful !"));
        // As Android does for apps that target API 24 and later: a file:// Uri may not leave the app.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        unpaid.findViewById(R.id.screenshot).performClick();
        // Turned off again so later steps and tests run without this check.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        // The started intent is a chooser wrapping the share intent, whose stream extra is the
        // screenshot.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shot.getScheme());
        // The Uri's last segment names the saved file inside the screenshot directory, and the
        // file is not empty.
        assertTrue(new File(ScreenshotUtils.getMainDirectoryName(context()), shot.getLastPathSegment()).length() > 0);

        FeeRoutes.markPaid(server, "SCH01-1001");
        // The same result intent, started again after markPaid, now reports success.
        PaymentSuccessfull done = start(PaymentSuccessfull.class, result);
        View p = done.getWindow().getDecorView();
        waitFor("the paid status", () -> text(p, R.id.statusTxt).equals("Your payment was successful !"));
        assertEquals("SCH01-1001", text(p, R.id.orderno));
        done.findViewById(R.id.backtoFeeDetails).performClick();
        assertTrue(done.isFinishing());

        // A plain intent with no sign-in step, so the screen comes up from the login already
        // saved.
        NavigationActivity again = start(NavigationActivity.class, new Intent(context(), NavigationActivity.class));
        View v = fragment(again, FeeDetailsFragment.class).getView();
        // The paid total grows by the paid row: 12000.00 + 12000.00 = 24000.00, and that row's
        // button becomes View.
        waitFor("the new summary", () -> text(v, R.id.txt2).equals("24000.00"));
        assertEquals("View", text(row(v.findViewById(R.id.listView2), 1), R.id.three));
    }

    @Test
    public void aStatusCheckThatFailsSaysSo() {
        Intent result = new Intent(context(), PaymentSuccessfull.class)
                .putExtra("orderidP", "SCH01-1001").putExtra("insidP", "2").putExtra("deptidP", "1");
        SharedPreferences login = context().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String serurl = login.getString("serurl", null);
        // The server answers 404 on a wrong path; nothing listens on port 1.
        for (String down : new String[] {serurl.replace("/Mycp_Restdemo/", "/Mycp_NoRestdemo/"), "http://127.0.0.1:1/"}) {
            // commit writes the broken url before the status screen started next reads it.
            login.edit().putString("serurl", down).commit();
            View v = start(PaymentSuccessfull.class, result).getWindow().getDecorView();
            waitFor("the failed check", () -> text(v, R.id.statusTxt).equals("Unable to get the payment status. Please try again later."));
        }
    }

    @Test
    public void incompleteFormsAndRefusedKeysStopThePayment() {
        InitialScreenActivity form = start(InitialScreenActivity.class, new Intent());
        // Clearing one field is enough for the form to refuse to continue.
        type(form, R.id.currency, "");
        form.findViewById(R.id.payButton).performClick();
        assertEquals("Toast: All parameters are mandatory.", ShadowToast.getTextOfLatestToast());
        // The order screen stays open after the refusal.
        assertFalse(form.isFinishing());

        // An order the school server never made: the key service refuses it.
        Intent unknown = new Intent(context(), WebViewActivity.class)
                .putExtra("rsa_key_url", "https://payments.example/PHPpayment/GetRSA.php")
                .putExtra("access_code", "AVGV01SCH01PAY").putExtra("order_id", "SCH01-9999")
                .putExtra("amount", "100.00").putExtra("currency", "INR");
        // The key request for an unknown order fails, so the activity finishes without posting
        // anything.
        WebViewActivity web = start(WebViewActivity.class, unknown);
        waitFor("the refusal", web::isFinishing);
        assertEquals("Unable to reach the payment gateway. Please try again later.", ShadowToast.getTextOfLatestToast());
        // Nothing reached postUrl; noPost cleared any earlier form.
        assertNull(PostingWebView.posted);
    }

    /**
     * Posts the form body url-encoded over HTTPS and returns the response body decoded as UTF-8;
     * HttpURLConnection throws on an error status, so a failing gateway fails the test.
     */
    private static String post(String url, byte[] form) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
