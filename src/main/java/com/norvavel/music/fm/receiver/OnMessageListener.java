/*
 * Callback whose single method receives a Smack XMPP Message.
 */
package com.norvavel.music.fm.receiver;

import org.jivesoftware.smack.packet.Message;

public interface OnMessageListener {
	public void processMessage(Message message);
}
