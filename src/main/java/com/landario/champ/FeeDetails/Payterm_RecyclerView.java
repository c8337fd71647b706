/*
 * Binds a list of payment modes to RecyclerView rows: each Paytermlist entry fills one
 * fragment_payterm_row, with the mode as title and the processing fee as subtitle. The adapter
 * keeps the caller's list by reference, so its count and rows follow that list.
 */
package com.landario.champ.FeeDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.champ.R;

import java.util.List;

public class Payterm_RecyclerView extends RecyclerView.Adapter<Payterm_RecyclerView.MyviewHolder>{

    Context mContext;
    List<Paytermlist> mData;

    public Payterm_RecyclerView(Context mContext, List<Paytermlist> mData) {
        this.mContext = mContext;
        // Stores the reference, not a copy, so changes the caller makes to this list show here
        // once the rows are rebound.
        this.mData = mData;
    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.fragment_payterm_row,parent,false);

        return new MyviewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {

        // The row position is used directly as the list index.
        holder.tv_title.setText(mData.get(position).getPaymentmode());
        holder.tv_subtitle.setText(mData.get(position).getProcesssingFee());


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class MyviewHolder extends RecyclerView.ViewHolder {

        TextView tv_title, tv_subtitle;

        public MyviewHolder(View itemView) {
            super(itemView);

            tv_title = (TextView)itemView.findViewById(R.id.titlepay);
            tv_subtitle = (TextView)itemView.findViewById(R.id.subtitlepay);

        }
    }


    /**
     * Plain holder for one parsed entry; both fields stay null until their setters run.
     */
    public static class Paytermlist {
        private String paymentmode;

        public String getPaymentmode() {
            return paymentmode;
        }

        public void setPaymentmode(String paymentmode) {
            this.paymentmode = paymentmode;
        }

        public String getProcesssingFee() {
            return ProcesssingFee;
        }

        public void setProcesssingFee(String processsingFee) {
            ProcesssingFee = processsingFee;
        }

        private String ProcesssingFee;
    }

}
