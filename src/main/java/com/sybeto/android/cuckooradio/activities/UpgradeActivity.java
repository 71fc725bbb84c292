/*
 * Shows the activity_upgrade layout and only lets the user close it: bindViews finds the
 * cross-symbol button and setBackListener makes it call onBackPressed. bindViews must run first,
 * because setBackListener uses the backButton field it sets.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sybeto.android.cuckooradio.R;

public class UpgradeActivity extends Activity {

    Button backButton;

    private void setBackListener() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradeActivity.this.onBackPressed();
            }
        });
    }

    private void bindViews() {
        this.backButton = (Button) findViewById(R.id.img_crosssymbol);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_upgrade);
        bindViews();
        setBackListener();
    }
}
