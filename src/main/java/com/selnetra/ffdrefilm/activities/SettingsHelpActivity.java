/*
 * Shows a help image that the user can pinch-zoom and pan through PhotoViewAttacher.
 */
package com.selnetra.ffdrefilm.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.selnetra.ffdrefilm.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SettingsHelpActivity extends AppCompatActivity {

    PhotoViewAttacher mAttacher;
    ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_help);

        mImageView = findViewById(R.id.setting_help_img);
        // The attacher must be kept in a field while the activity lives, since it holds the zoom
        // state and touch handling for the image.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

    }
}
