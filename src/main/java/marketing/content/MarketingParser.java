/*
 * Turns marketing-spot JSON into CatalogEntry objects. getMarketingContents first reads the
 * display sequence from MarketingSpotData into MarketingSpot records, then pairs spot i with
 * activity record i from getBaseActivityData. It dispatches each pair by result format to the
 * content, group or entry parser. For marketing content, the text is scanned for link markers and
 * handed to the search, listing or product parsers, which cut ids out by string offsets and call
 * parseClickableFlag and parseImageUrl. The class also holds unrelated static helpers, and caches
 * isInstantApp in the static appContext and instantAppCache fields.
 */
package marketing.content;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringUtils;

import com.ellato.wcsandroid.R;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Tasks;

import factory.FactoryProvider;
import factory.InstanceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import flags.FlagStore;

import app.model.CatalogEntry;
import app.model.MarketingSpot;

import config.ConfigSupplier;
import config.ResourcePackages;

import platform.PlatformVersion;

public class MarketingParser implements SuccessContinuation, InstanceFactory, ConfigSupplier {

    /**
     * Two separate instances that hold no state: every constructor has an empty body and the class
     * has no instance fields.
     */
    public static final MarketingParser sharedInstance = new MarketingParser();
    public static final MarketingParser helperInstance = new MarketingParser();

    public static final int[] recyclerViewAttrs = new int[]{
            android.R.attr.orientation,
            android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability,
            R.attr.fastScrollEnabled,
            R.attr.fastScrollHorizontalThumbDrawable,
            R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable,
            R.attr.fastScrollVerticalTrackDrawable,
            R.attr.layoutManager,
            R.attr.reverseLayout,
            R.attr.spanCount,
            R.attr.stackFromEnd};
    /**
     * Cache for isInstantApp. The flag is only reused while this holds the same application
     * context.
     */
    public static Context appContext;
    /**
     * Null until isInstantApp has run, and cleared at the start of each recomputation. It is only
     * read together with appContext.
     */
    public static Boolean instantAppCache;

    public MarketingParser() {
    }

    public MarketingParser(int value, float first, float second) {
    }

    public MarketingParser(FactoryProvider provider) {
    }

    /**
     * Builds a type 2 entry keyed by categoryId. Returns null when there is no description array
     * or when any JSON read throws. Each description element overwrites imageUrl (fullImage is
     * preferred over thumbnail) and text, so the last element wins. An element without
     * shortDescription sets text to an empty string.
     */
    public static CatalogEntry parseCatalogGroup(JSONObject marketingContent, MarketingSpot spot) {
        try {
            CatalogEntry entry = null;
            JSONObject description, jsonObject = marketingContent;
            String categoryId = jsonObject.optString("categoryId");
            entry = new CatalogEntry();
            entry.type = 2;
            entry.id = categoryId;
            if (jsonObject.has("description")) {
                JSONArray descriptionArray = jsonObject.getJSONArray("description");
                for (int j = 0; j < descriptionArray.length(); j++) {
                    description = descriptionArray.getJSONObject(j);
                    if (description.has("fullImage")) {
                        entry.imageUrl = description.getString("fullImage");
                    } else if (description.has("thumbnail")) {
                        entry.imageUrl = description.getString("thumbnail");
                    }
                    String marketingText = "";
                    if (description.has("shortDescription")) {
                        marketingText = description.getString("shortDescription");
                    }
                    entry.text = marketingText;
                }


            } else {
                return null;
            }
            return entry;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns entries aligned by position: spot i is parsed against activity record i. The walk
     * stops at the shorter list, so 3 spots and 2 records give at most 2 entries. Without
     * MarketingSpotData the spot list stays empty and an empty list is returned.
     */
    public static ArrayList getMarketingContents(JSONObject marketingContent) {
        ArrayList entries = new ArrayList();
        ArrayList marketingSpots = new ArrayList();
        try {
            if (marketingContent.has("MarketingSpotData")) {
                JSONArray spotDataArray = marketingContent.getJSONArray("MarketingSpotData");
                for (int i = 0; i < spotDataArray.length(); i++) {
                    JSONObject spotData = spotDataArray.getJSONObject(i);
                    // The scan stops at the first spot-data element without a display sequence, so
                    // later elements are never read, even if they have one.
                    if (spotData.has("defaultContentDisplaySequence")) {
                        JSONArray sequenceArray = spotData.optJSONArray("defaultContentDisplaySequence");
                        for (int k = 0; k < sequenceArray.length(); k++) {
                            JSONObject sequenceJson = sequenceArray.getJSONObject(k);
                            String sequence = sequenceJson.optString("displaySequence");
                            String type = sequenceJson.optString("resultFormat");
                            String resultId = sequenceJson.optString("resultId");
                            MarketingSpot spot = new MarketingSpot(sequence, type, resultId);
                            marketingSpots.add(spot);
                        }

                    } else
                        break;
                }
            }
        } catch (Exception e) {
            // Spots added before the failure are kept and still used below.
            e.printStackTrace();
        }

        if (marketingSpots.size() == 0) {
            return entries;
        }

        JSONArray activityData = getBaseActivityData(marketingContent);
        if (activityData == null || activityData.length() == 0) {
            return entries;
        }

        for (int i = 0; i < marketingSpots.size() && i < activityData.length(); i++) {
            try {
                MarketingSpot spot = (MarketingSpot) marketingSpots.get(i);

                CatalogEntry entry = null;

                if (spot.resultFormat.equals("MarketingContent")) {
                    entry = parseMarketingContent(activityData.getJSONObject(i), spot);
                } else if (spot.resultFormat.equals("CatalogGroup")) {
                    entry = parseCatalogGroup(activityData.getJSONObject(i), spot);
                } else if (spot.resultFormat.equals("CatalogEntry")) {
                    entry = parseCatalogEntry(activityData.getJSONObject(i), spot);
                } else {
                    // An unknown result format is skipped but still uses up its position, so the
                    // next spot pairs with the next record.
                    continue;
                }
                if (entry != null)
                    entries.add(entry);
            } catch (Exception e) {
                // A failure on one record drops only that entry; the loop goes on with the next
                // position.
                e.printStackTrace();
            }

        }
        return entries;
    }

    /**
     * Returns the activity array of the first spot-data element that has the key. Returns null
     * when none has it, when MarketingSpotData is absent, or when parsing throws.
     */
    public static JSONArray getBaseActivityData(JSONObject marketingContent) {
        try {
            if (!marketingContent.has("MarketingSpotData")) {
                return null;
            }

            JSONArray spotDataArray = marketingContent.getJSONArray("MarketingSpotData");

            for (int i = 0; i < spotDataArray.length(); i++) {
                JSONObject spotData = spotDataArray.getJSONObject(i);
                if (spotData.has("baseMarketingSpotActivityData")) {
                    return spotData.optJSONArray("baseMarketingSpotActivityData");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only the first description. Markers are tested in the order search, listing, product,
     * so a text holding both search and product markers becomes a search entry. Text with no
     * matching marker becomes a clickable type 4 entry holding the raw text. Any exception,
     * including one from the link parsers, yields null.
     */
    public static CatalogEntry parseMarketingContent(JSONObject marketingContent, MarketingSpot spot) {
        try {
            CatalogEntry entry = null;
            if (!marketingContent.has("marketingContentDescription")) {
                return null;
            }

            JSONArray descriptionArray = marketingContent.getJSONArray("marketingContentDescription");
            if (descriptionArray == null || descriptionArray.length() == 0) {
                return null;
            }
            Object firstDescription = descriptionArray.get(0);
            if (firstDescription == null) {
                return null;
            }
            // A missing marketingText key makes getString throw, which the catch below turns into
            // null.
            String marketingText = descriptionArray.getJSONObject(0).getString("marketingText");

            if (marketingText.contains("SearchDisplay") && marketingText.contains("searchTerm")) {
                return parseSearchLink(marketingText, spot);
            }
            if (marketingText.contains("ProductListingView") && marketingText.contains("categoryId")) {
                return parseListingLink(marketingText, spot);
            }
            if (marketingText.contains("ProductDisplay") && marketingText.contains("productId")) {
                return parseProductLink(marketingText, spot);
            }

            entry = new CatalogEntry();
            entry.type = 4;
            entry.text = marketingText;
            entry.clickable = true;

            return entry;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The id starts one character after "categoryId", which skips a separator such as '='. It ends
     * at a quote or '&', whichever comes first. For `categoryId=123&x=1"` the id is "123", and for
     * `categoryId=123"` (the last parameter) too.
     */
    public static CatalogEntry parseListingLink(String marketingText, MarketingSpot spot) {

        boolean clickable = true;
        // clickable defaults to true and turns off only when the parsed value reads exactly
        // "false".
        if (marketingText.contains("clickable")) {
            clickable = parseClickableFlag(marketingText);
        }

        String marker = "categoryId";
        int index = marketingText.indexOf(marker);
        String temp;
        temp = marketingText.substring(index + marker.length() + 1);
        int splitIndex = temp.indexOf("&");
        temp = temp.substring(0, temp.indexOf("\"") < splitIndex || splitIndex == -1 ? temp.indexOf("\"") : splitIndex);

        CatalogEntry entry = new CatalogEntry();
        entry.type = 2;
        entry.id = temp;
        entry.clickable = clickable;
        entry.imageUrl = parseImageUrl(marketingText);

        return entry;
    }

    /**
     * Same cutting rule as parseListingLink, keyed on productId and producing a type 3 entry. For
     * `productId=55&x"`, '&' at 2 comes before the quote at 4, so the id is "55".
     */
    public static CatalogEntry parseProductLink(String marketingText, MarketingSpot spot) {
        boolean clickable = true;
        if (marketingText.contains("clickable")) {
            clickable = parseClickableFlag(marketingText);
        }

        String marker = "productId";
        int index = marketingText.indexOf(marker);
        String temp;
        temp = marketingText.substring(index + marker.length() + 1);
        int splitIndex = temp.indexOf("&");
        temp = temp.substring(0, temp.indexOf("\"") < splitIndex || splitIndex == -1 ? temp.indexOf("\"") : splitIndex);

        CatalogEntry entry = new CatalogEntry();
        entry.type = 3;
        entry.clickable = clickable;
        entry.id = temp;
        entry.imageUrl = parseImageUrl(marketingText);

        return entry;
    }

    /**
     * Takes the text after searchTerm and one separator, and ends it one character before the
     * first '>'. For `searchTerm=tv">`, '>' is at 3, so the term is the first 2 characters, "tv".
     * Produces a type 1 entry.
     */
    public static CatalogEntry parseSearchLink(String marketingText, MarketingSpot spot) {
        boolean clickable = true;
        if (marketingText.contains("clickable")) {
            clickable = parseClickableFlag(marketingText);
        }

        String marker = "searchTerm";
        int index = marketingText.indexOf(marker);
        String temp;
        int splitIndex;
        // Falls back to a fixed search term when the marker is missing
        if (index + marker.length() + 1 < marker.length() + 1) {
            temp = "Laptop";
        } else {
            temp = marketingText.substring(index + marker.length() + 1);
            splitIndex = temp.indexOf(">");
            if (temp.indexOf("&") != -1 && temp.indexOf("&") < splitIndex) {
                splitIndex = temp.indexOf("\"");
            }
            temp = temp.substring(0, splitIndex - 1);

        }

        CatalogEntry entry = new CatalogEntry();
        entry.type = 1;
        entry.id = temp;
        entry.clickable = clickable;
        entry.imageUrl = parseImageUrl(marketingText);

        return entry;
    }

    /**
     * Reads the value after clickable plus one separator, ending one character before the first
     * '>', and returns false only for exactly "false". `clickable=false">` gives "false", and
     * `clickable=true">` gives true. With no '>' after the marker, substring throws;
     * parseMarketingContent catches this and returns null.
     */
    public static boolean parseClickableFlag(String marketingText) {
        String marker = "clickable";
        int index = marketingText.indexOf(marker);
        String temp = marketingText.substring(index + marker.length() + 1);
        int splitIndex = temp.indexOf(">");
        if (temp.indexOf("&") != -1 && temp.indexOf("&") < splitIndex) {
            splitIndex = temp.indexOf("\"");
        }
        temp = temp.substring(0, splitIndex - 1);

        return !temp.equals("false");
    }

    /**
     * Takes the src value after the first "<img" and skips the opening quote. It stops at the
     * closing quote, then prefixes the fixed store host. For `<img src="/a.png" alt` and for
     * `<img alt="" src="/a.png"/>` the path is "/a.png".
     */
    public static String parseImageUrl(String marketingText) {
        String marker = "<img";
        int index = marketingText.indexOf(marker);
        String temp = marketingText.substring(index + marker.length());
        marker = "src=";
        index = temp.indexOf(marker);
        // The character right after src= is taken as the quote, so single-quoted and double-quoted
        // values both end at their matching quote.
        String quote = temp.substring(index + marker.length(), index + marker.length() + 1);
        temp = temp.substring(index + marker.length() + 1);
        int splitIndex = temp.indexOf(quote);
        temp = temp.substring(0, splitIndex);

        return StringUtils.concat("https://www.store.example", temp);
    }

    /**
     * Builds a type 3 entry keyed by productId. Returns null when a given spot's resultId differs
     * from productId, when no description array exists, or when a JSON read throws. A null spot
     * skips the id check.
     */
    public static CatalogEntry parseCatalogEntry(JSONObject marketingContent, MarketingSpot spot) {

        try {
            CatalogEntry entry = null;
            JSONObject description, jsonObject = marketingContent;
            String productId = jsonObject.optString("productId");
            if (spot != null && !spot.resultId.equals(productId)) {
                return null;
            }
            entry = new CatalogEntry();
            entry.type = 3;
            entry.id = productId;
            entry.typeCode = jsonObject.optString("catalogEntryTypeCode");
            Log.i("catalogEntryTypeCode", entry.typeCode);

            if (jsonObject.has("description")) {
                JSONArray descriptionArray = jsonObject.getJSONArray("description");

                for (int j = 0; j < descriptionArray.length(); j++) {
                    description = descriptionArray.getJSONObject(j);
                    if (description.has("fullImage")) {
                        entry.productImageUrl = description.getString("fullImage");
                    } else if (description.has("thumbnail")) {
                        entry.productImageUrl = description.getString("thumbnail");
                    }

                    // productName is required in every description element, and the last element
                    // wins. Names over 22 characters are cut to 22 plus "...", so a 30-character
                    // name shows 25.
                    entry.text = description.getString("productName");
                    if (entry.text.length() > 22) {
                        entry.text = entry.text.substring(0, 22) + "...";
                    }
                    Log.i("catalogEntryTypeCodeN", entry.text);

                }
            } else {
                return null;
            }
            if (jsonObject.has("standardPrice")) {
                // standardPrice is optional; when it is absent, price is left untouched.
                entry.price = jsonObject.getString("standardPrice");
            }
            return entry;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * first must be the same length as second or one longer, otherwise it throws. Characters
     * alternate starting with first: ("ace", "bd") gives "abcde".
     */
    public static String interleave(String first, String second) {
        if (first.length() - second.length() < 0 || first.length() - second.length() > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }

        int maxLength = first.length() + second.length();
        StringBuilder out = new StringBuilder(maxLength);
        for (int index = 0; index < first.length(); index++) {
            out.append(first.charAt(index));
            if (second.length() > index)
                out.append(second.charAt(index));
        }
        return out.toString();
    }

    /**
     * Returns the marketingText from the last description visited across all spot-data elements
     * and activities, or null when there is none. A description without marketingText yields an
     * empty string, because optString returns one for a missing key.
     */
    public static String getMarketingText(JSONObject marketingContent) throws JSONException {
        String marketingText = null;


        JSONArray spotDataArray = marketingContent.optJSONArray("MarketingSpotData");

        for (int i = 0; spotDataArray != null && i < spotDataArray.length(); i++) {
            JSONObject spotData = spotDataArray.optJSONObject(i);
            if (spotData.has("baseMarketingSpotActivityData")) {
                JSONArray activityData = spotData.optJSONArray("baseMarketingSpotActivityData");
                for (int j = 0; j < activityData.length(); j++) {
                    JSONObject activity = activityData.getJSONObject(j);
                    JSONArray descriptionArray = activity.optJSONArray("marketingContentDescription");

                    for (int k = 0; descriptionArray != null && k < descriptionArray.length(); k++) {
                        JSONObject description = descriptionArray.optJSONObject(k);
                        marketingText = description.optString("marketingText");
                    }
                }
            }
            if (spotData.has("baseMarketingSpotActivityData")) {
                JSONArray activityData = spotData.optJSONArray("baseMarketingSpotActivityData");
                for (int j = 0; j < activityData.length(); j++) {
                    JSONObject activity = activityData.getJSONObject(j);
                    JSONArray descriptionArray = activity.optJSONArray("marketingContentDescription");

                    for (int k = 0; descriptionArray != null && k < descriptionArray.length(); k++) {
                        JSONObject description = descriptionArray.optJSONObject(k);
                        marketingText = description.optString("marketingText");
                    }
                }
            }

        }
        return marketingText;
    }

    /**
     * Inserts, at position 0, an animator whose duration is the latest end (start delay plus
     * duration) among the given ones. For animators ending at 300 and 500 ms it lasts 500. The
     * list is changed in place and must support add.
     */
    public static void playAnimatorsTogether(AnimatorSet animatorSet, List<Animator> animators) {
        long totalDuration = 0;
        for (int i = 0; i < animators.size(); i++) {
            Animator animator = animators.get(i);
            totalDuration = Math.max(totalDuration, animator.getStartDelay() + animator.getDuration());
        }
        // Adds a placeholder animator spanning the total duration of all animators.
        Animator placeholderAnimator = ValueAnimator.ofInt(0, 0);
        placeholderAnimator.setDuration(totalDuration);
        animators.add(0, placeholderAnimator);
        animatorSet.playTogether(animators);
    }

    /**
     * Moves a negative remainder into the range 0 to other-1 for a positive other: floorMod(-3, 5)
     * gives -3 + 5 = 2. An other of zero throws ArithmeticException.
     */
    public static final int floorMod(int value, int other) {
        int mod = value % other;
        return mod < 0 ? mod + other : mod;
    }

    /**
     * Three-state encoding: null becomes -1, false becomes 0 and true becomes 1. byteToBoolean
     * reverses it.
     */
    public static byte booleanToByte(Boolean value) {
        if (value == null) {
            return -1;
        } else {
            return (byte) (value ? 1 : 0);
        }
    }

    /**
     * Shifts codes 0 to 4 up by one, so 2 becomes 3. Every other input, including negatives and 5,
     * maps to 0.
     */
    public static int remapCode(int code) {
        switch (code) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Returns values[i] for the first i where keys[i] equals value, with null matching null. Only
     * the first min(keys.length, values.length) pairs are searched, and no match gives null.
     */
    public static String mapValue(String value, String[] keys, String[] values) {
        Objects.requireNonNull(values, "null reference");

        for (int i = 0, n = Math.min(keys.length, values.length); i < n; i++) {
            String key = keys[i];

            if (value == null && key == null || value != null && value.equals(key)) {
                return values[i];
            }
        }

        return null;
    }

    /**
     * Looks up the string resource google_app_id in packageName. When packageName is null or
     * empty, it uses the package ResourcePackages.resolve returns instead. Returns null when the
     * identifier is 0 or the lookup throws NotFoundException.
     */
    public static String getGoogleAppId(Context context, String ignored, String packageName) {
        String ret = null;
        Objects.requireNonNull(context, "null reference");
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("google_app_id", "string", TextUtils.isEmpty(packageName) ? ResourcePackages.resolve(context) : packageName);

        if (resourceId != 0) {
            try {
                ret = res.getString(resourceId);
            } catch (Resources.NotFoundException e) {
                //nop
            }
        }

        return ret;
    }

    /**
     * Returns defaultValue for a missing or null field. A present value must be an instance of
     * type or of a subclass; otherwise an IllegalStateException names the field and both class
     * names.
     */
    public static Object getConditionalValue(Bundle conditionalUserProperty, String field, Class type, Object defaultValue) {
        Object ret = conditionalUserProperty.get(field);
        if (ret == null) return defaultValue;
        if (!type.isAssignableFrom(ret.getClass())) {
            throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", field, type.getCanonicalName(), ret.getClass().getCanonicalName()));
        }

        return ret;
    }

    /**
     * Writes under the key "value" in every case. Double and Long keep their types, and anything
     * else is stored as its toString, so an Integer 7 becomes the string "7". A null value throws
     * NullPointerException.
     */
    public static void putValue(Bundle bundle, Object value) {
        if (value instanceof Double) {
            bundle.putDouble("value", (Double) value);
        } else if (value instanceof Long) {
            bundle.putLong("value", (Long) value);
        } else {
            bundle.putString("value", value.toString());
        }
    }

    /**
     * Synchronized because it reads and writes the shared static cache. The cached answer is
     * reused only while the very same application context object comes in. Otherwise it
     * recomputes: through PackageManager where PlatformVersion reports instant-app support, and
     * elsewhere by whether the instant-apps runtime class loads.
     */
    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();

        if (MarketingParser.appContext != null && MarketingParser.instantAppCache != null && MarketingParser.appContext == applicationContext) {
            return MarketingParser.instantAppCache;
        } else {
            // Cleared before recomputing, so if the lookup below throws, the cache stays null and
            // the next call recomputes.
            MarketingParser.instantAppCache = null;

            if (PlatformVersion.supportsInstantApps()) {
                MarketingParser.instantAppCache = Boolean.valueOf(applicationContext.getPackageManager().isInstantApp());
            } else {
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    MarketingParser.instantAppCache = true;
                } catch (ClassNotFoundException e) {
                    MarketingParser.instantAppCache = false;
                }
            }

            // Set only after the answer is stored, so the two static fields always describe the
            // same context.
            MarketingParser.appContext = applicationContext;

            return MarketingParser.instantAppCache;
        }
    }

    /**
     * Inverse of booleanToByte. Any byte other than 0 or 1, not only -1, gives null.
     */
    public static Boolean byteToBoolean(byte value) {
        switch (value) {
            case -1:
                return null;
            case 0:
                return Boolean.FALSE;
            case 1:
                return Boolean.TRUE;
            default:
                return null;
        }
    }

    @Override
    public Task then(Object intentData) {
        Bundle bundle = (Bundle) intentData;
        return Tasks.forResult(bundle != null && bundle.containsKey("google.messenger") ? null : bundle);
    }

    @Override
    public Object newTreeMap() {
        // Each call returns a new, empty TreeMap that orders keys naturally.
        return new TreeMap();
    }

    @Override
    public Object getSessionData() {
        // Reads FlagStore.instance afresh on every call; nothing is cached here.
        return FlagStore.instance.get().value();
    }
}
