package com.talderex.photocrafter.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.talderex.photocrafter.Controller.GeneratingFragment;
import com.talderex.photocraftzh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import b.a.a.c_2;

/**
 * The photo part's start. Its button asks the system for an image; the picked content is copied
 * into the cache folder and GeneratingActivity opens on that copy. "New" on the generating screen
 * finishes that activity, so the user comes back here to load another image.
 */
public class LoadImageActivity extends AppCompatActivity {
    private static final int PICK_IMAGE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_image_activity);
        findViewById(R.id.load_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled pick and a result without a content URI are all ignored.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Every pick overwrites this one cache file, so a new load replaces the image loaded
        // before.
        File image = new File(getCacheDir(), "loadedImage");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(image)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read reports end of stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed open or copy shows the message and stays on this screen, without starting
            // the generating screen.
            c_2.d(this, getString(R.string.image_not_loaded), Toast.LENGTH_LONG, true).show();
            return;
        }
        // This is reached only after the copy ended and both streams were closed by
        // try-with-resources.
        Intent intent = new Intent(this, GeneratingActivity.class);
        intent.putExtra(GeneratingFragment.PATH_ARG, image.getAbsolutePath());
        startActivity(intent);
    }
}
