package com.talriria.concordance.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.talriria.concordance.R;

/**
 * Briefly runs in the foreground to start {@link MyService}, then stops itself.
 */
public class ForegroundService extends Service {
    public static String channelId = "SERVICE_ID";

    // Utility Bind method
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification Channel is required from Android Version Oreo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the Notification Channel.
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    "Todays Bible Verse",
                    NotificationManager.IMPORTANCE_NONE
            );
            // The channel has an id of its own, so its lack of importance never reaches the
            // daily verse's channel.
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // Register the channel.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.concordance)
                    .setContentTitle("Todays Bible Verse")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            // On Oreo and above the service must call startForeground soon after it is started in
            // the foreground, before it can start MyService.
            startForeground(2, notification);
            Intent intent = new Intent(this, MyService.class);
            startService(intent);
            // Removes the temporary notification at once; on older versions none of this runs and
            // the service is not stopped here.
            stopForeground(true);
            stopSelf();
        }
    }
}
