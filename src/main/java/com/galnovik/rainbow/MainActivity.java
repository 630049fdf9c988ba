/*
 * Lets the user pick any image through a content picker and hands it to GallaryActivity. The
 * result handler ignores other request codes, cancelled picks and results without data. It then
 * streams the picked content into a new temp file in the cache folder and starts GallaryActivity
 * with that file's absolute path in the "Gallery" extra. Any IOException raised while creating,
 * opening or copying ends in a toast showing the exception's message, and the editor is not
 * started. The content is not checked to be an image; GallaryActivityTest shows a text file still
 * reaches the editor.
 */
package com.galnovik.rainbow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: picks a photo, copies it into the cache folder and opens it in GallaryActivity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Ties the picker's result back to this request in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.Main_gallery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent or a null Uri returns early, so openInputStream below always receives a
        // picked Uri.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // A new name for each pick, so that Glide never shows an earlier pick from its cache.
            File file = File.createTempFile("picked", null, getCacheDir());
            // try-with-resources closes both streams before the editor starts, so the file is
            // complete when GallaryActivity reads it.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read blocks until at least one byte arrives and returns -1 at the end, so the
                // loop stops only at the end of the content.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Passes the cache copy's path, not the picked Uri, so the editor reads the local
            // file.
            startActivity(new Intent(this, GallaryActivity.class).putExtra("Gallery", file.getAbsolutePath()));
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
