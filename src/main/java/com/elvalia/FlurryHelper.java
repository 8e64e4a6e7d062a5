package com.elvalia;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class FlurryHelper {

    // the game's Flurry key is not in the tree: placeholder
    private static final String API_KEY = "ELVALIA_FLURRY_KEY";
    private static boolean started = false;

    public static void init(Context context) {
        if (!started) {
            started = true;
            FlurryAgent.init(context, API_KEY);
        }
    }
}
