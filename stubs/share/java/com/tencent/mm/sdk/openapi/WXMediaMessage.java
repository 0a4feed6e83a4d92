/*
 * Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no
 * registry serves: only the members the app calls. It stands in for the WeChat app too: a request
 * is taken as a successful share, answered through the app's WXEntryActivity (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What a message carries: a song (WXMusicObject) or a web page (WXWebpageObject). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
