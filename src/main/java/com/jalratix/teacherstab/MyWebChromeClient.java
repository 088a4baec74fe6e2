/*
 * Replaces JavaScript alert() in a WebView with a native dialog that cannot be cancelled, so OK is
 * the only way out. That button calls confirm(), which lets the page's alert() return. Returning
 * true tells the WebView the alert is handled.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult finalRes) {

        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finalRes.confirm();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();

        return true;
    };

}
