package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

/**
 * Hosts MyCreditsChartFragment, which is declared in the layout and looks its views up here.
 */
public class MyCreditsActivity extends FeatureActivity {

    public MyCreditsActivity() {
        super("my_credits", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getFeature().getLabel());
        setContentView(R.layout.my_credits_view);
        trackView();
    }
}
