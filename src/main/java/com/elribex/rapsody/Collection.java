/*
 * Shows a searchable list of songs fetched from a server and lets the hosting activity add one by
 * id. Each time the view is created, the list is reloaded with the last search. refreshCollection
 * stores the search terms, builds a query address from MainActivity.URL and runs
 * SongCollection_LoadJSONTask, whose listener fills the shared map list and hands it to the
 * adapter. The activity must implement OnCollectionFragmentListener and is stored in onAttach
 * before any view exists, since adapter clicks, refreshes and load errors all call it. Search
 * terms are kept in static fields and in saved instance state.
 */
package com.elribex.rapsody;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elribex.rapsody.adapter.CollectionAdapter;
import com.elribex.rapsody.model.SongCollectionModel;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class Collection extends Fragment {
    private RecyclerView collectionRecyclerView;
    private CollectionAdapter collectionAdapter;

    /**
     * Static, so all instances share it; every successful load refills this same list object and
     * passes it to the adapter.
     */
    private static List<HashMap<String, String>> mCollectionMapList = new ArrayList<>();
    /**
     * These defaults are sent on the first load, when nothing has been saved or set by
     * refreshCollection yet.
     */
    private static String mSearchBy = "title_artist";
    private static String mSearchValue = "";
    private static String mSearchCountry = "0";

    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ARTIST = "artist";

    static final String STATE_SEARCH_BY = "searchBy";
    static final String STATE_SEARCH_VALUE = "searchValue";
    static final String STATE_SEARCH_COUNTRY = "searchCountry";

    SongCollection_LoadJSONTask loadCollectionTask = null;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

    /**
     * Static, so it points at the activity that attached most recently; it is set in onAttach.
     */
    static OnCollectionFragmentListener mCallback;

    public interface OnCollectionFragmentListener{
        void onCollectionSelected(String ID);
        void onCollectionRetrieveError();
        void onSearchValueChange(String searchString);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restore, the saved values replace the static ones; a key missing from the bundle
        // would give null here.
        if (savedInstanceState != null) {
            mSearchBy = savedInstanceState.getString(STATE_SEARCH_BY);
            mSearchValue = savedInstanceState.getString(STATE_SEARCH_VALUE);
            mSearchCountry = savedInstanceState.getString(STATE_SEARCH_COUNTRY);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.collection, container, false);

        //Initialize RecyclerView
        collectionRecyclerView = rootView.findViewById(R.id.collection_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        collectionRecyclerView.setLayoutManager(linearLayoutManager);
        collectionRecyclerView.setHasFixedSize(true);

        collectionAdapter = new CollectionAdapter(getContext(), new CollectionAdapter.CollectionAdapterHandler() {
            @Override
            public void onButtonAddClickListener(int position, String id, String title) {
                mCallback.onCollectionSelected(id);
                MyFunction.myToast(getActivity(), String.format("%s %s", title, getString(R.string.collection_added_message)), Toast.LENGTH_SHORT);
            }
        });
        collectionRecyclerView.setAdapter(collectionAdapter);

        // Repeats the current search each time the view is created, for example on returning from
        // the back stack.
        refreshCollection(mSearchBy, mSearchValue, mSearchCountry);

        //padding if appbar is shown
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully shown and negative as it scrolls
                // away: with a 100 px dimension and the bar moved up 40 px, the bottom padding
                // becomes 60 px.
                int padding = (int)getResources().getDimension(R.dimen.listview_bottom_padding);
                collectionRecyclerView.setPadding(0,0,0, padding + verticalOffset);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view adds its own listener to the activity's app bar, so it goes with the view.
        ((AppBarLayout) getActivity().findViewById(R.id.appbar)).removeOnOffsetChangedListener(offsetChangedListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //context is activity which implements the listener interface
        try {
            // A context that does not implement the interface fails here, when the fragment
            // attaches, with a message naming the context.
            mCallback = (OnCollectionFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCollectionFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the task from the most recent refresh is referenced, since each call to
        // refreshCollection overwrites the field.
        if (loadCollectionTask != null) {
            loadCollectionTask.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_SEARCH_BY, mSearchBy);
        outState.putString(STATE_SEARCH_VALUE, mSearchValue);
        outState.putString(STATE_SEARCH_COUNTRY, mSearchCountry);

        super.onSaveInstanceState(outState);
    }

    /**
     * The activity is told the new search value before the request is built, whether or not the
     * load later succeeds.
     */
    public void refreshCollection(String searchBy, String searchValue, String searchCountry) {
        mSearchBy = searchBy;
        mSearchValue = searchValue;
        mSearchCountry = searchCountry;
        mCallback.onSearchValueChange(searchValue);

        // Example: searchBy "title_artist", value "a&b c" and country "0" give
        // "?search_by=title_artist&search_value=a%26b+c&search_country=0" once the spaces are
        // replaced below.
        String loadCollectionPHPFileName = "/" + getString(R.string.file_get_collection)
                + "?search_by=" + searchBy
                + "&search_value=" + Uri.encode(searchValue, " ")
                + "&search_country=" + searchCountry;

        // searchValue is URL-encoded above except for its spaces, which are encoded here, as '+'.
        loadCollectionPHPFileName = loadCollectionPHPFileName.replace(" ", "+");

        String collectionAddress =  MainActivity.URL + loadCollectionPHPFileName;
        loadCollectionTask = new SongCollection_LoadJSONTask(new SongCollection_LoadJSONTask.Listener() {
            @Override
            public void onSongCollectionLoaded(List<SongCollectionModel> collectionModelList) {

                // Clearing first means each result replaces the previous one, so an empty result
                // leaves the list empty.
                mCollectionMapList.clear();

                for (SongCollectionModel collectionModel : collectionModelList) {
                    HashMap<String, String> collectionMap = new HashMap<>();
                    collectionMap.put(KEY_ID, collectionModel.getID());
                    collectionMap.put(KEY_TITLE, collectionModel.getTitle());
                    collectionMap.put(KEY_ARTIST, collectionModel.getArtist());
                    mCollectionMapList.add(collectionMap);
                }

                // The adapter receives the same static list object that is cleared and refilled on
                // every later load.
                collectionAdapter.setCollectionMap(mCollectionMapList);

            }

            @Override
            public void onSongCollectionError() {
                Timber.e("on error");
                // Tells the activity first, then shows the retrieve error to the user as a short
                // toast.
                mCallback.onCollectionRetrieveError();
                MyFunction.myToast(getActivity(), getResources().getString(R.string.error_collection_retrieve), Toast.LENGTH_SHORT);
            }
        });

        loadCollectionTask.execute(collectionAddress);
    }
}
