/*
 * Static helpers shared by the screens: one toast at a time, fire-and-forget GET commands to the
 * karaoke server, and string settings kept in a single private preferences file whose name comes
 * from resources.
 */
package com.elribex.rapsody;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import timber.log.Timber;

class MyFunction {
    /**
     * The one toast on screen; each new message cancels the previous one, so quick messages
     * replace each other rather than queue.
     */
    private static Toast mToast;

    public static void myToast(Context context, String myText, int duration)
    {

        if (mToast!=null)
        {
            mToast.cancel();
        }
        mToast=Toast.makeText(context, myText, duration);
        mToast.show();
    }


    /**
     * Builds a GET query from MainActivity.URL plus the action, value, computer name, guest code
     * and login key, each value URL-encoded. The response is not read beyond opening the stream,
     * and failures are only printed.
     */
    public static void karaokeAction(Context context, String myAction, String myMessage) {
        // The action is inserted without encoding, and unset preferences become empty values; e.g.
        // action "next" with value "" gives "<URL>/<action file>?action=next&value=&cn=..."
        // followed by kode_tamu and login_key.
        final String mURL=
                MainActivity.URL + "/" +
                        context.getString(R.string.file_action) + "?action=" +
                        myAction + "&value=" + Uri.encode(myMessage) +
                        "&cn=" +
                        Uri.encode(readSharedPreferences(context,
                                context.getString(R.string.preference_client_computer_name), "")) +
                        "&kode_tamu=" +
                        Uri.encode(readSharedPreferences(context,
                                context.getString(R.string.preference_guest_code), "")) +
                        "&login_key=" +
                        Uri.encode(readSharedPreferences(context,
                                context.getString(R.string.preference_login_key), ""));
        // The login key is left out of the log
        Timber.e("Karaoke Action : %s",mURL.substring(0, mURL.lastIndexOf("&login_key=")));
        // AsyncTask.execute runs the request on its serial background executor, so the network
        // call stays off the calling thread and requests go out one after another in call order.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                URL url= null;
                try {
                    url = new URL(mURL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Limits of 10 s for reading and 15 s for connecting; a timeout surfaces as an
                    // IOException and is only printed.
                    conn.setReadTimeout(10000 /*milliseconds*/);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    // Opening the input stream is what actually sends the request and waits for
                    // the server's reply; the stream and connection are then released.
                    conn.getInputStream().close();
                    conn.disconnect();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Returns the given value when the key is absent from the shared preferences file.
     */
    public static String readSharedPreferences(Context context, String key, String value)
    {

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getString(key, value);

    }

    public static void writeSharedPreference(Context context, String key, String value)
    {

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so a readSharedPreferences call right
        // after sees the new value.
        editor.commit();

    }

}
