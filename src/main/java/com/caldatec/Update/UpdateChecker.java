package com.caldatec.Update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the version file (<update><versionCode/><versionName/><url/></update>) and, when its
 * versionCode is above the installed one, offers to download and install the new apk.
 */
public class UpdateChecker extends AsyncTask<String, Void, Map<String, String>> {
    private final Activity activity;
    private final String url;

    public UpdateChecker(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected Map<String, String> doInBackground(String... urls) {
        Map<String, String> version = new HashMap<String, String>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls.length > 0 ? urls[0] : url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    version.put(tag, parser.getText().trim());
                    tag = null;
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onPostExecute(final Map<String, String> version) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (!version.containsKey("versionCode") || Integer.parseInt(version.get("versionCode")) <= installed
                    || activity.isFinishing()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version.get("versionName"))
                .setMessage("是否下载并安装新版本？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.get("url"))));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
