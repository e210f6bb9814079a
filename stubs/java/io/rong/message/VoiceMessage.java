// Stand-in for RongCloud's VoiceMessage: a voice IM message; its details travel in the extra.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
