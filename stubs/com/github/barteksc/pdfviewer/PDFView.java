// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer, not served by any registry): only the members this app calls.
// PLAIN stand-in for a PDF renderer: no page is rendered. load() reads the document's bytes off the main
// thread, keeps them, and the view shows a one-line message such as "PDF: 12345 bytes".
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] document;
    private String message = "";

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(message, getWidth() / 2f, getHeight() / 2f, textPaint);
    }

    private void showMessage(String text) {
        message = text;
        invalidate();
    }

    /** Reads the whole stream (the caller may hand over a network stream) and closes it. */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Viewing options are accepted and ignored (there is no renderer); load() fetches the bytes. */
    public class Configurator {
        private final InputStream stream;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator enableSwipe(boolean enabled) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enabled) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enabled) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enabled) {
            return this;
        }

        public Configurator spacing(int spacingDp) {
            return this;
        }

        public void load() {
            if (stream == null) {
                document = null;
                showMessage("PDF: no data");
                return;
            }
            showMessage("PDF: loading...");
            new Thread(() -> {
                String text;
                byte[] bytes = null;
                try {
                    bytes = readAll(stream);
                    text = "PDF: " + bytes.length + " bytes";
                } catch (IOException e) {
                    text = "PDF: could not be read";
                }
                final byte[] loaded = bytes;
                final String result = text;
                post(() -> {
                    document = loaded;
                    showMessage(result);
                });
            }, "PDFView-load").start();
        }
    }
}
