/*
 * Lists e-books with title and page count and gives each row a link that fetches the document.
 * Each link joins the base address saved as "payserurl" in the "loginSaved" preferences with the
 * item's docpath. Below Android 10 the file is copied to the external storage root on a background
 * thread. From Android 10 on, the full address is opened through a view intent. Text search works
 * on a copy of the starting list and rewrites the shown list in place.
 */
package com.landario.champ.Library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.champ.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecycleViewEbkAdapter extends RecyclerView.Adapter<RecycleViewEbkAdapter.MyviewEholder> implements Filterable {




    private final List<ViewlistEbook> mData;
    /**
     * Copy taken at construction. It is the only list the filter reads, so items added to mData
     * later cannot be found by search.
     */
    private final List<ViewlistEbook> E_LibraryList;
    private final Context eContexts;
    String pdfurl;

    public RecycleViewEbkAdapter(Context eContexts, List<ViewlistEbook> mData) {
        this.eContexts = eContexts;
        this.mData = mData;
        this.E_LibraryList = new ArrayList<>(mData);
        SharedPreferences sp = eContexts.getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // Read only once, here. Every link uses this value, so a change saved later is not seen by
        // this adapter.
        pdfurl = sp.getString("payserurl",null);

    }

    @NonNull
    @Override
    public RecycleViewEbkAdapter.MyviewEholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(eContexts);
        View v = inflater.inflate(R.layout.library_ebook_row, viewGroup, false);
        return new RecycleViewEbkAdapter.MyviewEholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyviewEholder myviewEholder, int i) {
        final ViewlistEbook viewlistEbook = mData.get(i);
        myviewEholder.title.setText(viewlistEbook.getTitle());
        myviewEholder.pages.setText(viewlistEbook.getPages());

        // An empty docpath hides the link. Both branches set visibility, because a recycled holder
        // keeps the previous row's state.
        if(viewlistEbook.getDocpath().equalsIgnoreCase(""))
        {
            Log.d("visible","invisi");
            myviewEholder.pdf_click.setVisibility(View.GONE);
        }else
        {
            Log.d("visible","visi");
            myviewEholder.pdf_click.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind and replaces the one from the row the holder showed
        // before, so a click uses this row's item.
        myviewEholder.pdf_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain concatenation, so the base must end where docpath begins; for example, a
                // base ending in "/" plus "books/a.pdf".
                String docpath = pdfurl + viewlistEbook.getDocpath();
                // Below Android 10 (Q) the file is written straight to external storage. From Q
                // on, scoped storage restricts that root, so the address is handed to whichever
                // app handles it.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                {
                    // The download runs off the main thread, where network access throws.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File storageDir = Environment.getExternalStorageDirectory();
                                String file_path = storageDir.toString()+File.separator+viewlistEbook.getTitle()+".pdf";
                                File outFile = new File(file_path);
                                File outDir = outFile.getParentFile();
                                // Checks that the title did not place the file in another
                                // directory. A title such as "a/b" gives the storage root plus "a"
                                // as the parent, which differs from the root. The download is then
                                // refused with an IOException, which is only printed.
                                if (outDir == null || !outDir.equals(storageDir)) {
                                    throw new IOException("Invalid file name: " + viewlistEbook.getTitle());
                                }
                                URL url = new URL(docpath);
                                InputStream input = url.openStream();
                                FileOutputStream output = new FileOutputStream(outFile);

                                byte[] buffer = new byte[1024];
                                int size = 0;
                                // Copies 1024 bytes at a time until read returns -1 at the end of
                                // the stream. An existing file with the same name is overwritten.
                                while ((size = input.read(buffer)) > -1) {
                                    output.write(buffer, 0, size);
                                }
                                output.close();
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else
                {
                    Log.d("docpath",docpath);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(docpath));
                    eContexts.startActivity(browserIntent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ViewlistEbook> filteredList = new ArrayList<>();
            if (constraint.toString().isEmpty()) {
                filteredList.addAll(E_LibraryList);
            } else {
                for (ViewlistEbook viewlistEbook : E_LibraryList) {
                    if (viewlistEbook.toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredList.add(viewlistEbook);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mData.clear();
            mData.addAll((Collection<? extends ViewlistEbook>) results.values);

            notifyDataSetChanged();
        }
    };

    public class MyviewEholder extends RecyclerView.ViewHolder {

        TextView title, pages, author, pdf_click;

        public MyviewEholder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.e_title_tv);
            pages = (TextView) itemView.findViewById(R.id.e_pages_tv);
            pdf_click = (TextView) itemView.findViewById(R.id.pdfviewer);
        }
    }
}
