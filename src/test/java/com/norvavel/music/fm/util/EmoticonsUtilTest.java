/*
 * Round-trips the first emoticon in the parsed list. Its picture name goes into an img tag as the
 * edit box would hold it, and the text is turned into HTML. emoticonsToSign reduces that HTML to
 * the emoticon's sign, and SignToEmoticons turns the sign back into HTML whose only ImageSpan
 * names the same picture. The getter gives every img a 1 by 1 ColorDrawable, so Html.fromHtml
 * creates spans without loading any resource.
 */
package com.norvavel.music.fm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N13: an emoticon picked in the chat is sent as its sign and shown again as its picture. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonsUtilTest {
    private final Html.ImageGetter getter = source -> {
        Drawable drawable = new ColorDrawable();
        drawable.setBounds(0, 0, 1, 1);
        return drawable;
    };

    @Test
    public void emoticonTravelsAsItsSign() {
        Application app = RuntimeEnvironment.getApplication();
        List<Emoticon> emoticons = EmoticonsUtil.analysisEmoticons(app);
        Emoticon smile = emoticons.get(0);
        String image = smile.getImageName();
        // The image name, cut at its first dot, must resolve to a drawable resource id. A result
        // of zero would mean no drawable of that name exists.
        assertNotEquals(0, app.getResources().getIdentifier(image.substring(0, image.indexOf(".")), "drawable",
                app.getPackageName()));

        // as chatModule builds the text it sends from the edit box
        Spanned typed = Html.fromHtml("hi<img src=\"" + image + "\"/>", getter, null);
        // Both spellings of the paragraph wrapper are stripped, so only the text and the img tag
        // reach emoticonsToSign.
        String html = Html.toHtml(typed).replace("<p dir=\"ltr\">", "").replace("<p dir=ltr>", "").replace("</p>", "");
        // trim removes whitespace around the result, so the sent text can compare equal to "hi"
        // directly followed by the sign.
        String sent = EmoticonsUtil.emoticonsToSign(emoticons, html).trim();
        assertEquals("hi" + smile.getSign(), sent);

        // Only the sign is turned back into HTML here, so exactly one ImageSpan is expected, and
        // its source must be the original image name.
        Spanned shown = Html.fromHtml(EmoticonsUtil.SignToEmoticons(emoticons, sent), getter, null);
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(image, spans[0].getSource());
    }
}
