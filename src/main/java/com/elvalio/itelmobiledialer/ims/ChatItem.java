package com.elvalio.itelmobiledialer.ims;

/**
 * One chat entry. Only the type of SendMessageActivity's unused chatItem field.
 */
final class ChatItem {
}
