/*
 * Input filter that refuses any edit leaving the text outside a pattern of limited integer and
 * fractional digits.
 */
package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter{
	public Pattern pattern;
	
	public DecimalInputFilter(int digits, int decimals) {
		
		String repeat = digits + "";
		String repeatDec = decimals + "";
		pattern = Pattern.compile("[0-9]{0," + repeat + "}+((\\.[0-9]{0," + repeatDec + "})?)||(\\.)?");
		
	}


	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		
		// Tests the text as it would read after the edit: with 3 and 2, "12.3" passes and "1234"
		// fails, and returning "" drops the edit while null keeps it.
		Matcher matcher=pattern.matcher(new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()));       
        if(!matcher.matches())
            return "";
        return null;
	}
}
