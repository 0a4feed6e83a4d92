/*
 * Callback that a GIF decoder calls after parsing, with a status flag and a frame index.
 */
package com.dordavo.android.util;

/**
 * 实现该接口，在解码gif图片完成之后，会调用该接口函数
 */
public interface GifAction {
	
	public void parseOk(boolean parseStatus, int frameIndex);
}
