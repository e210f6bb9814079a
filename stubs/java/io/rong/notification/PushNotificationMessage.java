// Stand-in for RongCloud's PushNotificationMessage: the push notice handed to OnReceivePushMessageListener.
package io.rong.notification;

public class PushNotificationMessage {
}
