/*
 * Fills a bottom menu list with two slider rows, pitch and volume. Each row reads its starting
 * level from static fields of MainActivity and reports the new level through the listener
 * interface when the user lets go of the slider. Row order follows the menu array, and getView
 * chooses the icons, slider range and shown value by comparing the row's string resource id. The
 * listener has to be set through setBottomMoreMenuCustomAdapterListener before any drag ends,
 * since the stop handler calls it directly.
 */
package com.elribex.rapsody.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elribex.rapsody.MainActivity;
import com.elribex.rapsody.R;

public class BottomMoreMenuCustomAdapter extends BaseAdapter {
    /**
     * Sets the row order and row count: getCount returns its length, and getView maps each
     * position to one of these string ids.
     */
    static final int[] menu = {
            R.string.menu_more_pitch,
            R.string.menu_more_volume
    };

    bottomMoreMenuCustomAdapterListener bottomMoreMenuCustomAdapterListener;

    LayoutInflater inflater;

    public void setBottomMoreMenuCustomAdapterListener(bottomMoreMenuCustomAdapterListener listener){
        this.bottomMoreMenuCustomAdapterListener = listener;
    }

    public BottomMoreMenuCustomAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menu.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Each call inflates a fresh row and ignores the recycled view passed in, so every row
        // gets its own slider listener.
        View myView = inflater.inflate(R.layout.bottom_more_list, null);
        final TextView txtMenu = myView.findViewById(R.id.text_menu);
        final TextView txtValue = myView.findViewById(R.id.text_value);
        final SeekBar bar = myView.findViewById(R.id.volume);
        final ImageView imgLeft = myView.findViewById(R.id.left_icon);
        final ImageView imgRight = myView.findViewById(R.id.right_icon);

        final int intMenuID = menu[position];

        txtMenu.setText(intMenuID);

        if (intMenuID == R.string.menu_more_pitch) {
            imgLeft.setImageResource(R.drawable.ic_flat_sign);
            imgRight.setImageResource(R.drawable.ic_sharp_sign);

            // The pitch slider runs from 0 to 8 and is shown shifted down by 4, so a stored level
            // of 4 reads 0 and a level of 6 reads 2, giving -4 to +4.
            bar.setMax(8);
            bar.setProgress(MainActivity.intPitchLevel);

            txtValue.setText(Integer.toString(MainActivity.intPitchLevel - 4));
        } else if (intMenuID == R.string.menu_more_volume) {
            imgLeft.setImageResource(R.drawable.ic_volume_mute_black_24dp);
            imgRight.setImageResource(R.drawable.ic_volume_up_black_24dp);

            // Volume is shown as the raw slider value, from 0 to 100.
            bar.setMax(100);
            bar.setProgress(MainActivity.intVolumeLevel);

            txtValue.setText(Integer.toString(MainActivity.intVolumeLevel));
        }

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress, from the level shown at first, so the value is only shown
            // and reported once, when the drag stops, not on every step.
            int intProgress = bar.getProgress();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                intProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (intMenuID == R.string.menu_more_pitch) {
                    txtValue.setText(Integer.toString(intProgress - 4));
                    // The listener gets the unshifted 0 to 8 value, and only the text shows the
                    // shift.
                    bottomMoreMenuCustomAdapterListener.onPitchChange(intProgress);
                } else {
                    txtValue.setText(Integer.toString(intProgress));
                    bottomMoreMenuCustomAdapterListener.onVolumeChange(intProgress);
                }
            }
        });

        return myView;
    }

    public interface bottomMoreMenuCustomAdapterListener {
        void onPitchChange(int intPitch);

        void onVolumeChange(int intVolume);
    }
}
