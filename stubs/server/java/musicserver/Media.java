/*
 * Stand-in for the app's real music server, which cannot be had (see stubs/server/PROTOCOL.md).
 * Media: the files the server hands out are computed here, never read from disk: solid-colour
 * PNG images, short silent MP3s (MPEG-1 Layer III frames behind an ID3v2.3 tag with title and
 * artist) and small APKs for the games (a binary AndroidManifest.xml, no code).
 */
package musicserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    /** 128 kbit/s, 44.1 kHz, mono, no padding: 144 * 128000 / 44100 = 417 bytes a frame. */
    private static final byte[] MP3_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4};
    private static final int MP3_FRAME = 417;

    private Media() {
    }

    /** A w x h PNG filled with one colour (0xRRGGBB). */
    static byte[] png(int rgb, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A colour for a name that has none in the seed data: stable, and mid-bright. */
    static int colourOf(String name) {
        int h = name.hashCode();
        return 0x404040 | (h & 0xBFBFBF);
    }

    /** Silence of about the given length, tagged with title and artist so each song differs. */
    static byte[] mp3(String title, String artist, int seconds) {
        try {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            id3Frame(frames, "TIT2", title);
            id3Frame(frames, "TPE1", artist);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int size = frames.size();
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0,
                (byte) ((size >> 21) & 0x7F), (byte) ((size >> 14) & 0x7F), (byte) ((size >> 7) & 0x7F), (byte) (size & 0x7F)});
            frames.writeTo(out);
            byte[] frame = new byte[MP3_FRAME];
            System.arraycopy(MP3_HEADER, 0, frame, 0, 4);
            int count = Math.max(1, seconds) * 44100 / 1152;
            for (int i = 0; i < count; i++) out.write(frame);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void id3Frame(ByteArrayOutputStream out, String id, String text) throws IOException {
        byte[] value = text.getBytes(StandardCharsets.UTF_16); // big-endian with byte order mark
        DataOutputStream d = new DataOutputStream(out);
        d.write(id.getBytes(StandardCharsets.ISO_8859_1));
        d.writeInt(value.length + 1);
        d.writeShort(0);
        d.write(1); // text encoding: UTF-16 with BOM
        d.write(value);
    }

    /**
     * A small APK: a zip holding only AndroidManifest.xml in Android's binary XML, naming the package,
     * its version and its title, so that a package manager can read it as an archive.
     */
    static byte[] apk(String packageName, int versionCode, String versionName, String title) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            ZipEntry entry = new ZipEntry("AndroidManifest.xml");
            entry.setTime(1407715200000L);
            zip.putNextEntry(entry);
            zip.write(manifest(packageName, versionCode, versionName, title));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final int NO_INDEX = -1;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_INT_DEC = 0x10;

    /**
     * manifest(versionCode, versionName, package) with application(label) in binary XML: a string
     * pool (the three android: attribute names first, matching the resource map), the resource map,
     * then the namespace and element chunks.
     */
    private static byte[] manifest(String packageName, int versionCode, String versionName, String title) {
        String[] strings = {"versionCode", "versionName", "label", "android",
                "http://schemas.android.com/apk/res/android", "package", "manifest", packageName, versionName,
                "application", title};
        int[] attrIds = {0x0101021b, 0x0101021c, 0x01010001};
        ByteBuffer pool = le(65536);
        int dataStart = 28 + 4 * strings.length;
        ByteBuffer data = le(65536);
        ByteBuffer offsets = le(4 * strings.length);
        for (String s : strings) {
            offsets.putInt(data.position());
            data.putShort((short) s.length());
            for (char c : s.toCharArray()) data.putChar(c);
            data.putShort((short) 0);
        }
        while (data.position() % 4 != 0) data.put((byte) 0);
        pool.putShort((short) 0x0001).putShort((short) 28).putInt(dataStart + data.position())
                .putInt(strings.length).putInt(0).putInt(0).putInt(dataStart).putInt(0);
        pool.put(offsets.array()).put(data.array(), 0, data.position());

        ByteBuffer body = le(65536);
        body.putShort((short) 0x0180).putShort((short) 8).putInt(8 + 4 * attrIds.length);
        for (int id : attrIds) body.putInt(id);
        node(body, 0x0100, 24).putInt(3).putInt(4);
        startElement(body, 6, 3);
        attribute(body, 4, 0, NO_INDEX, TYPE_INT_DEC, versionCode);
        attribute(body, 4, 1, 8, TYPE_STRING, 8);
        attribute(body, NO_INDEX, 5, 7, TYPE_STRING, 7);
        startElement(body, 9, 1);
        attribute(body, 4, 2, 10, TYPE_STRING, 10);
        node(body, 0x0103, 24).putInt(NO_INDEX).putInt(9);
        node(body, 0x0103, 24).putInt(NO_INDEX).putInt(6);
        node(body, 0x0101, 24).putInt(3).putInt(4);

        ByteBuffer xml = le(8 + pool.position() + body.position());
        xml.putShort((short) 0x0003).putShort((short) 8).putInt(xml.capacity());
        xml.put(pool.array(), 0, pool.position()).put(body.array(), 0, body.position());
        return xml.array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A node chunk's header: type, header size 16, size, line 1, no comment. */
    private static ByteBuffer node(ByteBuffer b, int type, int size) {
        return b.putShort((short) type).putShort((short) 16).putInt(size).putInt(1).putInt(NO_INDEX);
    }

    private static void startElement(ByteBuffer b, int name, int attributes) {
        node(b, 0x0102, 36 + 20 * attributes).putInt(NO_INDEX).putInt(name)
                .putShort((short) 20).putShort((short) 20).putShort((short) attributes)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0);
    }

    private static void attribute(ByteBuffer b, int ns, int name, int raw, int type, int value) {
        b.putInt(ns).putInt(name).putInt(raw).putShort((short) 8).put((byte) 0).put((byte) type).putInt(value);
    }
}
