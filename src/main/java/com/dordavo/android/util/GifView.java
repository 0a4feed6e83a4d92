/*
 * Plays a GIF from a raw resource. setGifImage starts a Decoder thread that reads the whole
 * resource and paints frame after frame onto a full-screen canvas; through report and parseOk,
 * each frame posts coverReady and the end posts finished onto the UI thread. Frames form a chain
 * from firstFrame, and nextFrame walks it, wrapping round and reposting itself after each frame's
 * delay. A newer setGifImage replaces decoder, so results of an older thread are dropped.
 */
package com.dordavo.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.norvavel.music.fm.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shows a GIF drawable. Its frames are decoded on a thread of their own, which reports each one
 * through parseOk; the view then shows them in turn, each for its own delay.
 */
public class GifView extends View implements GifAction {
	private static final String TAG = "GifView";

	/**
	 * WAIT_FINISH shows nothing until every frame is decoded; COVER shows the first frame meanwhile.
	 */
	public enum GifImageType {
		WAIT_FINISH, COVER
	}

	private GifImageType imageType = GifImageType.WAIT_FINISH;
	private GifFrame firstFrame;
	/**
	 * The frame on screen; null means nothing shown yet, which is how coverReady and finished
	 * decide to show the first frame.
	 */
	private GifFrame curFrame;
	/**
	 * Set by finished; showAnimation starts the loop only once it is true.
	 */
	private boolean decoded;
	private boolean animate = true;
	private Bitmap shown;
	/**
	 * volatile because the decoder thread compares itself with it in report while setGifImage may
	 * replace it.
	 */
	private volatile Decoder decoder;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts decoding the GIF with this drawable id. The frames of an earlier image are dropped.
	 */
	public void setGifImage(final int resId) {
		removeCallbacks(nextFrame);
		firstFrame = null;
		curFrame = null;
		decoded = false;
		shown = null;
		// The old Decoder keeps running; replacing this field is what makes its later reports be
		// ignored.
		decoder = new Decoder(getResources().openRawResource(resId));
		decoder.start();
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
	}

	/**
	 * Stops on the first frame.
	 */
	public void showCover() {
		animate = false;
		removeCallbacks(nextFrame);
		curFrame = firstFrame;
		show(curFrame);
	}

	/**
	 * Runs the frames in a loop, once they are all decoded.
	 */
	public void showAnimation() {
		animate = true;
		removeCallbacks(nextFrame);
		if (decoded && curFrame != null) {
			postDelayed(nextFrame, curFrame.delay);
		}
	}

	/**
	 * Called on the decoding thread: frameIndex 1 is the first frame, -1 the end of the image.
	 */
	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		if (!parseStatus) {
			LogUtil.Error(TAG, "gif decode failed");
			return;
		}
		// Runs on the decoder thread, so the work is posted to the UI thread; coverReady acts at
		// most once per image, since it sets curFrame.
		post(frameIndex == -1 ? finished : coverReady);
	}

	private final Runnable coverReady = new Runnable() {
		@Override
		public void run() {
			if (curFrame == null && firstFrame != null && imageType == GifImageType.COVER) {
				curFrame = firstFrame;
				show(curFrame);
			}
		}
	};

	private final Runnable finished = new Runnable() {
		@Override
		public void run() {
			decoded = true;
			if (curFrame == null) {
				curFrame = firstFrame;
				show(curFrame);
			}
			if (animate) {
				showAnimation();
			}
		}
	};

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (curFrame == null) {
				return;
			}
			curFrame = curFrame.nextFrame != null ? curFrame.nextFrame : firstFrame;
			show(curFrame);
			// A one-frame image is shown once and not rescheduled.
			if (firstFrame.nextFrame != null) {
				postDelayed(this, curFrame.delay);
			}
		}
	};

	private void show(GifFrame frame) {
		Bitmap bmp = frame == null ? null : frame.image;
		if (bmp == null) {
			return;
		}
		// All frames of one image share the canvas size, so within one image only the first frame
		// asks for a new layout.
		boolean resized = shown == null || shown.getWidth() != bmp.getWidth()
				|| shown.getHeight() != bmp.getHeight();
		shown = bmp;
		if (resized) {
			requestLayout();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = shown == null ? 0 : shown.getWidth();
		int h = shown == null ? 0 : shown.getHeight();
		// With no frame yet the view asks only for its padding; resolveSize lets an exact or
		// smaller parent spec win.
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shown != null) {
			canvas.drawBitmap(shown, getPaddingLeft(), getPaddingTop(), null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextFrame);
		super.onDetachedFromWindow();
	}

	/** Decodes GIF87a/89a: LZW, local and global colour tables, transparency, disposal. */
	private class Decoder extends Thread {
		private final InputStream in;

		Decoder(InputStream in) {
			this.in = in;
		}

		/** Hands the result on only while this is still the view's decoder. */
		private void report(boolean ok, int frameIndex, GifFrame first) {
			if (decoder == this) {
				if (first != null) {
					firstFrame = first;
				}
				parseOk(ok, frameIndex);
			}
		}

		private byte[] data;
		private int pos;

		private int u8() {
			// Past the end this yields 0 instead of throwing: as a size byte it ends subBlocks, as
			// a block label it stops the loop in run.
			return pos < data.length ? data[pos++] & 0xff : 0;
		}

		private int u16() {
			// Little-endian: bytes 0x40 then 0x01 give 0x0140, 320.
			return u8() | (u8() << 8);
		}

		private int[] colorTable(int size) {
			int[] table = new int[size];
			for (int i = 0; i < size; i++) {
				table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
			}
			return table;
		}

		/** The data sub-blocks that follow, joined. */
		private byte[] subBlocks() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n;
			while ((n = u8()) > 0 && pos + n <= data.length) {
				out.write(data, pos, n);
				pos += n;
			}
			return out.toByteArray();
		}

		@Override
		public void run() {
			int frames = 0;
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
				data = buf.toByteArray();
				pos = 0;
				// 13 bytes are the 6-byte signature and the 7-byte screen descriptor; only the GIF
				// prefix is checked, not the version.
				if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
					report(false, -1, null);
					return;
				}
				pos = 6;
				int width = u16(), height = u16(), packed = u8();
				u8(); // background colour index
				u8(); // pixel aspect ratio
				// Bit 0x80 marks a global table, sized 2 << n by the low three bits: n 7 gives 256
				// colours, n 0 gives 2.
				int[] global = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
				int[] canvas = new int[width * height];
				int delay = 100, transparent = -1, dispose = 0;
				GifFrame last = null;
				for (boolean more = true; more && pos < data.length;) {
					switch (u8()) {
					case 0x21: // extension
						if (u8() == 0xf9) { // graphic control
							u8();
							int flags = u8();
							// Disposal is bits 2 to 4: flags 0x08 give 2, clear the rectangle;
							// 0x0c give 3, restore the previous canvas.
							dispose = (flags >> 2) & 7;
							// Stored in hundredths of a second: 5 becomes 50 ms, and 0 falls back
							// to 100 ms.
							delay = u16() * 10;
							if (delay == 0) {
								delay = 100;
							}
							int index = u8();
							transparent = (flags & 1) != 0 ? index : -1;
							subBlocks();
						} else {
							subBlocks();
						}
						break;
					case 0x2c: // image
						int ix = u16(), iy = u16(), iw = u16(), ih = u16(), ipacked = u8();
						int[] table = (ipacked & 0x80) != 0 ? colorTable(2 << (ipacked & 7)) : global;
						int minCodeSize = u8();
						byte[] pixels = lzw(subBlocks(), minCodeSize, iw * ih);
						// Disposal 3 needs the canvas as it was before this frame, so it is copied
						// before drawing.
						int[] before = dispose == 3 ? canvas.clone() : null;
						for (int row = 0; row < ih; row++) {
							int y = iy + ((ipacked & 0x40) != 0 ? interlacedRow(row, ih) : row);
							// Pixels off the screen, with the transparent index, or outside the
							// colour table leave the canvas unchanged.
							for (int col = 0; col < iw && y < height; col++) {
								int x = ix + col, index = pixels[row * iw + col] & 0xff;
								if (x < width && index != transparent && table != null && index < table.length) {
									canvas[y * width + x] = table[index];
								}
							}
						}
						GifFrame frame = new GifFrame(Bitmap.createBitmap(canvas, width, height,
								Bitmap.Config.ARGB_8888), delay);
						if (last != null) {
							last.nextFrame = frame;
						}
						// frameIndex counts from 1, and the head of the chain travels with the
						// first report only.
						report(true, ++frames, last == null ? frame : null);
						last = frame;
						// Disposal acts after the frame is captured, so it only shapes the canvas
						// the next frame is drawn on.
						if (dispose == 2) {
							for (int row = iy; row < iy + ih && row < height; row++) {
								for (int x = ix; x < ix + iw && x < width; x++) {
									canvas[row * width + x] = 0;
								}
							}
						} else if (before != null) {
							canvas = before;
						}
						delay = 100;
						transparent = -1;
						dispose = 0;
						break;
					default: // 0x3b, the trailer, or anything unknown
						more = false;
					}
				}
				// A file with no image counts as failed, and failure never posts finished, so no
				// animation starts.
				report(frames > 0, -1, null);
			} catch (Exception e) {
				LogUtil.Error(TAG, "decode: " + e.getMessage());
				report(false, -1, null);
			}
		}
	}

	/** The image row that the n-th stored row of an interlaced image stands for. */
	private static int interlacedRow(int n, int height) {
		// For height 10 the passes hold 2, 1, 2 and 5 rows, so stored row 3 is image row 2 and
		// stored row 5 is image row 1.
		int pass1 = (height + 7) / 8, pass2 = (height + 3) / 8, pass3 = (height + 1) / 4;
		if (n < pass1) {
			return n * 8;
		}
		n -= pass1;
		if (n < pass2) {
			return n * 8 + 4;
		}
		n -= pass2;
		if (n < pass3) {
			return n * 4 + 2;
		}
		return (n - pass3) * 2 + 1;
	}

	/** Variable-length LZW, as GIF packs it: returns npix colour indices. */
	private static byte[] lzw(byte[] in, int minCodeSize, int npix) {
		// With minCodeSize 8, clear is 256, end 257 and the first free table code 258; codes start
		// 9 bits wide.
		int clear = 1 << minCodeSize, end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		byte[] out = new byte[npix];
		int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, avail = clear + 2;
		int old = -1, first = 0, bits = 0, datum = 0, p = 0, o = 0;
		while (o < npix) {
			while (bits < codeSize) {
				// Running out of input returns what was decoded, the rest of out staying 0.
				if (p >= in.length) {
					return out;
				}
				datum |= (in[p++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & mask;
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				mask = (1 << codeSize) - 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			if (code == end || code > avail) {
				break;
			}
			if (old == -1) {
				out[o++] = suffix[code];
				old = first = code;
				continue;
			}
			int incode = code, sp = 0;
			// A code one past the table stands for the previous string plus its own first byte.
			if (code == avail) {
				stack[sp++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[sp++] = (byte) first;
			if (avail < 4096) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) first;
				avail++;
				// Codes grow a bit when avail reaches the mask's limit: at avail 512 with 9-bit
				// codes, width becomes 10 and mask 1023, up to 12 bits.
				if ((avail & mask) == 0 && avail < 4096) {
					codeSize++;
					mask += avail;
				}
			}
			old = incode;
			while (sp > 0 && o < npix) {
				out[o++] = stack[--sp];
			}
		}
		return out;
	}
}
