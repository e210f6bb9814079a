// Stand-in for RongCloud's ImageMessage: a image IM message; its details travel in the extra.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
}
