/*
 * Shows the user's notifications and marks them as seen when the screen opens. The current time,
 * formatted to the minute in GMT, is saved under notificationDate in private preferences, and the
 * application's notification count is reset to zero. The list is then fetched from the
 * AccountManager singleton in a background AsyncTask. The adapter is built and attached on the UI
 * thread, where the progress indicator is also hidden.
 */
package com.drarirex.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarirex.R;
import com.drarirex.data.Notification;
import com.drarirex.services.AccountManager;
import com.drarirex.tools.NotificationAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NotificationActivity extends NeoActivity implements AdapterView.OnItemClickListener {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.notification);

        super.onCreate(savedInstanceState);

        notifEnable(false);

        SharedPreferences pref = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        Calendar c = Calendar.getInstance();
        // Minute precision in GMT, so the stored stamp does not depend on the device's time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        String date = df.format(c.getTime());
        editor.putString("notificationDate", date);
        editor.commit();

        neoApp.setNotificationCount(0);

        listView = (ListView) findViewById(R.id.listNotfication);
        listView.setOnItemClickListener(this);

        showProgress();

        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... arg0) {

                AccountManager manager = AccountManager.getInstance();
                final ArrayList<Notification> notificationList = manager.getAllNotifications();

                // Views may only be touched on the UI thread, so the fetched list is handed over
                // here rather than attached inside doInBackground.
                runOnUiThread(new Runnable() {
                    public void run() {
                        NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, R.layout.notification_cell, notificationList);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        hideProgress();
                    }
                });

                // The returned value is not read, as no onPostExecute is defined.
                return true;
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
    }
}
