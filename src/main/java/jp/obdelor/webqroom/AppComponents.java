package jp.obdelor.webqroom;

import jp.obdelor.webqroom.c.NotificationHandler;

/**
 * What the framework needs from the app's own classes outside an activity.
 */
public interface AppComponents {
    NotificationHandler getNotificationHandler();
}
