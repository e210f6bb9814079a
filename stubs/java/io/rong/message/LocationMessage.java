// Stand-in for RongCloud's LocationMessage: a location IM message; its details travel in the extra.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
}
