/*
 * Stores and reads strings in one private preferences file.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefsHelper {

	public static String readPref(Context context, String name) {
		// An empty string comes back both for a missing key and when reading throws, so callers
		// cannot tell the two apart.
		String value = "";
		
		try {
			
			SharedPreferences prefs = context.getSharedPreferences("ELLATO_AL", Context.MODE_PRIVATE);
	        
	        value = prefs.getString(name, "");
	    	
		} catch (Exception e) {}
        
		
		return value;
	}
	
	public static void writePref(Context context, String name, String value) {
		
		SharedPreferences prefs = context.getSharedPreferences("ELLATO_AL", Context.MODE_PRIVATE);
        
        Editor e = prefs.edit();
        e.putString(name, value);
        // apply updates the in-memory values at once and saves to disk asynchronously.
        e.apply();
    }
}
