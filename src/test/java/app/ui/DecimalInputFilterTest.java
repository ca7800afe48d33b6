package app.ui;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecimalInputFilterTest {
    private static String type(String keys) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.setFilters(new InputFilter[]{new DecimalInputFilter(6, 3)});
        for (char key : keys.toCharArray()) {
            text.append(key);
        }
        return text.toString();
    }

    @Test
    public void acceptsSixDigitsAndThreeDecimalsAndRefusesMore() {
        assertEquals("123456", type("1234567"));
        assertEquals("12.345", type("12.3456"));
        // A paste and an edit before the point are judged by the text they make.
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.setFilters(new InputFilter[]{new DecimalInputFilter(6, 3)});
        text.append("1234567"); // pasted: seven digits
        assertEquals("", text.toString());
        text.append("12.345");
        text.insert(2, "6"); // a digit before the point of a full decimal part
        assertEquals("126.345", text.toString());
    }
}
