/*
 * Shows extra product details from the launching intent, either as heading and value rows built
 * from a "hashmap" extra or, when that extra is absent, as the HTML in the "data" extra rendered
 * in a WebView. onCreate reads the extras once, sets up the toolbar's up arrow and chooses exactly
 * one of the two views. The heading text view is shared: onMessage and showHeading both overwrite
 * it, so whichever runs last wins.
 */
package com.ellato.wcsandroid;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.login.AccountActivity;

import java.util.HashMap;

public class AdditionalInfoActivity extends AccountActivity {
    public LinearLayout attributeContainer;
    public TextView headingTextView;
    public HashMap<String,String> attributes;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMessage(String msg){
        this.headingTextView.setText(msg);
    }

    @Override
    public void showHeading(int titleResId){
        // titleResId is a string resource id, not a count. Every call here passes an R.string value.
        this.headingTextView.setText(getString(titleResId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_additionalinfo);
        String type = getIntent().getStringExtra("TYPE");
        this.attributeContainer = (LinearLayout) findViewById(R.id.addview);
        this.headingTextView = (TextView) findViewById(R.id.headingTextView);
        showHeading(R.string.title_additionalinfo);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // An unchecked cast of the serializable extra; a missing extra yields null, which selects
        // the WebView branch below.
        this.attributes = (HashMap) getIntent().getSerializableExtra("hashmap");
        String data = getIntent().getStringExtra("data");
        if (this.attributes == null) {
            if (data != null) {
                // The pattern only matches a lowercase "<img " followed by a space, and gives each
                // match an inline style so images fit the view width and keep their aspect ratio
                // through the auto height.
                data = data.replaceAll("<img ", "<img style=\"width:100%;height:auto\" ");
                // Embedded frames also get the full width, but with a fixed 400 px height, because
                // they have no intrinsic aspect ratio.
                data = data.replaceAll("<iframe ", "<iframe style=\"width:100%;height:400px\" ");
            }
            // Replaces the title set earlier in onCreate, so the HTML view is headed with the
            // description label.
            showHeading(R.string.description);
            WebView view = (WebView) findViewById(R.id.webView);
            view.setVisibility(View.VISIBLE);
            // Hides the scroll view that would hold attribute rows, so the WebView has the screen
            // to itself.
            findViewById(R.id.scrollView2).setVisibility(View.GONE);
            view.getSettings().setJavaScriptEnabled(true);
            view.setWebChromeClient(new WebChromeClient());
            view.getSettings().setSupportZoom(true);
            view.getSettings().setAppCacheEnabled(true);
            view.getSettings().setDomStorageEnabled(true);
            view.getSettings().setPluginState(WebSettings.PluginState.ON);
            view.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
        if (this.attributes != null) {
            // HashMap iteration order is unspecified, so rows may not appear in the order the
            // sender added them.
            for (String key : this.attributes.keySet()) {
                String value = this.attributes.get(key);
                View row = LayoutInflater.from(this).inflate(R.layout.list_item_additionalinfo, null);
                TextView headingView = (TextView) row.findViewById(R.id.txtAttributeHeading);
                TextView valueView = (TextView) row.findViewById(R.id.txtAttribute);
                // The key is matched ignoring case, so "LONGDESCRIPTION" also shows under the
                // localized description label.
                if (key.equalsIgnoreCase("longDescription")) {
                    key = getString(R.string.description);
                }
                headingView.setText(key);
                // Values are parsed as HTML, so markup renders as styled text rather than showing
                // literal tags.
                valueView.setText(Html.fromHtml(value), TextView.BufferType.NORMAL);
                this.attributeContainer.addView(row);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
