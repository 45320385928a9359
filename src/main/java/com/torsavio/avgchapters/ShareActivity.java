/*
 * Lists every installed activity that accepts an image ACTION_SEND and shares the title, URL and
 * image path this screen was launched with to the one the user taps. ShareHelper.invokeSysShareAll
 * starts it with the extras "title", "shareUrl" and "img", and onResume copies them into fields.
 * onCreate queries the package manager and binds MyAdapter over the result. A tap either hands off
 * to ShareHelper.shareToFB and closes the screen, or sends an explicit intent to the chosen
 * activity.
 */
package com.torsavio.avgchapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class ShareActivity extends AppCompatActivity {

    private ListView listView;
    private String strTitle;
    private String strUrl;
    private String strImg;
    /**
     * Targets returned by the image share query. MyAdapter and the click listener both index into
     * this list by row position, so it must stay unchanged while the list is shown.
     */
    private List<ResolveInfo> listApp;
    private final int WHAT_SHOW_SHARE_APP = 0x65;

    private static Context mContext;

    /**
     * Binds a fresh MyAdapter when a WHAT_SHOW_SHARE_APP message arrives on the looper of the
     * thread that created the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_SHARE_APP:
                    listView.setAdapter(new MyAdapter());
                    break;
            }
        }
    };

    /**
     * For the one matched package, sharing goes through ShareHelper.shareToFB and this activity
     * finishes. Every other target gets an explicit ACTION_SEND aimed at its package and activity
     * class, so no chooser appears.
     */
    private void share(ResolveInfo resolveInfo) {
        if (resolveInfo.activityInfo.packageName.equals("com.facebook.katana")) {
            ShareHelper.shareToFB(strImg, strTitle, strUrl);
            this.finish();

        } else {
            Intent it = new Intent();
            Uri uri = null;
            if (strImg != null && !strImg.isEmpty()) {
                // FileProvider turns the local path into a content URI the receiving app can open;
                // it throws if the file lies outside the provider's configured paths. A null or
                // empty path leaves EXTRA_STREAM null.
                uri = FileProvider.getUriForFile(this, ShareHelper.ProviderName, new File(strImg));
            }

            it.setAction(Intent.ACTION_SEND);
            it.setType("image/*");
            it.putExtra(Intent.EXTRA_STREAM, uri);
            // Title and URL are joined with no separator; for example, title "Play" and url "u"
            // give "Playu".
            it.putExtra(Intent.EXTRA_TEXT, strTitle + strUrl);

            it.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            startActivity(it);
        }
    }

    /**
     * Returns whatever the package manager reports for an image ACTION_SEND with no query flags,
     * one entry per matching activity.
     */
    private List<ResolveInfo> queryShareApps() {
        Intent shareInt = new Intent(Intent.ACTION_SEND, null);
        shareInt.setType("image/*");
        PackageManager pm = getPackageManager();

        return pm.queryIntentActivities(shareInt, 0);
    }

    /**
     * The extras are read in onResume, which runs after onCreate but before any tap can arrive, so
     * share sees the launch values. If the query yields null, the method returns early, leaving
     * the list unbound and with no click listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        listView = findViewById(R.id.listView);

        listApp = queryShareApps();
        if (listApp == null)
            return;
        listView.setAdapter(new MyAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                share(listApp.get(position));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the launch extras on every resume; a missing key leaves its field null.
     */
    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.strTitle = bundle.getString("title");
                this.strUrl = bundle.getString("shareUrl");
                this.strImg = bundle.getString("img");

            }

        }

    }

    /**
     * Adapter over listApp. getItemId returns 0 for every row, so rows are told apart by position
     * only.
     */
    public class MyAdapter extends BaseAdapter {

        PackageManager pm = getPackageManager();

        @Override
        public int getCount() {
            return listApp.size();
        }

        @Override
        public Object getItem(int position) {
            return listApp.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates layout_share_app and caches its three views in a ViewHolder
            // stored as the view's tag. A recycled convertView reuses that holder and skips the
            // findViewById calls.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ShareActivity.this).inflate(R.layout.layout_share_app, parent, false);
                viewHolder.ivLogo = convertView.findViewById(R.id.iv_logo);
                viewHolder.tvAppName = convertView.findViewById(R.id.tv_app_name);
                viewHolder.tvPackageName = convertView.findViewById(R.id.tv_app_package_name);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // Icon and label are loaded through the package manager on every bind, including for
            // recycled rows.
            ResolveInfo info = listApp.get(position);
            viewHolder.ivLogo.setImageDrawable(info.loadIcon(pm));
            viewHolder.tvAppName.setText(info.loadLabel(pm));
            viewHolder.tvPackageName.setText(info.activityInfo.packageName);

            return convertView;
        }

    }

    /**
     * Holds one row's views so a recycled row does not look them up again.
     */
    public static class ViewHolder {
        ImageView ivLogo;
        TextView tvAppName;
        TextView tvPackageName;

    }

}
