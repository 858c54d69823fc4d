/*
 * Shows one centered guest-login button. A tap runs AccountLoginTask with LoginManager's callback
 * and fromLoginView set to true, so that after a successful login the task closes this screen
 * through LoginManager.
 */
package com.melbelia.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melbelia.sdk.R;
import com.melbelia.sdk.a.AccountLoginTask;
import com.melbelia.sdk.b.LoginManager;

/**
 * The SDK's login screen: a guest login, reported through LoginManager's callback.
 */
public class GDEMainView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        Button guest = new Button(this);
        guest.setText(R.string.gde_txt_guest_login);
        // The callback is read when the button is tapped, so it is whatever LoginManager holds at
        // that moment.
        guest.setOnClickListener(v -> new AccountLoginTask(this, LoginManager.getInstance().getLoginCallback(), true).execute());
        layout.addView(guest);
        setContentView(layout);
    }
}
