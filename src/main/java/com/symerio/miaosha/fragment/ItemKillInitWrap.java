/*
 * Fills one flash-sale row from a KillBean and handles a tap on it. initKillItem loads the image,
 * title, price and cashback tag. It then reads the kill's status twice: first to pick the button
 * colour, button text and clock line, then to pick the stock caption in the outlined box.
 * initConvertViewClick logs a click event with the kill's id and title, then opens the detail
 * screen for that id. Both methods are static and keep no state between calls.
 */
package com.symerio.miaosha.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerio.miaosha.R;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.bean.kill.KillBean;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.global.UMengCustomClickUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * 用途：用来初始化各种ItemView 中的内容视图  及 点击动作
 */
public class ItemKillInitWrap {

    public ItemKillInitWrap() {

    }


    /**
     * Status codes are 0 ended, 1 running, 2 not yet started, and anything else sold out. The same
     * code drives both switches below, so a new status has to be handled in each of them.
     */
    public static void initKillItem(KillBean killVo, View convertView, Resources res, SimpleDateFormat formatter, Activity activity) {
        String title;
        String clockTitleText;

        int color;

        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.imageView_orders_item);
        ImgLoadUtil.displayImageWithAnimation(killVo.getImg(), imageView);

        TextView title_tv = (TextView) convertView
                .findViewById(R.id.item_title);
        title_tv.setText(killVo.getTitle());

        TextView price_tv = (TextView) convertView
                .findViewById(R.id.item_price);

        price_tv.setText("￥" + killVo.getPrice());

        TextView tag_tv = (TextView) convertView
                .findViewById(R.id.item_recash);
        // The tag is shown or hidden each time, so a reused row never keeps another kill's tag.
        if (killVo.getCashback() > 0.0F) {
            tag_tv.setVisibility(View.VISIBLE);
            tag_tv.setText("返现" + killVo.getCashbackReadableString() + "元");
        } else {
            tag_tv.setVisibility(View.GONE);
        }

        // Every branch assigns color, title and clockTitleText, which the code after the switch
        // reads.
        switch (killVo.getStatus()) {
            case 0: // 已结束
                color = Color.GRAY;
                title = "已经结束";
                clockTitleText = "秒杀已结束";
                break;
            case 1: // 进行中
                color = res.getColor(R.color.app_main_theme_color);
                title = "马上抢";
                // Changes the default time zone for the whole process, not only for this row.
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
                clockTitleText = "秒杀进行中 ";
                break;
            case 2: // 即将开始
                color = Color.parseColor("#FF00BD00");
                if (killVo.isHasOpenNotificationSet()) {
                    title = "已设置提醒";
                } else {
                    title = "提醒我";
                }
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
                // The begin time goes through the caller's formatter, for example "14:00:00 准时开抢"
                // with the HH:mm:ss pattern the kill list passes in.
                clockTitleText = formatter.format(killVo.getBeginTime()) + " 准时开抢";
                break;
            default:
                color = Color.GRAY;
                title = "已抢光";
                clockTitleText = "已经抢光啦";
                break;
        }

        TextView killBtn = (TextView) convertView.findViewById(R.id.item_kill_button);
        ((GradientDrawable) killBtn.getBackground().mutate()).setColor(color);
        killBtn.setText(title);

        TextView killBtnTitle = (TextView) convertView.findViewById(R.id.item_kill_button_title);
        ((GradientDrawable) killBtnTitle.getBackground().mutate()).setStroke(2, color);


        // Scales a fraction in 0..1 to a whole percent and truncates it, so 0.456 becomes 45.
        int killedPercent = (int) (killVo.getKilledPercent() * 100);//百分比
        switch (killVo.getStatus()) {
            case 0:
                title = "抢光了";
                break;
            case 1:

                // Below 40 the caption shows 剩余充足, 40 to 99 shows the percent (45 gives 已秒杀45%),
                // and exactly 100 shows 抢光了. Because the cast truncates, 0.999 gives 99 and is not
                // shown as sold out.
                if (killedPercent < 40) {
                    title = "剩余充足";
                } else {
                    if (killedPercent == 100) {
                        title = "抢光了";
                    } else {
                        title = "已秒杀" + killedPercent + "%";
                    }
                }
                break;
            case 2:
                title = "即将开始";
                break;
            default:
                title = "抢光了";
                break;
        }

        killBtnTitle.setText(title);

        TextView clockTitle = (TextView) convertView.findViewById(R.id.clock_title);
        clockTitle.setText(clockTitleText);
    }

    /**
     * String.valueOf turns a null title into the text "null" rather than failing. The detail
     * screen receives only the id, under kill_detail_id.
     */
    public static void initConvertViewClick(final KillBean killVo, String umengEventId, Activity activity, Fragment fragment) {
        //友盟统计
        HashMap<String, String> clickEventMap = new HashMap<String, String>();
        clickEventMap.put("item_id", String.valueOf(killVo.getId()));
        clickEventMap.put("item_title", String.valueOf(killVo.getTitle()));
        UMengCustomClickUtil.umengEventStatic(activity, umengEventId, clickEventMap);

        Intent intent = new Intent();
        intent.setClass(activity, KillDetailActivity.class);
        intent.putExtra("kill_detail_id", killVo.getId());
        fragment.startActivity(intent);
    }

}
