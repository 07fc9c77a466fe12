/*
 * Stand-in for the JPush SDK's NotificationMessage: a push notification, of which the app reads
 * the extras (a JSON string). The stand-in receives no pushes, so it never makes one.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    /**
     * The SDK's class has more fields, such as the title and content.
     */
    public String notificationExtras;
}
