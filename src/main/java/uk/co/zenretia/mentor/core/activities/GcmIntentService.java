/*
 * Turns incoming cloud messages into notifications on the service's worker thread. onHandleIntent
 * reads the message type and text, drops a repeat of the last text within five seconds using
 * static fields shared by all intents in the process, and passes new text to sendNotification.
 * That method posts a notification that opens MessageDialog with the text, and broadcasts the
 * message within this app. The receiver's wake lock is released after every intent, whatever its
 * type.
 */
package uk.co.zenretia.mentor.core.activities;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.entities.AppConfiguration;
import uk.co.zenretia.mentor.core.entities.CloudMessage;

public class GcmIntentService extends IntentService {
    /**
     * Every notification uses this ID, so a new one replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;
    private static final String TAG = "IntentService";
    /**
     * The last message seen and its time in milliseconds; static, so they persist between intents
     * while the process lives, and they start empty and at 0 after a restart.
     */
    static CloudMessage oldMsg = new CloudMessage();
    static long lastTime = 0;

    public GcmIntentService(String name) {

        super("GcmIntentService");
    }

    /**
     * The system creates the service through this no-argument constructor.
     */
    public GcmIntentService() {

        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; message types that are
             * not recognized are ignored.
             *
             * Note: Extras in the data payload are provided as extras on the
             * intent.
             */
            CloudMessage msg = new CloudMessage();

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                msg.Message = "Send error: " + extras.toString();
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                msg.Message = "Deleted messages on server: " + extras.toString();
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // A missing "default" extra throws here and leaves Message null, so no
                // notification follows.
                try {
                    msg.Message = extras.getString("default").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean isNew = true;

                // skip a repeat of the same message within 5 seconds
                if (oldMsg.Message != null && oldMsg.Message.equals(msg.Message)) {
                    // Example: the same text at 10,000 ms and again at 13,500 ms gives 3.5 s,
                    // truncated to 3, so it is dropped; at 15,200 ms it gives 5 and is shown.
                    double seconds = (new Date().getTime() - lastTime) / 1000.0;
                    Log.e(TAG, "Time difference " + (int) seconds);

                    if ((int) seconds < 5)
                        isNew = false;
                }

                Log.e(TAG, "Repeat Nofication " + isNew + " " + msg.Message);
                Log.e(TAG, "Time Old/New " + lastTime + " / " + new Date().getTime());
                // Updated even for dropped repeats, so a text repeated every few seconds stays
                // suppressed.
                oldMsg = msg;
                lastTime = new Date().getTime();

                // a message without its text field is not shown
                if (isNew && msg.Message != null) {
                    sendNotification(msg);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it, then broadcast it.
    private void sendNotification(CloudMessage msg) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MessageDialog.class);

        intent.putExtra("msg", msg.Message);
        // Keeps the low 28 bits of the clock, always a non-negative int, as the request code, so
        // each notification gets its own PendingIntent and its own "msg" extra instead of reusing
        // an earlier one.
        int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                iUniqueId, intent, 0);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Only the title is used, so a configured title X gives "X Notification".
        AppConfiguration config = AppConfiguration.get(getAssets());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(config.title + " Notification")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg.Message))
                .setAutoCancel(true)
                .setSound(soundUri) // This sets the sound to play
                .setVibrate(new long[]{150, 150, 150})
                .setContentText(msg.Message);

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());


        Intent in = new Intent();
        in.putExtra("message", msg);
        in.setAction("Mentor_Receiver");
        // only this app receives the message
        in.setPackage(getPackageName());
        sendBroadcast(in);
    }
}
