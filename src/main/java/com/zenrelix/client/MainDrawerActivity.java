/*
 * Hosts the services list in content_frame and sends the user to MattersActivity in two cases:
 * from the menu button, or when the launching intent carries a new_chat_message extra. The check
 * runs in both onCreate and onNewIntent, so a chat intent that reaches an instance already running
 * is handled too.
 */
package com.zenrelix.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrelix.client.fragments.ServiceFragment;
import com.zenrelix.client.parse.ParseContent;
import com.zenrelix.client.utils.PreferenceHelper;

/**
 * Home screen: shows the services list (ServiceFragment). The action bar's menu button opens
 * MattersActivity. A chat push starts this screen with "new_chat_message"; the extras are handed on
 * to MattersActivity, which opens that chat.
 */
public class MainDrawerActivity extends ActionBarBaseActivitiy {

    public ParseContent pContent;
    public PreferenceHelper pHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        pContent = new ParseContent(this);
        pHelper = new PreferenceHelper(this);
        // On recreation the FragmentManager restores the fragment itself; replacing it again would
        // build a second ServiceFragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, ServiceFragment.newInstance()).commit();
        }
        openChatFromNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the one that first started the
        // screen.
        setIntent(intent);
        openChatFromNotification(intent);
    }

    private void openChatFromNotification(Intent intent) {
        if (intent.getStringExtra("new_chat_message") != null) {
            Intent matters = new Intent(this, MattersActivity.class);
            // All extras are copied, not only new_chat_message, so MattersActivity sees everything
            // else the sender put in too.
            matters.putExtras(intent.getExtras());
            startActivity(matters);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnActionMenu:
                startActivity(new Intent(this, MattersActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isValidate() {
        return false;
    }
}
