/*
 * Stand-in for the JPush SDK's CustomMessage (a pushed in-app message), the type of
 * JPushMessageReceiver.onMessage. The stand-in receives no pushes, so it never makes one.
 */
package cn.jpush.android.api;

public class CustomMessage {
}
