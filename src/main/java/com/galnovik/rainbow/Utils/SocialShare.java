/*
 * Sends one saved JPEG through a shared ACTION_SEND intent. That intent has type image/jpeg and a
 * file Uri built from the held file as its stream. The platform methods each pin the intent to one
 * package. If no activity in that package accepts it, a toast names the package through the
 * app_missing string. shareImageMore wraps the same intent in the system chooser with no title.
 */
package com.galnovik.rainbow.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galnovik.rainbow.R;

import java.io.File;

/**
 * Sends a saved JPEG to a sharing app, or to the system chooser.
 */
public class SocialShare {

    private Activity activity;
    private File file;

    public SocialShare(Activity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    public void shareImageWhatsApp() {
        shareImageTo("com.whatsapp");
    }

    public void shareImageFB() {
        shareImageTo("com.facebook.katana");
    }

    public void shareImageInstagram() {
        shareImageTo("com.instagram.android");
    }

    public void shareImageLine() {
        shareImageTo("jp.naver.line.android");
    }

    public void shareImageTwitter() {
        shareImageTo("com.twitter.android");
    }

    public void shareImageMore() {
        // The chooser has no title and is not wrapped in the ActivityNotFoundException catch.
        activity.startActivity(Intent.createChooser(shareIntent(), null));
    }

    private void shareImageTo(String packageName) {
        try {
            // setPackage limits resolution to that one package, so startActivity throws
            // ActivityNotFoundException when the package has no matching activity.
            activity.startActivity(shareIntent().setPackage(packageName));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.app_missing, packageName), Toast.LENGTH_SHORT).show();
        }
    }

    private Intent shareIntent() {
        // Each call builds a fresh intent, so setPackage on one share never carries over to the
        // next.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        return intent;
    }
}
