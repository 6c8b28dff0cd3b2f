/*
 * Builds a detail screen for one card from the launching intent's extras and fills any missing
 * values from fallbacks. onCreate runs the bootstrap, inflates the layout and attaches a
 * window-insets listener that holds the views' starting paddings. It then reads each extra,
 * substituting empty strings or other sources where needed, and themes the views with one
 * ThemeColors instance. Finally it attaches click listeners that receive this activity plus an
 * integer code, or a video URL for the video button.
 */
package com.solnolia.skinff;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import unnamed.AppBootstrap;
import unnamed.CardClickListener;
import unnamed.DetailClickListener;
import unnamed.KeyManager;
import unnamed.PaddingState;
import unnamed.ThemeColors;
import unnamed.ViewInsetsCompat;
import unnamed.ViewInsetsRequester;

public class CardDetailActivity extends AppCompatActivity {
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        AppBootstrap.init(this);
        setContentView(R.layout.activity_detail);

        View root   = findViewById(R.id.detailRoot);
        View scroll = findViewById(R.id.scroll);
        View hero   = findViewById(R.id.hero);

        // Without a root view no insets listener is attached at all. A missing hero or scroll view
        // still records zero paddings. Scroll paddings are passed top first, not left first like
        // hero's.
        if (root != null) {
            // Keeps the original paddings so they can be combined with incoming window insets.
            PaddingState baseline = new PaddingState(root, hero,
                    hero   == null ? 0 : hero.getPaddingLeft(),
                    hero   == null ? 0 : hero.getPaddingTop(),
                    hero   == null ? 0 : hero.getPaddingRight(),
                    hero   == null ? 0 : hero.getPaddingBottom(),
                    scroll,
                    scroll == null ? 0 : scroll.getPaddingTop(),
                    scroll == null ? 0 : scroll.getPaddingLeft(),
                    scroll == null ? 0 : scroll.getPaddingRight(),
                    scroll == null ? 0 : scroll.getPaddingBottom());
            ViewInsetsRequester.setOnApplyWindowInsetsListener(root, baseline);
            // Runs after the listener is attached, so the forced pass reaches the baseline
            // listener.
            ViewInsetsCompat.forceApply(root);
        }

        TextView tvAppTitle = findViewById(R.id.tvAppTitle);
        TextView tvTitle    = findViewById(R.id.tvTitle);
        TextView tvDesc     = findViewById(R.id.tvDesc);
        ImageView img       = findViewById(R.id.img);
        TextView btnVideo   = findViewById(R.id.btnVideo);
        TextView btnFf      = findViewById(R.id.btnFf);
        TextView btnFfMax   = findViewById(R.id.btnFfMax);

        String appTitle   = getIntent().getStringExtra("extra_title_app");
        if (appTitle == null) appTitle = "";
        // Fallback chain: an absent or empty extra becomes the literal, and NativeConfig.getBrand
        // replaces it if it returns. Any Throwable it throws leaves the literal in place.
        if (appTitle.isEmpty()) {
            appTitle = "brandsite.example";
            try { appTitle = NativeConfig.getBrand(); } catch (Throwable ignored) {}
        }
        String title      = getIntent().getStringExtra("extra_title");
        // Null extras become empty strings so the isEmpty checks and setText calls below get a
        // non-null value.
        if (title == null) title = "";
        String desc       = getIntent().getStringExtra("extra_desc");
        if (desc == null) desc = "";
        String detail     = getIntent().getStringExtra("extra_detail");
        if (detail == null) detail = "";
        String image      = getIntent().getStringExtra("extra_image");
        if (image == null) image = "";

        String videoUrl = getIntent().getStringExtra("extra_video");
        if (videoUrl == null) videoUrl = "";
        // With no video extra, the KeyManager singleton's current videoUrl is used, and a null
        // there becomes an empty string.
        if (videoUrl.isEmpty()) {
            String liveVideo = KeyManager.getInstance().videoUrl;
            videoUrl = (liveVideo == null) ? "" : liveVideo;
        }

        // Both flags default to true, so each button shows unless the intent explicitly passes
        // false.
        boolean hasFf    = getIntent().getBooleanExtra("extra_has_ff",  true);
        boolean hasFfMax = getIntent().getBooleanExtra("extra_has_max", true);

        ThemeColors colors = ThemeColors.from(this);

        tvAppTitle.setText(appTitle);
        tvAppTitle.setTextColor(colors.textColor);
        // A 14-pixel radius with zero offsets draws the shadow evenly around the text.
        tvAppTitle.setShadowLayer(14, 0, 0, colors.shadowColor);
        tvAppTitle.setOnClickListener(new DetailClickListener(this, 0));

        View detailPanel = findViewById(R.id.detailPanel);
        detailPanel.setBackground(ThemeColors.createDrawable(ThemeColors.PANEL_DARK, colors.accentColor));
        tvTitle.setText(title);
        // A non-empty detail wins over desc; for example detail "" and desc "Short" shows "Short".
        tvDesc.setText(detail.isEmpty() ? desc : detail);
        Glide.with(this).load(image).centerCrop().into(img);

        // The URL is captured now, so later changes to KeyManager's videoUrl don't reach this
        // listener.
        btnVideo.setOnClickListener(new CardClickListener(this, 1, videoUrl));

        btnFf.setVisibility(hasFf ? View.VISIBLE : View.GONE);
        btnFfMax.setVisibility(hasFfMax ? View.VISIBLE : View.GONE);

        // btnFf passes the accent colour for both arguments, while btnFfMax pairs it with the
        // shadow colour.
        btnFf.setBackground(ThemeColors.createButtonBackground(colors.accentColor, colors.accentColor));
        btnFfMax.setBackground(ThemeColors.createButtonBackground(colors.accentColor, colors.shadowColor));
        btnFf.setTextColor(Color.WHITE);
        btnFfMax.setTextColor(Color.WHITE);

        // Title, btnFf and btnFfMax share one listener class, told apart by the codes 0, 1 and 2.
        btnFf.setOnClickListener(new DetailClickListener(this, 1));
        btnFfMax.setOnClickListener(new DetailClickListener(this, 2));
    }
}
