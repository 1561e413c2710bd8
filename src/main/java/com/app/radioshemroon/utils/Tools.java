/*
 * Gathers helpers for the radio screens: applying the saved theme, sizing and building banner ads,
 * converting between millisecond positions, percentages and duration text, fetching a URL's body
 * as text or JSON, and stepping through the station list. The time helpers and getPosition share
 * Constant.item_radio and Constant.position: getPosition moves the index, and milliSecondsToTimer
 * reads the duration of the item at that index through calculateTime. getJSONObjectFromUrl parses
 * whatever getDataFromUrl returns. Instances hold a context and an optional click listener for
 * toasts, network checks and forwarding list clicks.
 */
package com.app.radioshemroon.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.app.radioshemroon.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Tools {

    private Context _context;
    private SharedPref sharedPref;
    private onItemClickListener onItemClickListener;

    public Tools(final Context context, final onItemClickListener onItemClickListener) {
        this._context = context;
        sharedPref = new SharedPref(_context);
        this.onItemClickListener = onItemClickListener;
    }

    public Tools(final Context context) {
        this._context = context;
        sharedPref = new SharedPref(_context);
    }

    /**
     * Theme 0 selects the light style and 1 the dark one; 2 or any other stored value selects the
     * primary style.
     */
    public static void getTheme(final Context context) {
        ThemePref themePref = new ThemePref(context);
        if (themePref.getCurrentTheme() == 0) {
            context.setTheme(R.style.AppLightTheme);
        } else if (themePref.getCurrentTheme() == 1) {
            context.setTheme(R.style.AppDarkTheme);
        } else if (themePref.getCurrentTheme() == 2) {
            context.setTheme(R.style.AppPrimaryTheme);
        } else {
            context.setTheme(R.style.AppPrimaryTheme);
        }
    }

    public static AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent units, e.g. 1080 px at
        // density 3.0 gives 360, the width the adaptive banner is sized to.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest.Builder()
                .build();
    }

    /**
     * Formats a position as minutes and seconds, adding an hours part only when the current
     * station item is at least an hour long.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        // For 3725000 ms this gives hours 1, minutes 2 (125000 ms left after whole hours) and
        // seconds 5.
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if ((int) (calculateTime(Constant.item_radio.get(Constant.position).getDuration()) / (1000 * 60 * 60)) != 0) {
            finalTimerString = finalTimerString + hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        if (minutes < 10) {
            finalTimerString = finalTimerString + "0" + minutes + ":" + secondsString;
        } else {
            finalTimerString = finalTimerString + minutes + ":" + secondsString;
        }


        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress      - progress percentage
     * @param totalDuration returns current duration in milliseconds
     */
    public static long getSeekFromPercentage(int progress, long totalDuration) {
        long currentDuration = 0;
        int totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        currentDuration = (long) progress * totalSeconds / 100;

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Parses "h.m.s", "m.s", "h:m:s" or "m:s" into milliseconds, trying dots first and retrying
     * with colons on any failure, e.g. "1.02.05" gives 3725000 and "02:05" gives 125000.
     */
    public static int calculateTime(String s) {
        int hrs, min, sec;
        try {
            StringTokenizer st = new StringTokenizer(s, ".");
            int count = st.countTokens();

            if (count == 3) {
                hrs = Integer.parseInt(st.nextToken());
            } else {
                hrs = 0;
            }

            // With only two tokens the hours stay 0, and the tokens are read as minutes then
            // seconds.
            min = Integer.parseInt(st.nextToken());
            sec = Integer.parseInt(st.nextToken());
        } catch (Exception e) {

            // If the colon form fails as well, the exception leaves this method.
            StringTokenizer st = new StringTokenizer(s, ":");
            int count = st.countTokens();

            if (count == 3) {
                hrs = Integer.parseInt(st.nextToken());
            } else {
                hrs = 0;
            }

            min = Integer.parseInt(st.nextToken());
            sec = Integer.parseInt(st.nextToken());
        }

        int sumInSec = (hrs * 3600) + (min * 60) + sec;
        return sumInSec * 1000;
    }

    public static int getScreenWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }


    public static final boolean TEST_MODE_FAN = true;

    // Makes an HTTP request from a URL and returns the server's response in String format
    public static String getDataFromUrl(String link) {
        // Issues a GET and returns the body with line breaks removed; any IOException ends the
        // read and returns whatever was collected, often an empty string.
        InputStream myInputStream = null;
        Log.v("INFO", "Requesting: " + link);
        StringBuffer buffer = new StringBuffer("");
        try {
            URL url = new URL(link);
            HttpURLConnection openUrl = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            openUrl.setRequestProperty("User-Agent", "Your Single Radio");
            openUrl.setRequestMethod("GET");
            openUrl.setDoInput(true);
            openUrl.connect();
            int responseCode = openUrl.getResponseCode();

            // Only a 301, 302 or 303 is followed, and only once; the new connection carries the
            // first response's Set-Cookie value as its Cookie header.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

                    // get redirect url from "location" header field
                    String newUrl = openUrl.getHeaderField("Location");

                    // get the cookie if need, for login
                    String cookies = openUrl.getHeaderField("Set-Cookie");

                    // open the new connection again
                    openUrl.disconnect();
                    openUrl = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                    openUrl.setRequestProperty("Cookie", cookies);
                    openUrl.setRequestProperty("User-Agent", "Your Single Radio");
                    openUrl.setRequestMethod("GET");
                    openUrl.setDoInput(true);

                    System.out.println("Redirect to URL : " + newUrl);
                }
            }
            // For the redirected connection, this call opens the connection itself; an error
            // status makes it throw, which yields the empty result.
            myInputStream = openUrl.getInputStream();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(myInputStream))) {
                String string = "";
                while ((string = br.readLine()) != null) {
                    // readLine drops line terminators, so lines are joined with nothing between
                    // them.
                    buffer.append(string);
                }
            }
        } catch (IOException e) {
        }
        return buffer.toString();
    }

    public static JSONObject getJSONObjectFromUrl(String link) {
        // gets Json from passed URL
        String jsonString = getDataFromUrl(link);

        JSONObject jObj = null;
        try {
            // Empty or non-JSON text makes this throw, so the method returns null and callers must
            // check for it.
            jObj = new JSONObject(jsonString);
        } catch (Exception e) {
            Log.e("INFO", "Error parsing JSON. Printing stacktrace now");
        }

        return jObj;
    }

    public void showToast(String msg) {
        Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads "h:m"-style text as hours and minutes, e.g. "1:30" gives 3600000 + 1800000 = 5400000
     * ms; text that does not match gives 0.
     */
    public long convertToMilliSeconds(String s) {
        Pattern duration_pattern;

        long ms = 0;
        if (s.contains("\\:")) {
            duration_pattern = Pattern.compile("(\\d+):(\\d+)");
        } else {
            // The unescaped dot matches any one character, so "1.30", "1:30" and "1-30" all parse
            // alike.
            duration_pattern = Pattern.compile("(\\d+).(\\d+)");
        }
        Matcher matcher = duration_pattern.matcher(s);
        if (matcher.matches()) {
            ms += Integer.parseInt(matcher.group(1)) * 60L * 60L * 1000L; // group(1) is hours
            ms += Integer.parseInt(matcher.group(2)) * 60 * 1000; // group(2) is minutes
        }
        return ms;
    }

    /**
     * Moves Constant.position one step with wrap-around: with 5 items, next from 4 goes to 0 and
     * previous from 0 goes to 4.
     */
    public void getPosition(Boolean isNext) {
        if (isNext) {
            if (Constant.position != Constant.item_radio.size() - 1) {
                Constant.position = Constant.position + 1;
            } else {
                Constant.position = 0;
            }
        } else {
            if (Constant.position != 0) {
                Constant.position = Constant.position - 1;
            } else {
                Constant.position = Constant.item_radio.size() - 1;
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Forwards a list click; only instances built with a listener can use it.
     */
    public void clickListener(final int pos, final String from) {
        onItemClickListener.onClick(pos, from);
    }

    public interface onItemClickListener {
        void onClick(int pos, String from);
    }

    /**
     * Captures a result code sent back through a ResultReceiver so a caller can wait for it with
     * getResult.
     */
    public class IMMResult extends ResultReceiver {
        /**
         * A value of -1 means no result has arrived; the field is volatile so the polling thread
         * sees the value written by the callback.
         */
        public volatile int result = -1;

        public IMMResult() {
            // No Handler is given, so onReceiveResult runs on whichever thread delivers the result
            // rather than on a looper.
            super(null);
        }

        @Override
        public void onReceiveResult(int r, Bundle data) {
            result = r;
        }

        // poll result value for up to 500 milliseconds
        public int getResult() {
            try {
                int sleep = 0;
                // Checks every 100 ms for at most five sleeps and returns -1 if nothing arrived
                // within about 500 ms; an interrupt stops the wait early.
                while (result == -1 && sleep < 500) {
                    Thread.sleep(100);
                    sleep += 100;
                }
            } catch (InterruptedException e) {
                Log.e("IMMResult", e.getMessage());
            }
            return result;
        }
    }
}
