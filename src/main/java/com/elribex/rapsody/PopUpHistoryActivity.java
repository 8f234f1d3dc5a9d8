/*
 * Shows this computer's song history in a window sized to 90% of the screen and lets a row be
 * added to the collection. onCreate sizes the window, wires the close button and the adapter, then
 * starts _loadHistory. _loadHistory asks the server through Retrofit and either fills the list or
 * shows the empty-history text. Every close goes through finish, which plays a slide-out
 * animation.
 */
package com.elribex.rapsody;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elribex.rapsody.adapter.HistoryAdapter;
import com.elribex.rapsody.api.apiClient;
import com.elribex.rapsody.api.apiHistory;
import com.elribex.rapsody.api.apiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class PopUpHistoryActivity extends AppCompatActivity {

    ImageView closeImageView;
    RecyclerView historyRecyclerView;
    HistoryAdapter mHistoryAdapter;
    TextView noHistoryTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up_history);

        // Called right after setContentView and before the views are bound; it sets only the
        // window size.
        _adjustFormSize();

        closeImageView = findViewById(R.id.close_image_view);
        noHistoryTextView = findViewById(R.id.no_history_text_view);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        historyRecyclerView = findViewById(R.id.history_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        historyRecyclerView.setLayoutManager(layoutManager);
        historyRecyclerView.setHasFixedSize(true);

        // Adding a song sends the collection add-song action with the song id through
        // MyFunction.karaokeAction; the path argument is not used.
        mHistoryAdapter = new HistoryAdapter(this, new HistoryAdapter.HistoryAdapterHandler() {
            @Override
            public void onAddSongFromHistory(String id, String title, String path) {

                MyFunction.karaokeAction(PopUpHistoryActivity.this,
                        getResources().getString(R.string.action_collection_add_song), id);

                // Display toast
                MyFunction.myToast(PopUpHistoryActivity.this,
                        String.format("%s %s", title, getString(R.string.collection_added_message)), Toast.LENGTH_SHORT);
            }
        });
        historyRecyclerView.setAdapter(mHistoryAdapter);

        _loadHistory();
    }

    @Override
    public void finish(){
        super.finish();
        // Runs on every finish, including the close button, so the slide animation always replaces
        // the default one.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    void _adjustFormSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Both sides are 90% of the display, truncated: 1080 x 1920 pixels gives 972 x 1728.
        getWindow().setLayout((int)(width*0.9),(int)(height*0.9));
    }

    void _loadHistory() {

        // A fresh client for MainActivity.URL is built on each load.
        apiInterface apiInterface = apiClient.getClient(MainActivity.URL).create(apiInterface.class);
        String computerName = MyFunction.readSharedPreferences(PopUpHistoryActivity.this, getString(R.string.preference_client_computer_name), "");
        Call<apiHistory> call = apiInterface.getHistory(computerName);
        // enqueue runs the request off the main thread and, on Android, delivers the callbacks on
        // the main thread, so the views can be changed directly.
        call.enqueue(new Callback<apiHistory>() {
            @Override
            public void onResponse(Call<apiHistory> call, Response<apiHistory> response) {
                // Retrofit leaves the body null for a non-success status, which is reported here
                // as an error.
                apiHistory res = response.body();
                if (res == null) {
                    Timber.e("Null response when getHistory");
                    MyFunction.myToast(PopUpHistoryActivity.this,
                            getString(R.string.error_get_history), Toast.LENGTH_LONG);
                    return;
                }

                // Exactly one of the empty-history text and the list is visible. The adapter gets
                // data only when there is at least one entry.
                if (res.history.size() == 0) {
                    noHistoryTextView.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);
                } else {
                    noHistoryTextView.setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    mHistoryAdapter.setHistoryList(res.history);
                }
            }

            @Override
            public void onFailure(Call<apiHistory> call, Throwable t) {
                MyFunction.myToast(PopUpHistoryActivity.this,
                        String.format("Error get history : %s", t.getMessage()), Toast.LENGTH_LONG);
                Timber.e("Fail get history : %s", t.getMessage());
                call.cancel();
            }
        });
    }
}
