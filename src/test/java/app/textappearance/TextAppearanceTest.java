/*
 * Applies TextAppearance styles to a TextPaint and records what the font callback reports. The
 * first test uses a style whose font resolves at once, and checks every paint attribute the style
 * sets plus a single synchronous callback. The second uses a style with a font resource, whose
 * callback arrives only after the main looper runs.
 */
package app.textappearance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextPaint;

import com.ellato.wcsandroid.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextAppearanceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A flat log of callback calls: a success adds two entries, the typeface and then the
     * synchronous flag, while a failure adds one entry, the reason.
     */
    private final List<Object> results = new ArrayList<>();
    private final TextAppearanceFontCallback recorder = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            results.add(typeface);
            results.add(fontResolvedSynchronously);
        }

        @Override
        public void onFontRetrievalFailed(int reason) {
            results.add(reason);
        }
    };

    @Test
    public void appliesAStyleToAPaint() {
        TextAppearance appearance = new TextAppearance(context, R.style.SampleTextAppearance);
        TextPaint paint = new TextPaint();
        appearance.applyTextAppearance(context, paint, recorder);
        assertEquals("serif", shadowOf(paint.getTypeface()).getFontDescription().getFamilyName());

        assertEquals(20f, paint.getTextSize(), 0f);
        assertEquals(0xff336699, paint.getColor());
        assertEquals(Typeface.ITALIC, paint.getTypeface().getStyle());
        assertEquals(0.1f, paint.getLetterSpacing(), 1e-6f);
        assertEquals(0xff00ff00, shadowOf(paint).getShadowColor());
        assertEquals(1.5f, shadowOf(paint).getShadowDx(), 0f);
        assertEquals(2.5f, shadowOf(paint).getShadowDy(), 0f);
        assertEquals(3f, shadowOf(paint).getShadowRadius(), 0f);
        // Two entries mean exactly one success report, made during applyTextAppearance and
        // carrying the typeface now on the paint.
        assertEquals(2, results.size());
        assertSame(paint.getTypeface(), results.get(0));
        assertTrue((Boolean) results.get(1));
    }

    @Test
    public void loadsAFontResourceAsynchronously() {
        TextAppearance appearance = new TextAppearance(context, R.style.SampleTextAppearance_FontResource);
        TextPaint paint = new TextPaint();
        appearance.applyTextAppearance(context, paint, recorder);
        Typeface fallback = paint.getTypeface();
        // Nothing is reported while the font resource is still loading, and the paint keeps a
        // fallback typeface meanwhile.
        assertTrue(results.isEmpty());

        // Idling the main looper delivers the loaded font: it is reported as not synchronous and
        // set on the paint in place of the fallback, while the text size applied earlier stays.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertNotNull(results.get(0));
        assertFalse((Boolean) results.get(1));
        assertSame(results.get(0), paint.getTypeface());
        assertTrue(fallback != paint.getTypeface());
        assertEquals(20f, paint.getTextSize(), 0f);
    }
}
