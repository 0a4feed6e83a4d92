/*
 * Registers itself with an XMPP connection's chat manager so that every new chat, opened here or
 * by a peer, gets a listener that prints each incoming message as sender and body and stores that
 * chat in Main.chats under the sender's JID. initialize must run before any chat is reported.
 */
package com.norvavel.music.fm.xmpp;

import com.norvavel.music.fm.activity.Main;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class XmppMessageManager implements ChatManagerListener {
	private ChatManager manager = null;
	private XMPPConnection _connection;

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		chat.addMessageListener(new MessageListener() {

			@Override
			public void processMessage(Chat c, Message message) {
				System.out.println(message.getFrom() + ":" + message.getBody());
				//一个JID只生成一个会话
				if(!Main.chats.containsKey(message.getFrom())){
					Main.chats.put(message.getFrom(),c);
				}
			}
		});
	}

	/**
	 * Keeps the connection, then registers this object as the chat listener, which is what makes
	 * chatCreated fire.
	 */
	public void initialize(XMPPConnection con) {
		_connection = con;
		manager = _connection.getChatManager();
		manager.addChatListener(this);
	}

}
