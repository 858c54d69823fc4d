/*
 * Adds one floating button to the activity's content view, pinned to the top-start corner. A tap
 * on it starts the SDK's login screen. show, hide and destroy act on that single button.
 */
package com.melbelia.sdk.c;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melbelia.sdk.R;
import com.melbelia.sdk.view.GDEMainView;

/**
 * The floating assistant over the game; a tap opens the login screen to switch accounts.
 */
public class AssistantView {

    private final Button button;

    public AssistantView(Activity activity) {
        button = new Button(activity);
        button.setText(R.string.gde_txt_assistant);
        // Each tap starts a new login-screen Activity on top of the game's activity.
        button.setOnClickListener(v -> activity.startActivity(new Intent(activity, GDEMainView.class)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // START puts the button top-left in left-to-right layouts and top-right in right-to-left
        // ones.
        params.gravity = Gravity.TOP | Gravity.START;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
    }

    public void show() {
        button.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        button.setVisibility(View.GONE);
    }

    public void destroy() {
        ((ViewGroup) button.getParent()).removeView(button);
    }
}
