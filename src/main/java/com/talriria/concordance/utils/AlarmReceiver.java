package com.talriria.concordance.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talriria.concordance.R;
import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.databases.BibleDatabase;

import java.io.IOException;
import java.util.Random;

/**
 * Fires on the daily alarm, picks a random verse and posts it as a notification.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static String channelId = "VERSE_ID";
    public static String channelName = "VERSE";
    SharedPreferences sharedPreferences;
    private BibleDatabase bibleDatabase;

    private void showNotification(String[] message, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification Channel is required for Android Version Oreo and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the Notification Channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // Lights and vibration apply only when the channel is first created; later calls to
            // createNotificationChannel keep the existing settings.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // Register the channel.
            manager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("title", message[0]);
        intent.putExtra("message", message[1]);
        // FLAG_ONE_SHOT lets the tap intent be used once; the title and message extras carry the
        // verse to MainActivity. FLAG_UPDATE_CURRENT gives an earlier, untapped intent this
        // verse's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri ringToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.concordance)
                .setContentTitle(message[0])
                .setContentText(MainActivity.toSpanned(message[1]))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle() // This is used to stretch the notification content text to multiple lines
                        .bigText(MainActivity.toSpanned(message[1])))
                .setSound(ringToneUri)
                .setContentIntent(pendingIntent);

        // Send the notification.
        if (sharedPreferences.getBoolean("notificationsPref", true)) {
            // Every notification uses id 0, so a new verse replaces the previous one; the
            // preference defaults to on.
            manager.notify(0, builder.build());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        bibleDatabase = new BibleDatabase(context);

        try {
            bibleDatabase.prepareDatabase();
        } catch (IOException ioe) {
            // A failed database copy becomes an unchecked Error that ends the process.
            throw new Error("Unable to create database");
        }

        try {
            bibleDatabase.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // Get the verse to be passed to the Notification Builder as contents
        int index = new Random().nextInt(VerseReferences.references.length);
        // Stores the chosen index under "dailyVerse" for reading elsewhere.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("dailyVerse", index);
        // commit() writes synchronously, so the index is saved before the notification is shown.
        editor.commit();
        // getVerseText must return at least two entries: title at 0 and message text at 1.
        String[] verse = bibleDatabase.getVerseText(VerseReferences.references[index]);
        bibleDatabase.close();
        // The notification shows the verse without its Strong's numbers, as the home page does.
        verse[1] = VerseLinker.stripVerseRefs(verse[1]);

        // Call the builder method
        showNotification(verse, context);
    }
}
