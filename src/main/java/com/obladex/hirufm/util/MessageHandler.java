package com.obladex.hirufm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {

    /**
     * Use to make toast message.
     * @param context is the parents context
     * @param message of the message
     * @param time length of the message
     */
    public static void createToast(final Context context, final String message, final int time) {
        // A time of 1 gives a short toast. Any other value, including 0, gives a long one.
        int timeLength = Toast.LENGTH_SHORT;
        if (time == 1) {
            timeLength = Toast.LENGTH_SHORT;
        } else {
            timeLength = Toast.LENGTH_LONG;
        }
        Toast.makeText(context, message, timeLength).show();
    }

    /**
     * Use to display the Alert Dialog to the user.
     * @param context is the parents context.
     * @param message of the message.
     */
    public static void displayMessageDialog(final Activity context, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Warning");
        builder.setMessage(message);
        // The negative button has no listener, so pressing OK only dismisses the dialog.
        builder.setNegativeButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Use to display Alert Dialog with Server Message which sended from the server.
     * @param context of the server Message.
     * @param jsonString is the Message as JSON object.
     */
    public static void displayServerMessageDialog(final Activity context, final String jsonString) {
        try {
            String message = null;
            // Stays 0 when the JSON fails to parse. That selects the Warning branch below.
            int messageCode = 0;
            try {
                Log.e("ADASO", jsonString);
                JSONObject ob = new JSONObject(jsonString);
                message = ob.getString("message");
                Log.e("Message 1", message);
                // msgcode is read as a string and then converted, so it must hold digits.
                messageCode = Integer.parseInt(ob.getString("msgcode"));
                Log.e("Message Code 1", "" + messageCode);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Only code 1 counts as success. Every other code, including 0, shows as a warning.
            if (messageCode == 1) {
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle("Successful");
            } else {
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("Warning");
            }
            builder.setMessage(message);
            builder.setNegativeButton("OK", null);
            AlertDialog alert = builder.create();

            alert.show();
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("MessageHandler Class", e.getMessage());
        }
    }
}
