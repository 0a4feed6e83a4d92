/*
 * Writes a small HTML file into the app's files directory, turns its absolute path into a content
 * URI with LocalFileContentProvider.constructUri, and reads it back through the content resolver,
 * so the URI's authority and the provider's file lookup are checked together.
 */
package com.norvavel.music.fm.contentprovider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N19: web pages read local files through the app's content provider. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileContentProviderTest {
    @Test
    public void servesALocalFileByItsPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File page = new File(app.getFilesDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("<p>hello</p>".getBytes(StandardCharsets.UTF_8));
        }
        // constructUri returns a string, so it is parsed before the authority can be read; the
        // resolver reaches the provider only through an authority it is registered under.
        Uri uri = Uri.parse(LocalFileContentProvider.constructUri(page.getAbsolutePath()));
        assertEquals("com.norvavel.fm.webview2", uri.getAuthority());
        // Comparing the decoded text shows the provider streams the file's bytes unchanged.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("<p>hello</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
