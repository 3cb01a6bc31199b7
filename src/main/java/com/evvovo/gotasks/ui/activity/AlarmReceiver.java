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

public class AlarmReceiver extends BroadcastReceiver {
    private int notificationId = 215;
    private String status = "";
    private String statusTitle = "";
    private String taskTime="";
    private String taskName="";
    /**
     * Fetched once per receiver instance by getNotificationManager and reused after that.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.tiny.TodoNotification")) {
            notificationId = intent.getIntExtra("todoNotyId", 215);
            taskTime= intent.getStringExtra("taskTime");
            taskName= intent.getStringExtra("remindTaskName");
            // The task name becomes the notification title and the task time its body text.
            statusTitle=  taskName;
            status = taskTime;
            sendNotification(context);
        }
    }


    private NotificationManager getNotificationManager(Context app) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    private NotificationCompat.Builder getNotificationBuilder(Context context, String des) {
        // Channels exist only from API 26 on; the builder below posts to the same id tiny_todo_id,
        // so the two ids must stay equal.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {// 8.0 起需要通知渠道
            NotificationChannel mChannel = new NotificationChannel("tiny_todo_id", "tiny_todo_name", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("tiny_todo_name_des");
            getNotificationManager(context).createNotificationChannel(mChannel);
        }

        Intent intent = new Intent();

        intent.setClass(context, StartActivity.class);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

        taskStackBuilder.addParentStack(StartActivity.class);

        taskStackBuilder.addNextIntent(intent);

        // flag_immutable  PendingIntent.FLAG_IMMUTABLE=67108864=0x04000000
        PendingIntent mIntent = null;
        // From API 31 the extra flag named in the comment above is OR'd into FLAG_UPDATE_CURRENT;
        // the request code is the notification id, so each reminder id keeps its own
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mIntent = taskStackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | 0x04000000);

        } else {
            mIntent = taskStackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        // Auto-cancel removes the notification from the shade once it is tapped.
        return new NotificationCompat.Builder(context, "tiny_todo_id")
                .setContentTitle(statusTitle)
                .setContentText(status)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(mIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }

    private void sendNotification(Context context) {
        Log.e("AlarmReceiver","sendNotification: ");
        Notification notification = getNotificationBuilder(context, status).build();
        getNotificationManager(context).notify(notificationId, notification);
    }

}
