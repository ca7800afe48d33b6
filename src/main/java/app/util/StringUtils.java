package app.util;

import android.widget.EditText;
import android.widget.TextView;

public final class StringUtils {

    private StringUtils() {
    }

    /** True when the field holds no text or only blanks. */
    public static boolean isEmpty(EditText field) {
        return field == null || field.getText() == null || field.getText().toString().trim().isEmpty();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /** Shows label followed by value in view; a null value adds nothing. */
    public static void setLabeledText(StringBuilder label, String value, TextView view) {
        if (value != null) {
            label.append(value);
        }
        view.setText(label.toString());
    }
}
