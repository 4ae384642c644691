/*
 * Schedules and cancels one wake-up alarm per flash-sale item, delivered as a broadcast to
 * KillAlarmReceiver. Both public methods build the same PendingIntent keyed by the item id. A
 * later create therefore replaces the alarm set earlier for that id, and a cancel removes it.
 */
package com.symerio.miaosha.util.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.symerio.miaosha.MiaoShaApplication;
import com.symerio.miaosha.bean.kill.KillBean;
import com.symerio.miaosha.global.Globe;
import com.symerio.miaosha.receiver.KillAlarmReceiver;

public class AlarmSetUtil {

	/**
	 * 基于闹铃
	 * @param killVo
	 */
	public static void createAlarmWithTime(KillBean killVo){
		Context context = MiaoShaApplication.getInstance().getApplicationContext();
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);   
        // The request code is the item id. With FLAG_UPDATE_CURRENT, a matching pending intent
        // keeps its identity but takes the new extras.
        PendingIntent sender = PendingIntent.getBroadcast(context,killVo.getId(),generateAlarmIntent(context, killVo),PendingIntent.FLAG_UPDATE_CURRENT);
        
        // 取消闹铃,如果有的话  
        am.cancel(sender);
        
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  
        	// Fires at the item's begin time in epoch milliseconds plus the
        	// Globe.REQUEST_TIMESTAMP offset, waking the device if it sleeps.
        	am.set(AlarmManager.RTC_WAKEUP, killVo.getBeginTime().getTime()+Globe.REQUEST_TIMESTAMP, sender);  
        } else {  
        	// From KitKat on, set() may be deferred by the system, so setExact keeps the fire
        	// time.
        	am.setExact(AlarmManager.RTC_WAKEUP, killVo.getBeginTime().getTime()+Globe.REQUEST_TIMESTAMP, sender);  
        }  

	}
	
	/**
	 * 取消闹铃
	 * 
	 */
	public static void cancelAlarmWithTime(KillBean killVo) {
		Context context = MiaoShaApplication.getInstance().getApplicationContext();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);               
        // Must match the intent built at creation, with the same id and receiver, or the cancel
        // finds nothing to remove.
        PendingIntent sender = PendingIntent.getBroadcast(context,killVo.getId(),generateAlarmIntent(context, killVo),PendingIntent.FLAG_UPDATE_CURRENT);
        // 取消闹铃,如果有的话
        am.cancel(sender);
	}
	
	/**
	 * Extras take no part in matching pending intents; only the request code and the receiver
	 * class do.
	 */
	private static Intent generateAlarmIntent(Context context,KillBean killVo) {
		Intent intent = new Intent(context,KillAlarmReceiver.class);
        intent.putExtra("kill_id", killVo.getId());
        intent.putExtra("kill_img", killVo.getImg());
        intent.putExtra("kill_title", killVo.getTitle());
        return intent;
	}

}
