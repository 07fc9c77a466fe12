/*
 * Stand-in for the JPush SDK's CmdMessage (the result of an SDK command), the type of
 * JPushMessageReceiver.onCommandResult. The stand-in runs no SDK commands, so it never makes one.
 */
package cn.jpush.android.api;

public class CmdMessage {
}
