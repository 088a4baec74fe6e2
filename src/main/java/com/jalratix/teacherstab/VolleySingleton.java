/*
 * Keeps one Volley RequestQueue for the application, created on first use and shared by every
 * caller of getInstance.
 */
package com.jalratix.teacherstab;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the app, made from the application context.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private final Context mCtx;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mCtx = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        // Any context is reduced to its application context, so no Activity is kept. A new queue
        // is made only when that application context differs from the stored one.
        if (mInstance == null || mInstance.mCtx != context.getApplicationContext()) {
            mInstance = new VolleySingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
