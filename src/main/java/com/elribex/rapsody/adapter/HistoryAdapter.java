/*
 * Lists History entries in a RecyclerView, showing title and artist, and passes a tap on an
 * entry's add icon to the HistoryAdapterHandler with that entry's id, title and artist. Data
 * arrives through setHistoryList, which keeps the first list it gets and appends each later one to
 * it. Rows therefore build up across calls until null clears them.
 */
package com.elribex.rapsody.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elribex.rapsody.R;
import com.elribex.rapsody.pojo.History;

import java.util.ArrayList;

import timber.log.Timber;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryAdapterViewHolder> {
    private Context mContext;
    private HistoryAdapterHandler mHandler;
    private ArrayList<History> mHistoryList;

    public HistoryAdapter(Context context, HistoryAdapterHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public HistoryAdapter.HistoryAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_item, parent, false);

        return new HistoryAdapter.HistoryAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.HistoryAdapterViewHolder holder, int position) {
        final History history = mHistoryList.get(position);

        holder.titleTextView.setText(history.title);
        holder.artistTextView.setText(history.artist);
        // The id is not shown in the row and is only passed on with the click.
        holder.addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.e("Click ADD in history");
                mHandler.onAddSongFromHistory(history.id, history.title, history.artist);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (null == mHistoryList) return 0;
        return mHistoryList.size();
    }

    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    public ArrayList<History> getHistoryList() {
        return mHistoryList;
    }

    /**
     * A null argument clears the list, the first non-null list is stored as given, and later lists
     * are added to the end, so lists of 20 and then 10 entries show 30 rows.
     */
    public void setHistoryList(ArrayList<History> historyList) {
        if (historyList == null) {
            mHistoryList = null;
        } else if (mHistoryList == null) {
            mHistoryList = historyList;
            Timber.e("History List Size: %s", historyList.size());
        } else {
            if (!historyList.isEmpty()) {
                Timber.e("History ID: %s", historyList.get(0).id);
            }
            // The appended entries go into the same list object passed on the first call, so that
            // caller's list grows as well.
            mHistoryList.addAll(historyList);
        }

        notifyDataSetChanged();
    }

    class HistoryAdapterViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView artistTextView;
        final ImageView addImageView;

        HistoryAdapterViewHolder(View view) {
            super(view);

            titleTextView = view.findViewById(R.id.title);
            artistTextView = view.findViewById(R.id.artist);
            addImageView = view.findViewById(R.id.img_add);
        }

    }

    public interface HistoryAdapterHandler {
        void onAddSongFromHistory(String id, String title, String artist);
    }
}
