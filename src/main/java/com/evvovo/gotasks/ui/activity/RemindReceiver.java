package com.evvovo.gotasks.ui.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evvovo.gotasks.R;

public class RemindReceiver extends BroadcastReceiver {
    private NotificationManager mNotificationManager;
    private int notificationId = 0x13B;
    private String content = "";
    private String contentTitle = "";
    private String week = "";
    private int geshu = 0;



    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.tiny.TodoNotificationRemind"))
        {
            // This id serves as both the notification id and the PendingIntent request code. A
            // later broadcast with the same id therefore replaces the earlier notification and its
            // tap intent.
            this.notificationId = intent.getIntExtra("todoRemindId",0x13B);
            this.week = intent.getStringExtra("weekStr");
            this.geshu = intent.getIntExtra("taskCount",0);


            // Example: taskCount 3 and weekStr "Monday" give the title "It is Monday today" and a
            // body starting "You have 3 tasks to complete today." with a second line. A count of
            // 0, or no count extra, gives the "No task today." texts.
            if (geshu == 0){
                contentTitle = "No task today.";
                content = "Tap to start organizing your day!";
            }else {
                contentTitle = "It is " + week + " today";
                content = "You have " + geshu + " tasks to complete today.\nLet's complete them one after another!";
            }

            sendNotification(context);
        }
    }

    private NotificationManager getNotificationManager(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    private NotificationCompat.Builder getNotificationBuilder(Context context, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("tiny_todo_id", "tiny_todo_name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("tiny_todo_name_des");
            // Creating a channel that already exists with this id does not add a second one, so
            // running this on every broadcast leaves a single channel.
            getNotificationManager(context).createNotificationChannel(channel);
        }

        Intent localIntent = new Intent();

        localIntent.setClass(context, StartActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack adds the parent activities declared for StartActivity in the manifest, so
        // back navigation from the opened screen follows that chain.
        stackBuilder.addParentStack(StartActivity.class);
        stackBuilder.addNextIntent(localIntent);
        PendingIntent pendingIntent;
        // From API level S a PendingIntent must state its mutability, hence FLAG_IMMUTABLE there.
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code but replaces
        // its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = stackBuilder.getPendingIntent(notificationId,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = stackBuilder.getPendingIntent(notificationId,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel id must equal the one created above for the notification to show on O and
        // later. setAutoCancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(context, "tiny_todo_id")
                .setContentTitle(contentTitle)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }

    private void sendNotification(Context context) {
        Log.e("AlarmReceiver", "sendNotification: ");
        Notification notification = getNotificationBuilder(context, content).build();
        getNotificationManager(context).notify(notificationId, notification);
    }

}
