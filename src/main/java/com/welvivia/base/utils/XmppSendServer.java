/*
 * Declares an empty class with no fields or methods.
 */
package com.welvivia.base.utils;

public class XmppSendServer {
}
