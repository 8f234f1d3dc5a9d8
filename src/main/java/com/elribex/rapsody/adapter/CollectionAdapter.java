/*
 * Shows song rows in a RecyclerView, each row a string map with "id", "title" and "artist". A tap
 * on a row's add icon goes to the CollectionAdapterHandler with that row's position, id and title.
 * The list comes in whole through setCollectionMap, which keeps the caller's list itself and
 * rebinds every row.
 */
package com.elribex.rapsody.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elribex.rapsody.R;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionAdapterViewHolder> {
    private Context mContext;
    private CollectionAdapterHandler mHandler;
    private List<HashMap<String, String>> mCollectionMapList;

    public CollectionAdapter(Context context, CollectionAdapterHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    @NonNull
    @Override
    public CollectionAdapter.CollectionAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_collection, parent, false);

        return new CollectionAdapter.CollectionAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionAdapter.CollectionAdapterViewHolder holder, final int intPosition) {
        // Each map must hold the "id", "title" and "artist" keys, because their values are read
        // and converted with toString without a check.
        final HashMap<String, String> map = mCollectionMapList.get(intPosition);

        final String strID = map.get("id").toString();
        final String strTitle = map.get("title").toString();

        holder.txtId.setText(strID);
        holder.txtTitle.setText(map.get("title").toString());
        holder.txtArtist.setText(map.get("artist").toString());

        // The position and strings are captured at bind time, so after the caller changes the list
        // it should call refreshAdapter to rebind the rows with current positions.
        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.onButtonAddClickListener(intPosition, strID, strTitle);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set, or was cleared with null, counts as empty.
        if (null == mCollectionMapList) return 0;
        return mCollectionMapList.size();
    }

    /**
     * For callers that edit the list returned by getCollectionList in place and need the rows
     * redrawn.
     */
    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    public List<HashMap<String, String>> getCollectionList() {
        return mCollectionMapList;
    }

    /**
     * Replaces rather than merges: the new list, or null, takes the old one's place.
     */
    public void setCollectionMap(List<HashMap<String, String>> collectionMap) {
        if (collectionMap == null) {
            mCollectionMapList = null;
        } else {
            mCollectionMapList = collectionMap;
            Timber.e("Collection List Size: %s", collectionMap.size());
        }

        notifyDataSetChanged();
    }

    class CollectionAdapterViewHolder extends RecyclerView.ViewHolder {
        final TextView txtId;
        final TextView txtTitle;
        final TextView txtArtist;
        final ImageView imgAdd;

        CollectionAdapterViewHolder(View view) {
            super(view);

            txtId = view.findViewById(R.id.id);
            txtTitle = view.findViewById(R.id.title);
            txtArtist = view.findViewById(R.id.artist);
            imgAdd = view.findViewById(R.id.img_add);
        }
    }

    public interface CollectionAdapterHandler {
        void onButtonAddClickListener(int position, String id, String title);
    }
}
