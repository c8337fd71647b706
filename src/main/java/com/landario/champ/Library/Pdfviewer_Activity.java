/*
 * Opens a PDF from the web address passed in the "docpath" extra and shows it in a PDF view, with
 * a spinning loader until the download step ends. onCreate starts the loader and hands the address
 * to a background task. The task returns an open stream on success or null on any failure. Its
 * completion step on the main thread stops the loader and then either loads the stream into the
 * view or shows a toast.
 */
package com.landario.champ.Library;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Pdfviewer_Activity extends AppCompatActivity {

    String pdfurl = "";
    PDFView pdfview;
    RotateLoading rotateLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer_fragment);
        rotateLoading = (RotateLoading) findViewById(R.id.loadings);
        rotateLoading.start();
        pdfurl = getIntent().getStringExtra("docpath");
        pdfview = (PDFView) findViewById(R.id.pdfview);
        new Pdfviewer_Activity.RetrivePDFfromUrl().execute(pdfurl);

    }

    /**
     * Runs the connection off the main thread, where Android forbids network access, and hands the
     * result to onPostExecute on the main thread.
     */
    class RetrivePDFfromUrl extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;

            try {
                URL url = new URL(strings[0]);
                Log.d("pdf", "viewer");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Any status other than 200 leaves the stream null, which onPostExecute treats the
                // same as a thrown IOException.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }

            } catch (IOException e) {
                Log.d("pdfviewer", "gfgfgf");
                e.printStackTrace();
                return null;
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // The loader stops first, so it is hidden on both the failure path and the success
            // path.
            rotateLoading.stop();
            if (inputStream == null) {
                Toast.makeText(Pdfviewer_Activity.this, "Unable to load the document. Please try again later.", Toast.LENGTH_LONG).show();
                return;
            }
            pdfview.fromStream(inputStream).enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                    // spacing between pages in dp. To define spacing color, set view background
                    .spacing(0)
                    .load();

        }
    }
}
