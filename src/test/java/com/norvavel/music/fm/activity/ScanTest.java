/*
 * Walks the binding of an account by QR code. The 我的 tab starts TwoDimensionCodeActivity, and the
 * test feeds it a camera preview frame that holds a generated QR code. The scanner then starts
 * Scan, which asks MusicServer to bind. scan() consumes the next started activity intent, so each
 * call must follow exactly one action that opens the scanner. The test runs a fresh bind, an
 * expired key, a key of another account with the binding replaced, then a cancel and a rebind, and
 * it unbinds at the end.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.NewMainTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.Interactive;

import java.util.Arrays;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** N19: a 2-D code scanned from the 我的 tab binds the account; a second code replaces the binding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class ScanTest {
    // Width and height in pixels of both the drawn QR image and the camera preview size; they must
    // match, or the scanner would read the frame's bytes at the wrong size.
    private static final int SIZE = 240;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The camera shows the code: the scanner opens Scan, which asks the server to bind. */
    private Scan scan(String key) throws Exception {
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TwoDimensionCodeActivity.class.getName(), open.getComponent().getClassName());
        TwoDimensionCodeActivity scanner = Robolectric.buildActivity(TwoDimensionCodeActivity.class, open).setup().get();
        // The preview size is set on the camera passed to onPreviewFrame, so the scanner reads the
        // byte array as a SIZE by SIZE frame.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame("http://127.0.0.1:8637/bind?key=" + key), camera);
        Intent bind = shadowOf(app).getNextStartedActivity();
        // A decoded code makes the scanner start Scan and finish itself.
        assertTrue(scanner.isFinishing());
        Scan scan = Robolectric.buildActivity(Scan.class, bind).setup().get();
        TextView state = scan.findViewById(R.id.tv_state);
        // The state starts as the R.string.scan text. The wait ends once the server's answer
        // replaces it, or once the guide shows, which is how an expired key answers.
        idleUntil(() -> !state.getText().toString().equals(scan.getString(R.string.scan))
                || scan.findViewById(R.id.iv_guide).getVisibility() == View.VISIBLE);
        return scan;
    }

    /** A camera preview frame (NV21) of the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // NV21 holds SIZE*SIZE luma bytes followed by half as many interleaved chroma bytes: at
        // 240 that is 57600 + 28800 = 86400 bytes.
        byte[] yuv = new byte[SIZE * SIZE * 3 / 2];
        // 128 is the neutral chroma value, which leaves the frame grey-scale; the loop below then
        // writes only the luma plane.
        Arrays.fill(yuv, (byte) 128);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // A dark module becomes luma 0 and a light one 255. BitMatrix.get takes x before
                // y, and the luma plane is stored row by row.
                yuv[y * SIZE + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return yuv;
    }

    @Test
    public void aScannedCodeBindsTheAccountAndASecondReplacesIt() throws Exception {
        MusicServer.ensureStarted();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Tab 4 is the 我的 tab, which holds rl_scan.
        main.SetbarClickEvent(4);
        main.getCurrentActivity().findViewById(R.id.rl_scan).performClick();
        Scan scan = scan("QR7F3A");
        assertEquals("绑定成功，您已绑定为网页版官方账号", ((TextView) scan.findViewById(R.id.tv_state)).getText().toString());
        // The sync button appears only after a successful bind.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.btn_synchronous).getVisibility());

        // an expired code: the guide shows, and a tap on the state scans again
        scan.findViewById(R.id.tv_state).performClick();
        scan = scan("QR0000");
        assertEquals(View.VISIBLE, scan.findViewById(R.id.iv_guide).getVisibility());

        // another account's code: the user replaces the binding
        scan.findViewById(R.id.tv_state).performClick();
        scan = scan("QR9C11");
        assertEquals("您已绑定网页版，是否更换绑定为电视版？",
                ((TextView) scan.findViewById(R.id.tv_state)).getText().toString());
        // Confirming the replacement sends a new request, so the state text changes again only
        // after the server answers.
        scan.findViewById(R.id.btn_modify_binding).performClick();
        TextView state = scan.findViewById(R.id.tv_state);
        idleUntil(() -> state.getText().toString().startsWith("绑定成功"));
        assertEquals("绑定成功，您已绑定为电视版官方账号", state.getText().toString());

        // unbinding (the tasks run in turn): the next scan of that code binds afresh
        scan.findViewById(R.id.btn_cancel_binding).performClick();
        assertTrue(scan.isFinishing());
        main.getCurrentActivity().findViewById(R.id.rl_scan).performClick();
        assertEquals("绑定成功，您已绑定为电视版官方账号",
                ((TextView) scan("QR9C11").findViewById(R.id.tv_state)).getText().toString());
        new Interactive(main).cancelBind("QR9C11"); // the device unbound again for the tests after this one
    }
}
