/*
 * Lists library books with title, author, edition, accno and status, and narrows the list by text
 * search. The constructor keeps a copy of the starting items as the search source. The filter
 * matches against that copy and then rewrites the displayed list in place, so clearing the search
 * brings back every original item.
 */
package com.landario.champ.Library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.champ.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecycleViewAdapterSchBook extends RecyclerView.Adapter<RecycleViewAdapterSchBook.MyviewHolder> implements Filterable {

    private final List<ViewlistSchBook> mDatas;
    private final Context mContexts;
    /**
     * Static, so one snapshot is shared by every instance of this adapter, and constructing a new
     * adapter replaces it for all of them.
     */
    private static List<ViewlistSchBook> LibraryListall;
    public RecycleViewAdapterSchBook(Context mContexts, List<ViewlistSchBook> mDatas) {
        this.mContexts = mContexts;
        this.mDatas = mDatas;
        // The copy lets filtering shrink mDatas without losing items. The caller's list, held as
        // mDatas, is the one that gets emptied and refilled.
        LibraryListall = new ArrayList<>(mDatas);
    }

    @NonNull
    @Override
    public RecycleViewAdapterSchBook.MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(mContexts);
        View v = inflater.inflate(R.layout.schbooklibrary_row, viewGroup, false);
        return new RecycleViewAdapterSchBook.MyviewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyviewHolder myviewHolder, int i) {
        ViewlistSchBook viewlist = mDatas.get(i);
        myviewHolder.title.setText(viewlist.getTitle());
        myviewHolder.author.setText(viewlist.getAuthor());
        myviewHolder.edition.setText(viewlist.getEdition());
        myviewHolder.accno.setText(viewlist.getAccno());
        myviewHolder.bkstatus.setText(" " + viewlist.getBkstatus());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
    /**
     * performFiltering runs on a worker thread and publishResults runs on the main thread, as the
     * platform Filter arranges.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ViewlistSchBook> filteredList = new ArrayList<>();
            // An empty query restores the full snapshot. Otherwise a case-insensitive substring
            // test runs on each item's toString, so what is searchable depends on how the item
            // class builds that string. For example, "ALG" matches an item whose string contains
            // "algebra".
            if (constraint.toString().isEmpty()) {
                filteredList.addAll(LibraryListall);
            } else {
                for (ViewlistSchBook viewlist : LibraryListall) {
                    if (viewlist.toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredList.add(viewlist);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is refilled in place rather than reassigned, because mDatas is final and is
            // the same list the caller passed in.
            mDatas.clear();
            mDatas.addAll((Collection<? extends ViewlistSchBook>) results.values);
            notifyDataSetChanged();
        }
    };

    public class MyviewHolder extends RecyclerView.ViewHolder {

        TextView title, titlename, author, edition,pages,accno,bkstatus,img, pubyr, bkid, titlesubname, titlesub;
        LinearLayout linearLayout;

        public MyviewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.titleID_tv);
            author = (TextView) itemView.findViewById(R.id.autherId_tv);
            edition = (TextView) itemView.findViewById(R.id.editionId_tv);
            accno = (TextView) itemView.findViewById(R.id.accnumberId_tv);
            bkstatus = (TextView) itemView.findViewById(R.id.bookstatusId_tv);

        }
    }
}
