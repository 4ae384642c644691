/*
 * Turns a scheduled flash-sale alarm broadcast into a notification. The intent carries the sale
 * id, title and image reference under the three key constants. onReceive hands the intent to
 * showNotification, which builds a notification that opens KillDetailActivity, replaces its layout
 * with a custom view holding the title and a synchronously loaded image, and plays a bundled
 * sound. An alarm without a sale id produces no notification.
 */
package com.symerio.miaosha.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.symerio.miaosha.R;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;

public class KillAlarmReceiver extends BroadcastReceiver {
    public static final String KILL_ID = "kill_id";
    public static final String KILL_TITLE = "kill_title";
    public static final String KILL_IMG = "kill_img";

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context, intent);
    }


    private void showNotification(Context context, Intent intent) {
        // The builder supplies the icon and the standard texts; its layout is later replaced by
        // the custom view.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("开始抢啦!")
                .setContentText(intent.getStringExtra(KillAlarmReceiver.KILL_TITLE));

        // -1 is the fallback for a missing extra and means "no sale", so nothing is posted at all.
        int killId = intent.getIntExtra(KILL_ID, -1);
        if (killId != -1) {
            Intent resultIntent = new Intent(context, KillDetailActivity.class);
            resultIntent.putExtra("kill_detail_id", killId);
            // Uses the same flag key that the push handler sets, so the detail screen sees both
            // kinds of launch alike.
            resultIntent.putExtra(MiPushMessageHandle.IS_FROM_NOTIFICATION, true);

            // The kill id as request code keeps each kill's PendingIntent apart, so FLAG_UPDATE_CURRENT
            // only refreshes the extras of the same kill's alert.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, killId, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(true);

            // Sets an ID for the notification, so it can be updated
            int mNotificationId = killId;
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The custom RemoteViews are set on the Notification after build, so they replace the
            // layout the builder produced.
            Notification notification = mBuilder.build();
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_kill_alarm_layout);
            contentView.setTextViewText(R.id.kill_alarm_title, intent.getStringExtra(KillAlarmReceiver.KILL_TITLE));
            // loadImageSync returns the bitmap before the next step runs, so the notification is
            // not posted until the image has loaded.
            contentView.setImageViewBitmap(R.id.kill_alarm_img, ImgLoadUtil.loadImageSync(intent.getStringExtra(KillAlarmReceiver.KILL_IMG)));
            notification.contentView = contentView;

            // The sound is addressed by an android.resource URI built from the package name and
            // the raw resource id.
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tishi);
            // With the sale id as the notification id, a second alarm for the same sale replaces
            // the first instead of stacking.
            mNotifyMgr.notify(mNotificationId, notification);
        }
    }
}
