/*
 * Passes post text through UIHelper.addTextSpan into a TextView, or through handleSpan and
 * filterImageTag directly, and inspects the Spanned that comes back. onlySpan is the shared check.
 * It finds a fragment and requires exactly one span of the given type over it. That span must
 * start and end exactly at the fragment's bounds, so a span that spills into the neighbouring text
 * fails. The link test also fires the ClickableSpan and reads the intent it started from the
 * application's shadow.
 */
package com.elranex.minioa.dao.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The styled post text the feed shows through UIHelper.addTextSpan / handleSpan / filterImageTag. */
@RunWith(RobolectricTestRunner.class)
public class UIHelperSpanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails unless addTextSpan leaves styled text in the view; only then is the cast safe to make.
     */
    private Spanned shown(String content) {
        TextView tv = new TextView(app);
        UIHelper.addTextSpan(tv, app, content);
        assertTrue("the text view holds a styled text", tv.getText() instanceof Spanned);
        return (Spanned) tv.getText();
    }

    private static <T> T onlySpan(Spanned s, String part, Class<T> type) {
        // indexOf takes the first occurrence. For example, "[微笑]" in "早[微笑]，[不是表情]" starts at 1,
        // so the span must cover exactly 1 to 5.
        int start = s.toString().indexOf(part);
        assertTrue(part + " is in the text", start >= 0);
        T[] spans = s.getSpans(start, start + part.length(), type);
        assertEquals(type.getSimpleName() + " on " + part, 1, spans.length);
        assertEquals("span starts at " + part, start, s.getSpanStart(spans[0]));
        assertEquals("span ends with " + part, start + part.length(), s.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void linkIsClickableOverExactlyItsTextAndOpensIt() {
        String url = "http://example.com/a?b=1";
        TextView tv = new TextView(app);
        // Link text sits between other words so that spans which stretch too far into the
        // surrounding text are caught.
        UIHelper.addTextSpan(tv, app, "看这里 " + url + " 好");
        Spanned s = (Spanned) tv.getText();

        ClickableSpan link = onlySpan(s, url, ClickableSpan.class);
        // The range from 0 to the link covers "看这里 " (4 characters) and must hold no
        // ClickableSpan.
        assertEquals("no click outside the link", 0, s.getSpans(0, s.toString().indexOf(url), ClickableSpan.class).length);
        // A TextView passes taps to ClickableSpans only when it has a movement method, so
        // addTextSpan must set one.
        assertNotNull("links take taps", tv.getMovementMethod());

        link.onClick(tv);
        // The span starts the activity from the application context, so the application's shadow
        // records it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("tapping the link opens it", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void mentionsAndTopicsAreColouredButMailAddressesAndPlainTextAreNot() {
        Spanned s = shown("你好 @张三 看 #周报# 发到 me@mail.com");

        onlySpan(s, "@张三", ForegroundColorSpan.class);
        onlySpan(s, "#周报#", ForegroundColorSpan.class);
        // The range 0 to 2 is the plain "你好" and must carry no colour.
        assertEquals(0, s.getSpans(0, 2, ForegroundColorSpan.class).length);
        int mail = s.toString().indexOf("me@mail.com");
        assertEquals("an e-mail address is no mention", 0,
                s.getSpans(mail, mail + "me@mail.com".length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void knownEmojiCodeBecomesAnImageAndUnknownBracketsStayText() {
        // 微笑 is the first of util.Expression's faces
        Spanned s = UIHelper.handleSpan(app, "早[微笑]，[不是表情]").span;

        // The text is unchanged: the image span lies over the code's characters instead of
        // replacing them.
        assertEquals("早[微笑]，[不是表情]", s.toString());
        onlySpan(s, "[微笑]", ImageSpan.class);
        int other = s.toString().indexOf("[不是表情]");
        // Everything from the unknown bracket code to the end must hold no ImageSpan.
        assertEquals(0, s.getSpans(other, s.length(), ImageSpan.class).length);
    }

    @Test
    public void imageTagsAreReplacedInPlainAndStyledText() {
        String content = "前<img src=\"a/b.jpg\" wh=\"1.500000\"/>中<IMG src=\"file:///c.png\">后";

        // Lower-case img with a wh attribute and upper-case IMG with a file URL are both replaced,
        // so tag matching ignores case and attributes.
        assertEquals("前[图片]中[图片]后", UIHelper.filterImageTag(content, "[图片]"));
        assertEquals("前 中 后", UIHelper.filterImageTag(content, " "));
        assertEquals("a null text filters to empty", "", UIHelper.filterImageTag(null, "[图片]"));
        // addTextSpan applies the same replacement before it styles the text.
        assertEquals("the feed shows tags as [图片]", "前[图片]中[图片]后", shown(content).toString());
    }
}
