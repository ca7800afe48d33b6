/*
 * Gson type token capturing ArrayList of LandingSection for generic deserialization.
 */
package app.ui;

import java.util.ArrayList;

import landing.LandingSection;
import com.google.gson.reflect.TypeToken;

public class ItemList extends TypeToken<ArrayList<LandingSection>> {

}
