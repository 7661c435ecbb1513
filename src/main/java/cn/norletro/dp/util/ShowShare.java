/*
 * setShareTitle keeps the share fields in static state, and showShare builds a plain-text
 * ACTION_SEND chooser from them.
 */
package cn.norletro.dp.util;

import android.content.Intent;
import android.text.TextUtils;

import cn.norletro.dp.appliaction.MyApplication;

/**
 * 分享：用系统的分享面板（ACTION_SEND）分享标题、描述、链接和图片地址
 */
public class ShowShare {
    /**
     * Static, so the values last until the next setShareTitle and are shared by all callers.
     */
    private static String title;
    private static String desc;
    private static String link;
    private static String imgUrl;

    public static void setShareTitle(String shareTitle, String shareDesc, String shareLink, String shareImgUrl) {
        title = shareTitle;
        desc = shareDesc;
        link = shareLink;
        imgUrl = shareImgUrl;
    }

    public static void showShare() {
        StringBuilder text = new StringBuilder();
        // Empty or null parts are skipped and the rest joined by newlines, so desc, link and
        // imgUrl all set give three lines.
        for (String part : new String[]{desc, link, imgUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(intent, title);
        // NEW_TASK is required because the chooser is started from the application context, not
        // from an Activity.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(chooser);
    }
}
