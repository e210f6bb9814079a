/*
 * Builds one key for a pair of user ids that is the same whichever id is given first.
 */
package com.welvivia.chat.utils;

public class ChatUtils {

    public static String getChatId(long fromId, long toId) {
        StringBuffer sb = new StringBuffer();
        // The smaller id goes first, so (7, 3) and (3, 7) both give "3-7"; equal ids take the else
        // branch.
        if (fromId < toId) {
            sb.append(fromId).append("-").append(toId);
        } else {
            sb.append(toId).append("-").append(fromId);
        }
        return sb.toString();
    }
}
