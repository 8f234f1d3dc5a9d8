/*
 * Shows the song queue in a RecyclerView, one row per string map, with a hidden toolbar in each
 * row that the more icon toggles. Taps on the toolbar's delete, move up, move down and preview
 * icons go to the PlaylistAdapterHandler with the row's position and id. Preview also gets the
 * title and a seed string built from the title and id. setPlaylistMap replaces the whole list and
 * keeps the caller's list itself, and each call to it or to refreshAdapter rebinds all rows.
 */
package com.elribex.rapsody.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elribex.rapsody.R;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistAdapterViewHolder> {
    private Context mContext;
    private PlaylistAdapterHandler mHandler;
    private List<HashMap<String, String>> mPlaylistMapList;

    public PlaylistAdapter(Context context, PlaylistAdapterHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    @NonNull
    @Override
    public PlaylistAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_playlist, parent, false);

        return new PlaylistAdapter.PlaylistAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistAdapterViewHolder holder, final int intPosition) {
        // Each map must hold "id", "title", "nomor_antrian" and "artist", because each value is
        // read and converted with toString without a check.
        final HashMap<String, String> map = mPlaylistMapList.get(intPosition);

        final String strID = map.get("id").toString();
        final String strTitle = map.get("title").toString();

        // Generate the seed
        String strTitleEnd = strTitle;

        // Only the last 10 characters of a title go into the seed, and shorter titles are used
        // whole.
        if(strTitle.length() >= 10){
            strTitleEnd = strTitle.substring(strTitle.length() - 10);
        }

        // For example, the title "Hello, World!" keeps "lo, World!", filtering leaves "loWorld",
        // and the id "42" gives the seed "loWorld42".
        String strSeed = _filterString(strTitleEnd) + strID;

        holder.txtID.setText(strID);
        // The row title is the map's "nomor_antrian" value, a dot and then the title, such as "3.
        // Hello".
        holder.txtTitle.setText(String.format("%s. %s", map.get("nomor_antrian").toString(), strTitle));
        holder.txtArtist.setText(map.get("artist").toString());
        // A reused holder starts closed, so no row shows the tools it had open for another song.
        holder.functionToolbar.setVisibility(View.GONE);

        // All four handlers pass the position from bind time, so after the caller changes the
        // list, rebinding through refreshAdapter or setPlaylistMap keeps those positions current.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.onButtonDeleteClickListener(intPosition, strID);
            }
        });

        holder.imgPriorUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.onButtonPriorUpClickListener(intPosition, strID);
            }
        });

        holder.imgPriorDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.onButtonPriorDownClickListener(intPosition, strID);
            }
        });

        holder.imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.onButtonPreviewClickListener(intPosition, strID, strTitle, strSeed);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set, or was set to null, shows zero rows.
        if (null == mPlaylistMapList) return 0;
        return mPlaylistMapList.size();
    }

    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    public List<HashMap<String, String>> getPlaylistList() {
        return mPlaylistMapList;
    }

    /**
     * Replaces rather than merges, and null empties the view.
     */
    public void setPlaylistMap(List<HashMap<String, String>> playlistMap) {
        if (playlistMap == null) {
            mPlaylistMapList = null;
        } else {
            mPlaylistMapList = playlistMap;
            Timber.e("Playlist List Size: %s", playlistMap.size());
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps only ASCII letters and digits, in their order, and drops spaces, punctuation and every
     * other character; an empty input gives an empty string.
     */
    private String _filterString(String strFilter) {
        String strReturn = "";

        for (int i = 0; i < strFilter.length(); i++) {
            // Each step takes one char as a one-character string, so contains tests whether it is
            // in the allowed set.
            String strGet = strFilter.substring(i, i + 1);

            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".contains(strGet)) {
                strReturn += strGet;
            }
        }

        return strReturn;
    }

    class PlaylistAdapterViewHolder extends RecyclerView.ViewHolder {
        final TextView txtID;
        final TextView txtTitle;
        final TextView txtArtist;

        /**
         * Holds the delete, priority and preview icons; it is hidden at each bind and shown or
         * hidden by the more icon.
         */
        final LinearLayout functionToolbar;

        final ImageView imgMore;
        final ImageView imgDelete;
        final ImageView imgPriorUp;
        final ImageView imgPriorDown;
        final ImageView imgPreview;

        PlaylistAdapterViewHolder(View view) {
            super(view);

            txtID = view.findViewById(R.id.id);
            txtTitle = view.findViewById(R.id.title);
            txtArtist = view.findViewById(R.id.artist);

            functionToolbar = view.findViewById(R.id.function_toolbar);

            // The more icon has no handler callback and only toggles this row's toolbar.
            imgMore = view.findViewById(R.id.img_more);
            imgDelete = view.findViewById(R.id.img_delete);
            imgPriorUp = view.findViewById(R.id.img_prior_up);
            imgPriorDown = view.findViewById(R.id.img_prior_down);
            imgPreview = view.findViewById(R.id.img_preview);

            // Set once per holder, so the toggle stays bound when the holder is reused; binding
            // closes the toolbar.
            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.e("More is clicked");
                    if (functionToolbar.getVisibility() == View.GONE) {
                        functionToolbar.setVisibility(View.VISIBLE);
                    } else {
                        functionToolbar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public interface PlaylistAdapterHandler {
        void onButtonDeleteClickListener(int position, String idLagu);

        void onButtonPriorUpClickListener(int position, String idLagu);

        void onButtonPriorDownClickListener(int position, String idLagu);

        void onButtonPreviewClickListener(int position, String idLagu, String strTitle, String strSeed);
    }
}
