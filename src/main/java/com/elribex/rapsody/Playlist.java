/*
 * Shows the song queue in a list and lets each row be deleted, moved up or down, or previewed.
 * Queue changes go up to the host activity through OnPlaylistFragmentListener, and refreshPlaylist
 * fetches the queue from the server and hands it to the adapter. A preview runs three background
 * steps in a row: Preview_LoadJSONTask fetches the song's encoded path, _dRes decodes it with the
 * row's seed, and CheckURLExistTask probes addresses with HEAD requests until one answers, then
 * opens it in an external player. The title, the seed and the probe counter are static fields
 * written at click time and read by the later steps.
 */
package com.elribex.rapsody;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elribex.rapsody.adapter.PlaylistAdapter;
import com.elribex.rapsody.model.PreviewModel;
import com.elribex.rapsody.model.SongPlaylistModel;
import com.google.android.material.appbar.AppBarLayout;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import timber.log.Timber;

public class Playlist extends Fragment implements PlaylistAdapter.PlaylistAdapterHandler {

    RecyclerView playlistRecyclerView;
    private PlaylistAdapter playlistAdapter;

    /**
     * Static, so one list is shared by every instance of this fragment; each successful load
     * clears and refills it before handing it to the adapter.
     */
    private static List<HashMap<String, String>> mPlaylistMapList = new ArrayList<>();
    /**
     * Keys of the per-song maps built in refreshPlaylist, one map per song.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_ARTIST = "artist";
    private static final String KEY_TITLE = "title";
    private static final String KEY_NOMOR_ANTRIAN = "nomor_antrian";

    SongPlaylist_LoadJSONTask loadPlaylistTask = null;
    Preview_LoadJSONTask previewTask = null;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    /**
     * Written in onButtonPreviewClickListener and read only after the background steps finish, so
     * a second preview click before then replaces the values the first one will use.
     */
    private static String mTitle;
    private static String mSeed;

    /**
     * Character code placed after the server authority in the home-form address; set to 99 when a
     * path is decoded and raised by one after each failed probe.
     */
    private static int intDrive;

    /**
     * Both come from shared preferences in onCreateView. Together they choose the address form in
     * CheckURLExistTask and whether a failed probe retries.
     */
    private String ipServerLagu = "";
    private String isBusiness = "0";


    // Decodes an encoded path by XOR-ing its UTF-16 bytes with the repeated seed
    private String _dRes(final String encoded, final String seed) {
        // unescapeJava turns backslash escapes in the stored text into the characters they name,
        // so the XOR works on real characters.
        String decoded = StringEscapeUtils.unescapeJava(encoded), key = "", result = null;
        // repeatCount is the integer quotient plus one, so the repeated seed is at least as long
        // as the text: a length of 10 with a 4-character seed gives 10/4 = 2, plus 1 = 3 copies,
        // 12 characters, cut to 10 below.
        int index = 2, repeatCount = (int) (Math.floor(decoded.length() / seed.length()) + 1),
                shiftDown = 1;

        for (int count = 1; count <= repeatCount; count++) {
            key += seed;
        }

        key = key.substring(0, decoded.length());

        // Java's UTF-16 encoder writes a two-byte byte-order mark and then big-endian pairs, so
        // both arrays have the same length and byte 2 is the high byte of the first character.
        byte[] keyBytes = key.getBytes(Charset.forName("UTF-16"));
        byte[] dataBytes = decoded.getBytes(Charset.forName("UTF-16"));

        // The high byte of the first character decides, for the whole string, which of the two
        // offsets goes to high bytes and which goes to low bytes.
        if (38 == dataBytes[2]) {
            shiftDown = 0;
        }

        // Starts at 2 so the byte-order mark is left untouched and the decoder below still reads
        // the bytes as big-endian.
        for (index = 2; index < dataBytes.length; index++) {
            // Even indexes are high bytes and odd indexes are low bytes. With shiftDown at 1, high
            // bytes are XOR-ed with the key byte minus 38 and low bytes with the key byte plus 38;
            // a zero shiftDown swaps them. For a key high byte of 0 and shiftDown 1, the mask is
            // -38, which as a byte is 0xDA.
            if (index % 2 == 0) {
                if (shiftDown != 0) {
                    dataBytes[index] = (byte) (dataBytes[index] ^ (keyBytes[index] - 38));
                } else {
                    dataBytes[index] = (byte) (dataBytes[index] ^ (keyBytes[index] + 38));
                }
            } else {
                if (shiftDown != 0) {
                    dataBytes[index] = (byte) (dataBytes[index] ^ (keyBytes[index] + 38));
                } else {
                    dataBytes[index] = (byte) (dataBytes[index] ^ (keyBytes[index] - 38));
                }
            }
        }

        try {
            // The charset-name constructor declares a checked exception; if it is ever thrown,
            // result stays null and null is returned.
            result = new String(dataBytes, "UTF-16");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Implemented by the host activity, which onAttach checks. Each method receives the row's
     * one-based queue position as text.
     */
    public interface OnPlaylistFragmentListener {
        void onItemDelete(String nomorAntrian);

        void onItemPriorityUp(String nomorAntrian);

        void onItemPriorityDown(String nomorAntrian);
    }

    private OnPlaylistFragmentListener mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter exists only once onCreateView has built the view, so until then it is null.
        playlistAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Read each time the view is created, so a changed preference takes effect from the next
        // view onward.
        ipServerLagu = MyFunction.readSharedPreferences(getContext(), getString(R.string.preference_song_server_ip), "");
        isBusiness = MyFunction.readSharedPreferences(getContext(), getString(R.string.preference_is_business), "0");

        Timber.e("On create view : isBusiness = "+isBusiness);

        View playlistFragment = inflater.inflate(R.layout.playlist, container,
                false);

        playlistRecyclerView = playlistFragment.findViewById(R.id.playlist_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        playlistRecyclerView.setLayoutManager(layoutManager);
        playlistRecyclerView.setHasFixedSize(true);

        // The fragment itself handles the row buttons.
        playlistAdapter = new PlaylistAdapter(getContext(), this);
        playlistRecyclerView.setAdapter(playlistAdapter);

        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully open and negative as it collapses,
                // so the bottom padding shrinks by the same amount: a 200 px dimension with an
                // offset of -56 gives 144 px.
                int padding = (int) getResources().getDimension(R.dimen.listview_bottom_padding) + verticalOffset;
                playlistRecyclerView.setPadding(0, 0, 0, padding);
            }
        });

        return playlistFragment;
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

        try {
            // The host must implement the interface, so attaching fails at once rather than at the
            // first button press.
            mCallback = (OnPlaylistFragmentListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnPlaylistFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The playlist and preview loads are cancelled so their callbacks do not reach a detached
        // fragment.
        if (loadPlaylistTask != null) {
            loadPlaylistTask.cancel(true);
        }
        if (previewTask != null) {
            previewTask.cancel(true);
        }
        mCallback = null;
    }

    @Override
    public void onButtonDeleteClickListener(int position, String id) {
        // The queue number is the zero-based adapter position plus one, so the first row sends
        // "1"; the id argument is not passed on.
        mCallback.onItemDelete(Integer.toString(position + 1));
        return;
    }

    @Override
    public void onButtonPriorUpClickListener(int position, String id) {
        mCallback.onItemPriorityUp(Integer.toString(position + 1));
        return;
    }

    @Override
    public void onButtonPriorDownClickListener(int position, String id) {
        mCallback.onItemPriorityDown(Integer.toString(position + 1));
        return;
    }

    @Override
    public void onButtonPreviewClickListener(int position, String id, String title, String seed) {

        // Stored for the later steps: the seed decodes the returned path and the title is sent to
        // the player as an extra.
        mTitle = title;
        mSeed = seed;
        _previewSong(id);

        return;
    }

    //PREVIEW
    void _previewSong(String id) {
        // The request is MainActivity.URL, then "/", the get-song file name and "?id=" followed by
        // the row id.
        String urlPath = "/"+getString(R.string.file_get_song)+"?id="+id;
        String url = MainActivity.URL + urlPath;
        Log.e("preview", url);

        this.previewTask = new Preview_LoadJSONTask(
                new Preview_LoadJSONTask.Listener() {
                    public void onPreviewLoaded(List<PreviewModel> results) {
                        // Only the first preview in the response is used.
                        PreviewModel song = results.get(0);

                        // Backslashes in the decoded path become forward slashes so the path can
                        // be appended to a URL.
                        String strPath = _dRes(song.getPath(), mSeed).replace("\\","/");
                        // Each new preview restarts the probe counter at 99.
                        intDrive = 99;

                        // The existence check makes a network request, so it runs in a second
                        // background task.
                        new CheckURLExistTask().execute(strPath);
                    }

                    public void onError() {

                        Timber.e("Error preview");
                        MyFunction.myToast(getContext(), "Error preview", Toast.LENGTH_SHORT);
                    }
                });

        previewTask.execute(url);
    }


    /**
     * Probes one address per run. On failure it starts a fresh run for the next character code, so
     * the runs form a chain rather than a loop.
     */
    private class CheckURLExistTask extends AsyncTask<String, Void, Boolean> {
        /**
         * strURL holds the final encoded address for onPostExecute. strURLParam keeps the decoded
         * path so a retry can rebuild the address from it.
         */
        private String strURL, strURLParam;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... urlSong) {
            strURLParam = urlSong[0];

            Timber.e("Ipserver Lagu : "+ ipServerLagu + "  === Is Business : "+isBusiness);
            // The home form is used unless a song server address is set and the business flag is
            // exactly "1". The business form puts the stored address in front of the path.
            if(ipServerLagu.equals("") || !isBusiness.equals("1")) {
                Timber.e("Preview Rumahan");
                try {
                    URL urlServer = new URL(MainActivity.URL);
                    // Keeps only the scheme, host and port of MainActivity.URL and drops its path,
                    // then appends "/", the character whose code is intDrive, and the decoded
                    // path.
                    strURL = urlServer.getProtocol() + "://" + urlServer.getAuthority() + "/"+ (char) intDrive + strURLParam;
                } catch (MalformedURLException e) {
                    MyFunction.myToast(getContext(), "Invalid URL: " + MainActivity.URL, Toast.LENGTH_SHORT);
                }
            }else{
                Timber.e("Preview Bisnis");
                strURL = ipServerLagu + strURLParam;
            }

            // Every character but letters, digits, ':', '/' and "_-!.~'()*" is percent-encoded, so
            // a space goes out as %20.
            strURL = Uri.encode(strURL, ":/");
            Timber.e("CheckUrl Exist : %s",strURL);
            try {
                // This is a static switch for every HttpURLConnection opened afterwards in the
                // process. With it off, a redirect answer is not followed and counts as a failed
                // probe.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con = (HttpURLConnection) new URL(strURL).openConnection();
                // HEAD asks only for the status, so the file itself is not downloaded.
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                // Only status 200 counts as present. Any other status, or any exception such as a
                // failed connection, gives false.
                return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A check that ends after the fragment has left its activity opens and shows nothing.
            if (!isAdded()) {
                return;
            }
            if(result){
                Uri uri = Uri.parse(strURL);
                try {
                    // The intent is aimed at the player package named in resources;
                    // setDataAndTypeAndNormalize lowercases the URI scheme and the MIME type.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(getString(R.string.vlc_package_name));
                    intent.setDataAndTypeAndNormalize(uri, "video/*");
                    intent.putExtra("title", mTitle);
                    // If no matching activity can be started, the catch shows the missing-player
                    // message instead.
                    startActivityForResult(intent, 81);
                } catch (Exception e) {
                    MyFunction.myToast(getActivity(),
                            getString(R.string.error_no_vlc), Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
            }else{
                // Retries only in the home form with the flag "0". After 99, the codes 100, 101
                // and 102 are tried, so at most four probes run, and a failure at 102 falls
                // through to the error toast. The business form is probed once.
                if(intDrive < 102 && isBusiness.equals("0")) {
                    intDrive++;
                    new CheckURLExistTask().execute(strURLParam);
                }else {
                    Timber.e("On PostExecute URL : %s", strURL);
                    // The toast shows the last address tried.
                    MyFunction.myToast(MainActivity.activity, getString(R.string.error_file_unavailable)+" "+strURL,
                            Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * When the fragment is not added, it only logs, because getString below needs an attached
     * fragment. Each call replaces loadPlaylistTask, so onDetach cancels only the latest load.
     */
    public void refreshPlaylist(final Context context) {

        if (this.isAdded()) {
            String urlPath = "/" + context.getString(R.string.file_get_playlist);
            // The computer name from preferences is percent-encoded into the query, so spaces and
            // symbols in it survive.
            String url = MainActivity.URL + urlPath + "?computer_name=" +
                    Uri.encode(MyFunction.readSharedPreferences(context, getString(R.string.preference_client_computer_name), ""));
            Timber.e("Url_Search : %s", url);

            loadPlaylistTask = new SongPlaylist_LoadJSONTask(
                    new SongPlaylist_LoadJSONTask.Listener() {
                        public void onLoaded(final List<SongPlaylistModel> results) {

                            Timber.e("On Loaded : %s", results.size());
                            // Cleared first so a reload replaces the rows instead of adding to
                            // them; an empty result leaves an empty list.
                            mPlaylistMapList.clear();
                            for (SongPlaylistModel song : results) {
                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put(KEY_ID, song.getID());
                                map.put(KEY_TITLE, song.getTitle());
                                map.put(KEY_ARTIST, song.getArtist());
                                map.put(KEY_NOMOR_ANTRIAN, song.getNomorAntrian());

                                mPlaylistMapList.add(map);
                            }

                            // The same static list object is handed to the adapter on every load.
                            playlistAdapter.setPlaylistMap(mPlaylistMapList);
                        }

                        public void onError() {

                            Timber.e("Error load playlist");
                            MyFunction.myToast(getActivity(), "Error load playlist", Toast.LENGTH_SHORT);
                        }
                    });

            loadPlaylistTask.execute(url);
        }else{
            Timber.e("Playlist fragment not attached");
        }
    }
}
