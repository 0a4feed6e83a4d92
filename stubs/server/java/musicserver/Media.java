/*
 * Stand-in for the app's real music server, which cannot be had (see stubs/server/PROTOCOL.md).
 * Media: the files the server hands out are computed here, never read from disk: solid-colour
 * PNG images, short silent MP3s (MPEG-1 Layer III frames behind an ID3v2.3 tag with title and
 * artist) and small zip files standing in for game APKs.
 */
package musicserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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

    /** A small zip standing in for an APK: it names the package, version and title. */
    static byte[] apk(String packageName, String versionName, String title) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            ZipEntry entry = new ZipEntry("assets/app.txt");
            entry.setTime(1407715200000L);
            zip.putNextEntry(entry);
            zip.write(("package=" + packageName + "\nversion=" + versionName + "\ntitle=" + title + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
