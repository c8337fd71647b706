/*
 * Lists a student's book loans, one row per Viewlist item, showing the title, issue date, due date
 * and accno. Each row switches between two layouts by the item's return status: returned loans
 * show their return date, and all others show their due count.
 */
package com.landario.champ.Library;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.champ.R;

import java.util.List;

/**
 * Keeps a reference to the caller's list rather than a copy, and getItemCount reads its current
 * size, so changes to that list appear only after the caller notifies the adapter.
 */
public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyViewHolders> {

    Context mContext;
    List<Viewlist> mData;

    public RecycleViewAdapter(Context mContext, List<Viewlist> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public RecycleViewAdapter.MyViewHolders onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Log.d("------", "Holder");
        LayoutInflater inflater =LayoutInflater.from(mContext);
        View v=inflater.inflate(R.layout.fragment_due_row,viewGroup,false);
        return new MyViewHolders(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleViewAdapter.MyViewHolders myViewHolder, int i) {
        Log.d("------", "responsedata");
        myViewHolder.tv_title.setText(mData.get(i).getTitleId());
        myViewHolder.tv_isdt.setText(mData.get(i).getIsdt_Id());
        myViewHolder.tv_duedt.setText(mData.get(i).getDuedt_Id());
        myViewHolder.tv_accno.setText(mData.get(i).getAccno_Id());

        Log.d("bkstatus",mData.get(i).getBkretstaus_Id());

        // The comparison ignores case, so "Returned" or "RETURNED" also match. Both branches set
        // the visibility of both layouts, because a recycled holder keeps the state of the row it
        // last showed.
        if(mData.get(i).getBkretstaus_Id().toString().equalsIgnoreCase("returned")) {
            Log.d("bkstatus","inif");
            myViewHolder.after_returned.setVisibility(View.VISIBLE);
            myViewHolder.due_datelayout.setVisibility(View.GONE);
            myViewHolder.tv_retdt.setText(mData.get(i).getRetdt_Id());
        }else
        {
            Log.d("bkstatus","inelse");
            myViewHolder.due_datelayout.setVisibility(View.VISIBLE);
            myViewHolder.after_returned.setVisibility(View.GONE);
            // The due count is written only in this branch, so a returned row keeps whatever
            // due-count text its recycled holder had, hidden from view.
            myViewHolder.tv_duecount.setText(mData.get(i).getDuecount_Id());
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's views once per holder, so binding does not search the layout again.
     */
    public static class MyViewHolders extends RecyclerView.ViewHolder {

        TextView tv_title, tv_isdt, tv_duedt, tv_retdt, tv_duecount, tv_bkretstatus, tv_edition, tv_accno;
        LinearLayout due_datelayout,after_returned;

        public MyViewHolders(@NonNull View itemView) {
            super(itemView);
            Log.d("------", "setresponedata");
            tv_title = (TextView) itemView.findViewById(R.id.title_row);
            tv_accno = (TextView) itemView.findViewById(R.id.accnumberId_tv);
            tv_isdt = itemView.findViewById(R.id.issueDate_row);
            tv_duedt = itemView.findViewById(R.id.dueDate_row);
            tv_duecount = itemView.findViewById(R.id.dueCount_row);
            tv_retdt = itemView.findViewById(R.id.ret_date);
            due_datelayout = itemView.findViewById(R.id.due_datelayout);
            after_returned = itemView.findViewById(R.id.after_returned);

        }
    }
}
