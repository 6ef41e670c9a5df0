package com.evtenix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtenix.core.util.Constant;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.TextValidation;
import com.evtenix.mobile.ui.v1.views.SlickDialog;

/**
 * Receives the local REGISTRATION_COMPLETE and PUSH_NOTIFICATION broadcasts while MainActivity is
 * resumed. A push is shown as a dialog with its title and message. When its data carries a VIN
 * that isVIN accepts, OK opens the app for that VIN the way a notification tap does: MainActivity
 * is started again with the "slick.action" and "slick.vin" extras.
 */
public class EvteNixBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constant.REGISTRATION_COMPLETE.equals(intent.getAction())) {
            Log.d("Push notification registration complete");
        } else if (Constant.PUSH_NOTIFICATION.equals(intent.getAction())) {
            // The data keys come in a "data" bundle when there is one, otherwise beside the message.
            Bundle data = intent.getBundleExtra(Constant.PUSH_NOTIFICATION_DATA_KEY);
            if (data == null) data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            final String action = data.getString(Constant.PUSH_NOTIFICATION_DATA_ACTION_KEY);
            final String vin = data.getString(Constant.PUSH_NOTIFICATION_DATA_VIN_KEY);

            SlickDialog.createSlickDialog(intent.getStringExtra(Constant.PUSH_NOTIFICATION_TITLE_KEY),
                    intent.getStringExtra(Constant.PUSH_NOTIFICATION_MESSAGE_KEY), "OK", null,
                    !TextValidation.isVIN(vin) ? null : new SlickDialog.SlickDialogListener() {
                @Override
                public void onPrimaryButtonClicked() {
                    // CLEAR_TOP finishes the running MainActivity, and the new one reads the extras in onCreate.
                    Intent launch = new Intent(MainActivity.getInstance(), MainActivity.class);
                    launch.putExtra(Constant.PUSH_NOTIFICATION_DATA_ACTION_KEY, action);
                    launch.putExtra(Constant.PUSH_NOTIFICATION_DATA_VIN_KEY, vin);
                    launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.getInstance().startActivity(launch);
                }

                @Override
                public void onSecondaryButtonClicked() {
                }

                @Override
                public void onCancelled() {
                }
            });
        }
    }
}
