/*
 * Builds a vertical list with one button per pay type from the GameModel's list, in the same
 * order. A tap closes this screen and starts paying with that type through GoogleIabHelper.
 */
package com.melbelia.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melbelia.sdk.R;
import com.melbelia.sdk.b.GoogleIabHelper;
import com.melbelia.sdk.b.SdkManager;

/**
 * Lists the game's pay types, one button each; the chosen type is paid through GoogleIabHelper.
 */
public class GDEOpView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // This needs a GameModel already stored by a successful init.
        for (int payType : SdkManager.getInstance().getGameModel().getFuQianList()) {
            Button button = new Button(this);
            button.setText(getString(R.string.gde_txt_pay_type, payType));
            button.setOnClickListener(v -> {
                // finish is called before pay, so this screen closes whatever pay opens next.
                finish();
                GoogleIabHelper.getInstance().pay(payType);
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
