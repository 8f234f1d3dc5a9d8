/*
 * Runs the main screen of a karaoke remote: a two-page ViewPager for song search (Collection) and
 * the queue (Playlist), a country flag bar, a search view and a bottom command bar. Search
 * criteria live in static fields (mSearchBy, mSearchCountry, mSearchValue), and every change
 * reruns Collection.refreshCollection through onQueryTextChange. Button taps and fragment
 * callbacks send commands through MyFunction.karaokeAction to the server at URL. A Handler loop
 * polls server status: _startHandlerStatusKaraoke posts _cekStatusKaraoke, which starts
 * KaraokeStatus_LoadJSONTask, and onKaraokeStatusLoaded updates the static state, repaints the bar
 * and posts the next poll. onKaraokeStatusError stops the loop; a saved setting or an added song
 * starts it again.
 */
package com.elribex.rapsody;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elribex.rapsody.adapter.BottomMoreMenuCustomAdapter;
import com.elribex.rapsody.model.KaraokeStatusModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.List;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity
                          implements SearchView.OnQueryTextListener,
                          Collection.OnCollectionFragmentListener,
                          Playlist.OnPlaylistFragmentListener,
        KaraokeStatus_LoadJSONTask.Listener,
        BottomMoreMenuCustomAdapter.bottomMoreMenuCustomAdapterListener
{
    //Fragments
    static Collection collectionFragment=new Collection();
    static Playlist playlistFragment=new Playlist();
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;

    private BottomNavigationView bottomNavigationView;
    private ListPopupWindow bottomListPopupWindow;

    private SearchView searchView;
    private Menu optionsMenu;
    private KaraokeStatus_LoadJSONTask loadKaraokeStatusTask=null;
    /**
     * Created with no Looper argument while the activity is built on the main thread, so each poll
     * callback runs on the UI thread and after onCreate has returned.
     */
    private Handler handlerStatusKaraoke=new Handler(); //handler untuk pengecekan status karaoke secara periodik oleh server
    private static final int INTERVAL_CHECK_KARAOKE_STATE=500; //ms
    /**
     * The search criteria are static, so they survive a recreation of the activity;
     * onCreateOptionsMenu puts the saved query back into the new search view.
     */
    private static String mSearchBy="title_artist";
    /**
     * Holds the selected flag index as a decimal string, "0" to "9", matching the view ids set in
     * _createFlagBar.
     */
    private static String mSearchCountry="0";
    private static String mSearchValue="";
    public static AppCompatActivity activity; //Dibutuhkan untuk fungsi refresh setelah search change terutama dari fragment "Collection"
    private static Boolean blnBaruMasuk;    //Jika true, maka pencarian hanya dilakukan sekali
    private static final String SEARCH_TITLE_ARTIST = "title_artist";
    private static final String SEARCH_ARTIST = "artist";
    private static final String SEARCH_TITLE = "title";

    private static final String INPUT_BOX_TASK_GET_IP="IP_SERVER";
    private static final int REQUEST_GET_SETTINGS=1;
    public final static String IP_ADDRESS = "com.elribex.rapsody.IP_ADDRESS";
    /**
     * Base address of the karaoke server that prefixes every request URL; it is read from
     * preferences in onCreate and again after the settings screen returns.
     */
    public static String URL="";
    /**
     * The following states mirror the last status reply; the value -1 cannot equal a parsed reply,
     * so the first reply always counts as a change and repaints the bar.
     */
    public static int intPlaylistStateID=0;
    public static int intPlayState=-1;
    public static int intKaraokeState=-1;
    /**
     * Defaults until the first status reply or a user change overwrites them.
     */
    public static int intPitchLevel=4;
    public static int intVolumeLevel=60;
    public static int intAudioStreamState=-1;
    /**
     * Set true when a poll is posted and false after a status error; callers check it so they only
     * restart a loop that has stopped.
     */
    private static Boolean blnIsHandlerStatusKaraokeActive;

    static BottomMoreMenuCustomAdapter bottomMoreMenuCustomAdapter;

    //Set nilai settingan IP jika inputbox diisi dan mengirimkannya kembali ke screen utama

    ActivityResultLauncher<Intent> getSettingResultLauncher=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only an OK result is applied: the new address is stored, then URL is read
                    // back from preferences with the default address as fallback, and a polling
                    // loop stopped by an earlier error is restarted.
                    if(result.getResultCode()== Activity.RESULT_OK){
                        Intent settingIntent=result.getData();
                        String IP_NEW = settingIntent.getStringExtra(IP_ADDRESS);

                        MyFunction.writeSharedPreference(getApplicationContext(),
                                getResources().getString(R.string.saved_ip_address),
                                IP_NEW);
                        URL = MyFunction.readSharedPreferences(getApplicationContext(),
                                getString(R.string.saved_ip_address),
                                getResources().getString(R.string.saved_ip_address_default));
                        if(!blnIsHandlerStatusKaraokeActive){
                            _startHandlerStatusKaraoke();
                        }
                    }
                }
            });

    /**
     * The index is the tapped flag's view id; the search is rerun with the current text so the
     * collection is filtered by the new country at once.
     */
    void _countrySelected(int index)
    {
        mSearchCountry=Integer.toString(index);
        onQueryTextChange(mSearchValue);
    }

    /**
     * Repaints one bottom bar item from a polled state. For the play item, state 1 shows the play
     * icon and title and any other value the pause ones; for the karaoke item, state 0 shows the
     * mic icon with the "on" title and any other value the mic-off icon with the "off" title.
     * Other item ids change nothing.
     */
    void _changeBottomBarIconAndText(int lintBottomBarItem, int lintState)
    {
        Drawable drawable;
        MenuItem lmenuBottomNav;
        switch(lintBottomBarItem)
        {
            case R.id.action_play:
                lmenuBottomNav = bottomNavigationView.getMenu().findItem(R.id.action_play);

                if (lintState==1)
                {
                    //dalam kondisi ga terpause
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_play_white_24dp);
                    lmenuBottomNav.setTitle(R.string.menu_bottom_play);
                }
                else
                {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_pause_white_24dp);
                    lmenuBottomNav.setTitle(R.string.menu_bottom_pause);
                }
                lmenuBottomNav.setIcon(drawable);
                break;

            case R.id.action_karaoke:
                lmenuBottomNav = bottomNavigationView.getMenu().findItem(R.id.action_karaoke);

                if (lintState == 0) {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_mic_black_24dp);
                    lmenuBottomNav.setTitle(R.string.menu_bottom_karaoke_on);
                }
                else {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_mic_off_black_24dp);
                    lmenuBottomNav.setTitle(R.string.menu_bottom_karaoke_off);
                }
                lmenuBottomNav.setIcon(drawable);
                break;
        }

    }
    /**
     * Builds up to ten flag images, flag_00 to flag_09, in the country bar. With
     * inJustDecodeBounds set, decodeResource only fills in the size of flag_00 without decoding
     * pixels; each flag is then sized 1.5 times that, e.g. 40 by 30 becomes 60 by 45.
     */
    void _createFlagBar()
    {
        LinearLayout lLayoutCountry=findViewById(R.id.layout_country);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.flag_00, options);
        int intImageHeight=(int) (options.outHeight*1.5);
        int intImageWidth=(int) (options.outWidth*1.5);

        for(int i = 0; i<=9;i++)
        {
            ImageView img = new ImageView(this);
            // The view id carries the flag index, which the click handler passes to
            // _countrySelected.
            img.setId(i);
            img.setPadding(2,2,2,2);
            @SuppressLint("DiscouragedApi") int resId = getResources().getIdentifier("flag_" +
                    String.format("%02d",i), "drawable", getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so a missing flag is skipped
            // and the bar can hold fewer than ten images.
            if (resId>0)
            {
                img.setImageResource(resId);
                img.setLayoutParams(new LinearLayout.LayoutParams(intImageWidth,intImageHeight));
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                lLayoutCountry.addView(img);
                // Because mSearchCountry is static, the highlight is restored on the previously
                // chosen flag after the activity is recreated.
                if (Integer.toString(i).equals(mSearchCountry))
                {
                    img.setBackgroundColor(this.getColor(R.color.colorSelectedFlagBackground));
                }
                img.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Every flag is reset to the primary colour before the tapped one is
                        // highlighted, so exactly one flag shows as selected.
                        int intItemCount =lLayoutCountry.getChildCount();
                        View imgNext;
                        for(int j = 0; j<intItemCount; j++)
                        {
                            imgNext=lLayoutCountry.getChildAt(j);
                            imgNext.setBackgroundColor(getColor(R.color.colorPrimary));
                        }
                        v.setBackgroundColor(getColor(R.color.colorSelectedFlagBackground));
                        _countrySelected(v.getId());
                    }
                });
            }

        }
    }

    /**
     * Prepares the "more" popup list, which is anchored above the bottom bar at full width and
     * modal; it must run after _createBottomBar because the anchor is bottomNavigationView. The
     * adapter reports its choices back to this activity, and the popup opens from the action_more
     * item.
     */
    void _createBottomBarMoreList()
    {
        bottomListPopupWindow = new ListPopupWindow(this);
        bottomMoreMenuCustomAdapter=new BottomMoreMenuCustomAdapter(getApplicationContext());
        bottomMoreMenuCustomAdapter.setBottomMoreMenuCustomAdapterListener(this);
        bottomListPopupWindow.setAdapter(bottomMoreMenuCustomAdapter);
        bottomListPopupWindow.setAnchorView(bottomNavigationView);
        bottomListPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomListPopupWindow.setModal(true);

    }
    /**
     * Each bottom bar item sends a command string from resources to the server. Returning false
     * keeps the tapped item from being shown as selected; icons change only when a status reply
     * arrives and _changeBottomBarIconAndText runs.
     */
    void _createBottomBar()
    {
        bottomNavigationView= findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {

                switch (item.getItemId()) {
                    case R.id.action_play:
                        // The choice follows the last polled state: 1 sends pause, anything else,
                        // including -1 before the first reply, sends play.
                        if (MainActivity.intPlayState == 1) {
                            //berarti lagu dalam kondisi tidak terpause, maka jika di tap ==> pause
                            MyFunction.karaokeAction(MainActivity.this, getResources().getString(R.string.action_pause),"");
                        }
                        else
                        {
                            //lagu dalam kondisi terpause jadi user mau play
                            MyFunction.karaokeAction(MainActivity.this, getResources().getString(R.string.action_play),"");
                        }
                        break;

                    case R.id.action_next:
                        MyFunction.karaokeAction(MainActivity.this, getResources().getString(R.string.action_next),"");
                        break;

                    case R.id.action_karaoke:
                        MyFunction.karaokeAction(MainActivity.this, getResources().getString(R.string.action_vocal),"");
                        break;

                    case R.id.action_replay:
                        MyFunction.karaokeAction(MainActivity.this,getResources().getString(R.string.action_replay),"");
                        break;

                    case R.id.action_more:
                        bottomListPopupWindow.show();
                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored statically first so other code can reach this activity through
        // MainActivity.activity.
        activity=this;
        // A new bottom bar shows the menu's icons, so the first reply must repaint it.
        intPlayState=-1;
        intKaraokeState=-1;
        // URL must be loaded before _startHandlerStatusKaraoke, because each poll builds its
        // request from it.
        URL = MyFunction.readSharedPreferences(this,
                getString(R.string.saved_ip_address),
                getResources().getString(R.string.saved_ip_address_default));
        // Window features have to be requested before setContentView, so this comes ahead of the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The bottom bar is built before the popup list that anchors to it.
        _createFlagBar();
        _createBottomBar();
        _createBottomBarMoreList();
        // The first poll fires 500 ms later on the main thread, so the ViewPager set up below
        // already exists when onKaraokeStatusLoaded uses it.
        _startHandlerStatusKaraoke();
        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // Sets the toolbar title for the chosen page; moving to the playlist page also asks
            // the adapter for the Playlist fragment and reloads it so the queue is current.
            public void onPageSelected(int position)
            {
                //Update the Search bar header
                ActionBar lActionBar=getSupportActionBar();
                if (position==0)
                {
                    lActionBar.setTitle(R.string.collection_title);
                }
                else if(position==1)
                {
                    lActionBar.setTitle(R.string.playlist_title);
                    Playlist lFragment=(Playlist) mSectionsPagerAdapter.instantiateItem(mViewPager, 1);
                    if (lFragment != null) {
                        Timber.e("call refresh playlist");
                        lFragment.refreshPlaylist(MainActivity.this);
                    }
                }


            }
        });
        // onPageSelected does not run for the page shown at start, so the first title is set here.
        getSupportActionBar().setTitle(R.string.collection_title);
    }

    /**
     * Nothing extra goes into the bundle; search criteria and server state are kept in static
     * fields instead.
     */
    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The status loop is stopped so that its callback does not reach a destroyed activity.
        handlerStatusKaraoke.removeCallbacks(_cekStatusKaraoke);
        // A status request still in flight is cancelled with interruption, since
        // onKaraokeStatusLoaded reposts the loop whenever it runs.
        if (loadKaraokeStatusTask != null) {
            loadKaraokeStatusTask.cancel(true);
        }
    }


    /**
     * Back-press counter: 0 means the next press only warns, 1 means the next press closes the
     * activity.
     */
    int intExit=0;
    @Override
    public void onBackPressed() {

        // The first press shows the exit toast and starts a 5000 ms timer that sets intExit back
        // to 0; a second press inside that window calls finish, and a press after it starts over.
        if (intExit==0)
        {
            intExit=1;
            MyFunction.myToast(this,getString(R.string.term_exit_app),Toast.LENGTH_LONG);
            final Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Do something after 5s = 5000ms
                    intExit=0;
                    Timber.e("Exit status restored");
                    handler.removeCallbacks(this);
                }
            }, 5000);
        }
        else
        {
            finish();
        }
    }

    /**
     * Records the text on every call. While blnBaruMasuk is true only the text is kept; otherwise
     * the Collection page reloads with the current mode, text and country. _countrySelected and
     * onOptionsItemSelected also call this to rerun a search. Example: on the playlist page,
     * typing "a" moves to page 0 and calls refreshCollection("title_artist", "a", "0") with the
     * defaults. Returning false leaves the default handling to SearchView.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        //Cegah onQuerytixtchange dipicu ketika proses intial set this variable
        mSearchValue=newText;
        if (!(blnBaruMasuk))
        {
            //Cari di fragment Colelction maka pindah ke page pertama
            if (mViewPager.getCurrentItem()==1 && !newText.equals(""))
            {
                Timber.e("Change to first page : newText = %s",newText);
                mViewPager.setCurrentItem(0);
            }

            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", and
            // the default item id is the position, so this finds page 0; it is null while that
            // fragment is not yet added, and a toast is shown instead.
            Collection lCollection=(Collection)
                    activity.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                            + mViewPager.getId() + ":" + mSectionsPagerAdapter.getItemId(0));
            if (lCollection==null)
            {
                MyFunction.myToast(this,getString(R.string.error_null_refresh_collection),
                        Toast.LENGTH_SHORT);
            }
            else
            {
                lCollection.refreshCollection(mSearchBy,mSearchValue,mSearchCountry);
            }
        }
        return false;
    }


     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
         optionsMenu=menu;
        getMenuInflater().inflate(R.menu.main_menu, menu);

        //Avoid while creating an instance of this menu, onquerytext change is rised
        String lstrSearchValue="";
        MenuItem myActionMenuItem = menu.findItem( R.id.menu_search);
        searchView= (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        _updateSearchHintAndChecked(mSearchBy);


        //Get the currect value currently entered (before sall activity destroyed
        blnBaruMasuk=true;
        if (mSearchValue.trim().length() > 0)
        {
            // Held first: expanding the search view clears its query, which empties mSearchValue.
            lstrSearchValue = mSearchValue;
            myActionMenuItem.expandActionView();
            searchView.setQuery(lstrSearchValue, true);
        }
        // Cleared again so later typing reloads the collection normally.
        blnBaruMasuk=false;

        return true; //agar bisa sampe ke event onitem selected

    }

    /**
     * Checks the menu item for the current search mode and puts the matching hint and the
     * searchable info of this activity on the search view. mSearchBy only ever holds one of the
     * three constants, so one case always matches; optionsMenu and searchView must already be set
     * by onCreateOptionsMenu.
     */
    void _updateSearchHintAndChecked(String lstrSearchItem)
    {
        MenuItem selectedMenu=null;
        String lstrSearchHint = SEARCH_TITLE_ARTIST;
        switch(lstrSearchItem)
        {
            case SEARCH_TITLE_ARTIST:
                selectedMenu=optionsMenu.findItem(R.id.menu_search_all);
                lstrSearchHint = getResources().getString(R.string.menu_search_all);
                break;

            case SEARCH_TITLE:
                selectedMenu=optionsMenu.findItem(R.id.menu_search_title);
                lstrSearchHint = getResources().getString(R.string.menu_search_title);
                break;

            case SEARCH_ARTIST:
                selectedMenu=optionsMenu.findItem(R.id.menu_search_singer);
                lstrSearchHint = getResources().getString(R.string.menu_search_singer);
                break;
        }
        selectedMenu.setChecked(true);
        SearchableInfo info= ((SearchManager) getSystemService(SEARCH_SERVICE)).getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        searchView.setQueryHint(lstrSearchHint);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The three search-mode items only change mSearchBy. Every item except settings then updates
     * the hint and checked item and reruns the search with the current text, so choosing shutdown
     * or history also refreshes the collection. Returning true marks the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {


        switch (item.getItemId()) {
            case R.id.menu_search_title:
                mSearchBy=SEARCH_TITLE;
                break;

            case R.id.menu_search_singer:
                mSearchBy=SEARCH_ARTIST;
                break;

            case R.id.menu_search_all:
                mSearchBy=SEARCH_TITLE_ARTIST;
                break;

            case R.id.menu_setting:
                _openSettingActivity();
                break;

            case R.id.menu_shutdown:
                _shutdownPC();
                break;

            case R.id.menu_history:
                _openHistoryActivity();
                break;
        }

        if (item.getItemId()!=R.id.menu_setting)
        {
            _updateSearchHintAndChecked(mSearchBy);
            onQueryTextChange(mSearchValue);
        }
        return true;
    }

    void _openSettingActivity()
    {
        // InputSetting.IsActive keeps repeated calls, such as several collection errors, from
        // stacking settings screens; the result comes back through getSettingResultLauncher.
        if (!InputSetting.IsActive)
        {
            Intent intentSetting = new Intent(this, InputSetting.class);
            getSettingResultLauncher.launch(intentSetting);
            overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);        }
    }
    void _openHistoryActivity()
    {
        Intent intentHistory=new Intent(this,PopUpHistoryActivity.class);
        startActivity(intentHistory);
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
    }
    /**
     * Asks for confirmation first; only the positive button sends the shutdown command, and the
     * negative button just dismisses the dialog.
     */
    void _shutdownPC()
    {
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.shutdown_prompt))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    MyFunction.karaokeAction(MainActivity.this, getResources().getString(R.string.action_shutdown) ,"");
                }})
            .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * A failed collection load opens the settings screen so the server address can be changed.
     */
    @Override
    public void onCollectionRetrieveError() {
        _openSettingActivity();
    }

    /**
     * After queuing the song, a stopped polling loop is restarted so the playlist change is picked
     * up.
     */
    @Override
    public void onCollectionSelected(String lstrDataFile) {
        MyFunction.karaokeAction(MainActivity.this, getResources().getString(R.string.action_collection_add_song), lstrDataFile);
        if (!blnIsHandlerStatusKaraokeActive)
        {
            _startHandlerStatusKaraoke();
        }
    }

    /**
     * Only stores the text reported by the fragment; no reload is triggered.
     */
    @Override
    public void onSearchValueChange(String lstrSearchValue) {
        mSearchValue=lstrSearchValue;
    }


    /**
     * The level is sent as a decimal string and stored locally at once; the next status reply
     * overwrites it with the server's value.
     */
    @Override
    public void onVolumeChange(int volume) {
        MyFunction.karaokeAction(MainActivity.this,
                getResources().getString(R.string.action_volume) ,Integer.toString(volume));
        intVolumeLevel=volume;
    }

    @Override
    public void onPitchChange(int pitch) {
        // The value sent is the pitch offset by 11, e.g. pitch 4 is sent as "15", while
        // intPitchLevel keeps the value without the offset until a status reply overwrites it.
        MyFunction.karaokeAction(MainActivity.this,
                getResources().getString(R.string.action_pitch) ,
                Integer.toString(pitch+11));
        intPitchLevel=pitch;
    }

    /**
     * Posts a single poll 500 ms ahead; the loop continues only because onKaraokeStatusLoaded
     * calls this again, so one status request runs at a time and the interval counts from each
     * reply.
     */
    void _startHandlerStatusKaraoke()
    {
        handlerStatusKaraoke.postDelayed(_cekStatusKaraoke,INTERVAL_CHECK_KARAOKE_STATE);
        blnIsHandlerStatusKaraokeActive=true;
    }
    /**
     * Builds the status URL from URL, the status file name and the encoded computer name (empty
     * when not set), then starts a fresh task each time, since an AsyncTask runs only once; the
     * field keeps it so onDestroy can cancel it.
     */
    private Runnable _cekStatusKaraoke=new Runnable() {
        @Override
        public void run() {
            String urlSend = MainActivity.URL + "/" + getString(R.string.file_get_status) + "?computer_name="
                    + Uri.encode(MyFunction.readSharedPreferences(getApplicationContext(),
                    getString(R.string.preference_client_computer_name),
                    ""));
            loadKaraokeStatusTask = new KaraokeStatus_LoadJSONTask(MainActivity.this);
            loadKaraokeStatusTask.execute(urlSend);
        }
    };


    /**
     * Uses only the first model of the reply. Each field arrives as a string parsed with
     * Integer.parseInt and is compared with the stored value, so the playlist reloads and bar
     * items repaint only on a change; e.g. a stored intPlayState of 1 and a reply of "0" sets it
     * to 0 and shows the pause icon and title. Pitch, volume and audio stream state are
     * overwritten on every reply, then the next poll is posted and the business flag is written to
     * preferences.
     */
    @Override
    public void onKaraokeStatusLoaded(List<KaraokeStatusModel> karaokeStatusModel) {

        KaraokeStatusModel lKaraokeStatus=karaokeStatusModel.get(0);
        Playlist lFragment;
        if (intPlaylistStateID != Integer.parseInt(lKaraokeStatus.getPlaylistStateID()))
        {
            intPlaylistStateID=Integer.parseInt(lKaraokeStatus.getPlaylistStateID());

            // instantiateItem gives back the Playlist fragment the adapter already holds for page
            // 1, creating it through getItem if needed.
            lFragment=(Playlist) mSectionsPagerAdapter.instantiateItem(mViewPager, 1);
            if (lFragment == null)
            {
                Timber.e("Fragment is null when status change");
            }else
            {
                Timber.e("call refresh playlist when status changed");
                lFragment.refreshPlaylist(this);
            }
        }

        if (intPlayState != Integer.parseInt(lKaraokeStatus.getPlayState()))
        {
            intPlayState = Integer.parseInt(lKaraokeStatus.getPlayState());
            _changeBottomBarIconAndText(R.id.action_play, intPlayState);
        }

        if (intKaraokeState != Integer.parseInt(lKaraokeStatus.getKaraokeState()))
        {
            intKaraokeState = Integer.parseInt(lKaraokeStatus.getKaraokeState());
            _changeBottomBarIconAndText(R.id.action_karaoke,intKaraokeState);
        }
        intPitchLevel=Integer.parseInt(lKaraokeStatus.getPitch());
        intVolumeLevel=Integer.parseInt(lKaraokeStatus.getVolume());
        intAudioStreamState=Integer.parseInt(lKaraokeStatus.getAudioStreamState());
        //Agar di loop lagi
        _startHandlerStatusKaraoke();
        MyFunction.writeSharedPreference(this,getString(R.string.preference_is_business),
                lKaraokeStatus.getIsBusiness());
    }

    /**
     * Stops the loop and clears the flag; polling resumes only after a saved setting or an added
     * song, through the flag checks in those paths.
     */
    @Override
    public void onKaraokeStatusError() {
        // If the AsyncTask encounters an error, display a toast
        MyFunction.myToast(this,getResources().getString(R.string.error_status_retrieve),Toast.LENGTH_LONG);
        handlerStatusKaraoke.removeCallbacks(_cekStatusKaraoke); //Stop the  loop
        blnIsHandlerStatusKaraokeActive=false;
        Timber.e("karaoke_status_task : error kst");
    }

    /**
     * These three playlist callbacks forward the given lKodeTamu to the server with the
     * priority-up, priority-down or remove action string.
     */
    @Override
    public void onItemPriorityUp(String lKodeTamu)
    {
        MyFunction.karaokeAction(MainActivity.this,getResources().getString(R.string.action_playlist_priority_up),lKodeTamu);
    }
    @Override
    public void onItemPriorityDown(String lKodeTamu)
    {
        MyFunction.karaokeAction(MainActivity.this,getResources().getString(R.string.action_playlist_priority_down),lKodeTamu);

    }

    @Override
    public void onItemDelete(String lKodeTamu) {
        MyFunction.karaokeAction(MainActivity.this,getResources().getString(R.string.action_playlist_remove_song),lKodeTamu);
    }

    /**
     * Supplies the collection and playlist fragments to switch between sections.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page being shown is resumed; the
         * other stays started.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Position 0 returns the shared Collection instance and any other position the shared
         * Playlist, each given an empty arguments bundle.
         */
        @Override //Buat manggil fragment di entry index tertentu
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment;

            Bundle args=new Bundle();
            if (position==0)
            {
                collectionFragment.setArguments(args);
                fragment=collectionFragment;

            }
            else
            {
                playlistFragment.setArguments(args);
                fragment=playlistFragment;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed labels for positions 0 and 1; any other position has no title.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
            }
            return null;
        }
    }
    /**
     * Labels a fragment by its runtime type, checking Collection before Playlist and falling back
     * to "Unknown class".
     */
    String _figureOutWhichFragment(Fragment fr)
    {
        if (fr instanceof Collection)
        {
            return "Collection class";
        }
        if (fr instanceof Playlist)
        {
            return "Playlist class";
        }
        return "Unknown class";
    }


}
