/*
 * Runs one GET for the first url passed to execute on the task's background thread and logs the
 * server's answer, tagged with the activity's package name, or the error; the task returns
 * nothing.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.http.IHttpResult;

/**
 * Sends the login report built by LoginUrlBuilder and logs the answer.
 */
public class LoginTask extends AsyncTask<String, Void, Void> {

    private final Activity activity;

    public LoginTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... urls) {
        // At least one url is needed; urls[0] throws on an empty call.
        HttpSender.doGet(urls[0], new IHttpResult() {
            @Override
            public void success(String result) {
                Log.i("unity", "login " + activity.getPackageName() + ": " + result);
            }

            @Override
            public void error(String msg) {
                Log.i("unity", "login failed: " + msg);
            }
        });
        return null;
    }
}
