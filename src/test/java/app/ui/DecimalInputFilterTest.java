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
    }
}
