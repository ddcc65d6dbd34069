/*
 * Shows a single music notification with id 0x10, whose custom layout shows the track and singer
 * and whose tap opens MusicPlayerActivity. showNotification builds it on the first call and
 * otherwise hands off to updateNotification, which rewrites both texts and posts again under the
 * same id. clearNotification cancels it and drops the object, so the next show builds a new one.
 */
package com.velrevio.share.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lanrefen.airmboiutils.R;
import com.velrevio.share.activity.MusicPlayerActivity;

public class NotificationUtil {
  private Context context;
  
  private Notification notif;
  private NotificationManager manager;
  
  public NotificationUtil(Context context){
    this.context = context;
    manager = (NotificationManager)
        context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
  
  public synchronized void showNotification(String musicName, String singer){
    // Here notif is known to be non-null, which updateNotification relies on.
    if(notif!=null){
      updateNotification(musicName, singer);
    }else{
      notif = new Notification();
      // 设置状态栏的通知图标
      notif.icon = R.drawable.ic_launcher;
      // 设置状态栏的显示的信息
      notif.tickerText = musicName;
      // 你按通知后到哪里去，这个Intent是很容易看到的
      Intent intent = new Intent(context, MusicPlayerActivity.class);      
      // 这里我们用这个PendingIntent来包装我们的Intent
      PendingIntent pIntent = PendingIntent.getActivity(context,0, intent, 
          PendingIntent.FLAG_IMMUTABLE);
      notif.contentView = new RemoteViews(context.getPackageName(), com.velrevio.share.activity.R.layout.music_notification_view);
      notif.contentView.setTextViewText(com.velrevio.share.activity.R.id.music_name, musicName);
      notif.contentView.setTextViewText(com.velrevio.share.activity.R.id.music_singer, singer);
      notif.contentIntent = pIntent;
      // 第一个参数就是NOTIFICATION_ID，这个很重要，同一应用中不同的通知要使用不同的ID，
      // 例如下载的时候需要显示进度，同时还有文件需要下载，这时候需要使用不同的ID来控制两个通知
      // 如果需要更新一个状态栏通知的内容,只要ID仍然使用原来的,只是status对象里面的事件信息改变了一下,然后重新notify一下就可以
      manager.notify(0x10, notif);
    }
  }

  /**
   * Needs showNotification to have run since the last clear, otherwise notif is null and this
   * throws a NullPointerException.
   */
  public void updateNotification(String musicName, String singer){
    notif.contentView.setTextViewText(com.velrevio.share.activity.R.id.music_name, musicName);
    notif.contentView.setTextViewText(com.velrevio.share.activity.R.id.music_singer, singer);
    manager.notify(0x10, notif);
  }
  
  public void clearNotification(){
    if(notif!=null){
      // Same id as in notify, so exactly this notification is removed.
      manager.cancel(0x10);    
      notif = null;
      System.gc();
    }
  }
  
  /**
   * @return the context
   */
  public Context getContext() {
    return context;
  }

  /**
   * @param context the context to set
   */
  public void setContext(Context context) {
    // The manager stays the one obtained from the constructor's context.
    this.context = context;
  }
}
