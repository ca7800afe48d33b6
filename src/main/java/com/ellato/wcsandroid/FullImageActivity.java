/*
 * Displays images at full size. A non-empty "imagesPath" array takes precedence and is paged
 * through a ViewPager bound to a dots indicator. Otherwise a non-null "path" is loaded into a
 * single TouchImageView. With neither extra present, no image is loaded. All setup happens in
 * onCreate, and the toolbar's up arrow finishes the activity.
 */
package com.ellato.wcsandroid;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ImagePagerAdapter;
import app.ui.DisplayHelper;

import com.ellato.wcsandroid.helpers.TouchImageView;
import com.ellato.wcsandroid.utils.AppController;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a single full-screen image, or a pager of images when several paths are passed.
 */
public class FullImageActivity extends AppCompatActivity {

    public TouchImageView touchImage;
    public String path;
    public String selectedImage;
    public String imgPaths[];
    public ViewPager viewPager;
    public WormDotsIndicator dotsIndicator;
    public View imageSliderView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        touchImage = (TouchImageView) findViewById(R.id.img);
        imageSliderView = findViewById(R.id.imageSlider);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Reads the display height in pixels through the older Display API.
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // changing height for view pager
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager is sized to the display height less 400 px; a 1920 px display gives a 1520 px
        // pager.
        params.height = height - 400;
        // The layout params are changed in place rather than reassigned, so a new layout pass is
        // requested for the height to take effect.
        viewPager.requestLayout();
        dotsIndicator = (WormDotsIndicator) findViewById(R.id.worm_dots_indicator);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        path = getIntent().getStringExtra("path");
        selectedImage = getIntent().getStringExtra("imageSelected");
        imgPaths = getIntent().getStringArrayExtra("imagesPath");
        if (imgPaths != null && imgPaths.length > 0) {
            for (int i = 0; i < imgPaths.length; i++) {
                if (selectedImage.equals(imgPaths[i])) {
                }
            }
            touchImage.setVisibility(View.GONE);
            touchImage.setVisibility(View.GONE);
            ImagePagerAdapter adapter = new ImagePagerAdapter(this, imgPaths, false);
            viewPager.setAdapter(adapter);
            // The indicator is bound after the adapter is set, so it can read the page count from
            // the pager.
            dotsIndicator.setViewPager(viewPager);

        } else if (path != null) {
            ((AppController) getApplication()).loadImageDefault(this,path, touchImage, null);
            // The single-image branch shows the image view and hides the slider container, the
            // reverse of the pager branch.
            touchImage.setVisibility(View.VISIBLE);
            imageSliderView.setVisibility(View.GONE);
            // Set dimensions
            ViewGroup.LayoutParams lParams = touchImage.getLayoutParams();
            // Both sides use the display width, giving a square view; a 1080 px wide display gives
            // a 1080 by 1080 view.
            lParams.height = DisplayHelper.getInstance(this).getDisplaySize().x;
            lParams.width = DisplayHelper.getInstance(this).getDisplaySize().x;
            touchImage.setLayoutParams(lParams);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
