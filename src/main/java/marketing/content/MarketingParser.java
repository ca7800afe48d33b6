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

/**
 * Static helpers that turn marketing-spot JSON into CatalogEntry objects, plus small conversion
 * utilities.
 */
public class MarketingParser implements SuccessContinuation, InstanceFactory, ConfigSupplier {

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
    public static Boolean instantAppCache;

    public MarketingParser() {
    }

    public MarketingParser(int value, float first, float second) {
    }

    public MarketingParser(FactoryProvider provider) {
    }

    /**
     * Builds a type 2 entry whose id is categoryId, or empty when that key is absent. Returns null
     * when "description" is missing or on any parse error. With several description entries, the
     * last one sets the text. The image keeps the last value found.
     */
    public static CatalogEntry parseCatalogGroup(JSONObject marketingContent, MarketingSpot mSpot) {
        try {
            CatalogEntry mData = null;
            JSONObject jsonObject1, jsonObject = marketingContent;
            String categoryId = jsonObject.optString("categoryId");
            mData = new CatalogEntry();
            mData.type = 2;
            mData.id = categoryId;
            if (jsonObject.has("description")) {
                JSONArray descriptionArray = jsonObject.getJSONArray("description");
                for (int j = 0; j < descriptionArray.length(); j++) {
                    jsonObject1 = descriptionArray.getJSONObject(j);
                    if (jsonObject1.has("fullImage")) {
                        mData.imageUrl = jsonObject1.getString("fullImage");
                    } else if (jsonObject1.has("thumbnail")) {
                        mData.imageUrl = jsonObject1.getString("thumbnail");
                    }
                    String marketingText = "";
                    if (jsonObject1.has("shortDescription")) {
                        marketingText = jsonObject1.getString("shortDescription");
                    }
                    mData.text = marketingText;
                }


            } else {
                return null;
            }
            return mData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pairs marketing spots with activity data by position. Always returns a list, empty when
     * nothing could be paired.
     */
    public static ArrayList getMarketingContents(JSONObject marketingContent) {
        ArrayList mDataList = new ArrayList();
        ArrayList marketingSpots = new ArrayList();
        try {
            if (marketingContent.has("MarketingSpotData")) {
                JSONArray jsonArray1 = marketingContent.getJSONArray("MarketingSpotData");
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject jsonObject = jsonArray1.getJSONObject(i);
                    // An entry without this key ends the scan, so later entries are never read.
                    if (jsonObject.has("defaultContentDisplaySequence")) {
                        // A non-array value yields null here, and the loop then throws. The catch
                        // below keeps the spots already collected.
                        JSONArray sequenceArray = jsonObject.optJSONArray("defaultContentDisplaySequence");
                        for (int k = 0; k < sequenceArray.length(); k++) {
                            JSONObject sequenceJson = sequenceArray.getJSONObject(k);
                            String sequence = sequenceJson.optString("displaySequence");
                            String type = sequenceJson.optString("resultFormat");
                            String resultId = sequenceJson.optString("resultId");
                            MarketingSpot mSpot = new MarketingSpot(sequence, type, resultId);
                            marketingSpots.add(mSpot);
                        }

                    } else
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (marketingSpots.size() == 0) {
            return mDataList;
        }

        // Taken from the first MarketingSpotData entry that has activity data.
        JSONArray activityData = getBaseActivityData(marketingContent);
        if (activityData == null || activityData.length() == 0) {
            return mDataList;
        }

        // Spot i pairs with activity element i, and the surplus on either side is dropped. For
        // example, 3 spots and 2 data items give at most 2 entries.
        for (int i = 0; i < marketingSpots.size() && i < activityData.length(); i++) {
            try {
                MarketingSpot mSpot = (MarketingSpot) marketingSpots.get(i);

                CatalogEntry mData = null;

                if (mSpot.resultFormat.equals("MarketingContent")) {
                    mData = parseMarketingContent(activityData.getJSONObject(i), mSpot);
                } else if (mSpot.resultFormat.equals("CatalogGroup")) {
                    mData = parseCatalogGroup(activityData.getJSONObject(i), mSpot);
                } else if (mSpot.resultFormat.equals("CatalogEntry")) {
                    mData = parseCatalogEntry(activityData.getJSONObject(i), mSpot);
                } else {
                    // An unknown resultFormat produces no entry.
                    continue;
                }
                if (mData != null)
                    mDataList.add(mData);
            } catch (Exception e) {
                // A failure on one spot skips only that spot. The loop goes on with the next.
                e.printStackTrace();
            }

        }
        return mDataList;
    }

    /**
     * Returns the first activity array found. Returns null when none exists, when the value is not
     * an array, or on error.
     */
    public static JSONArray getBaseActivityData(JSONObject marketingContent) {
        try {
            if (!marketingContent.has("MarketingSpotData")) {
                return null;
            }

            JSONArray jsonArray1 = marketingContent.getJSONArray("MarketingSpotData");

            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                if (jsonObject.has("baseMarketingSpotActivityData")) {
                    return jsonObject.optJSONArray("baseMarketingSpotActivityData");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only the first description element. A recognised link becomes a typed entry. Any other
     * text becomes a clickable type 4 text entry. Any exception from the link parsers is caught
     * here and gives null.
     */
    public static CatalogEntry parseMarketingContent(JSONObject marketingContent, MarketingSpot mSpot) {
        try {
            CatalogEntry mData = null;
            if (!marketingContent.has("marketingContentDescription")) {
                return null;
            }

            JSONArray descriptionArray = marketingContent.getJSONArray("marketingContentDescription");
            if (descriptionArray == null || descriptionArray.length() == 0) {
                return null;
            }
            Object o = descriptionArray.get(0);
            if (o == null) {
                return null;
            }
            String marketingText1 = descriptionArray.getJSONObject(0).getString("marketingText");

            // These checks run in this order. Text that matches several patterns is treated as the
            // first one that matches.
            if (marketingText1.contains("SearchDisplay") && marketingText1.contains("searchTerm")) {
                return parseSearchLink(marketingText1, mSpot);
            }
            if (marketingText1.contains("ProductListingView") && marketingText1.contains("categoryId")) {
                return parseListingLink(marketingText1, mSpot);
            }
            if (marketingText1.contains("ProductDisplay") && marketingText1.contains("productId")) {
                return parseProductLink(marketingText1, mSpot);
            }

            mData = new CatalogEntry();
            mData.type = 4;
            mData.text = marketingText1;
            mData.clickable = true;

            return mData;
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
    public static CatalogEntry parseListingLink(String marketingText, MarketingSpot mSpot) {

        boolean clickable = true;
        if (marketingText.contains("clickable")) {
            clickable = parseClickableFlag(marketingText);
        }

        String catalyst = "categoryId";
        int index = marketingText.indexOf(catalyst);
        String temp;
        temp = marketingText.substring(index + catalyst.length() + 1);
        int splitIndex = temp.indexOf("&");
        temp = temp.substring(0, temp.indexOf("\"") < splitIndex || splitIndex == -1 ? temp.indexOf("\"") : splitIndex);

        CatalogEntry mData = new CatalogEntry();
        mData.type = 2;
        mData.id = temp;
        mData.clickable = clickable;
        mData.imageUrl = parseImageUrl(marketingText);

        return mData;
    }

    /**
     * Same extraction as parseListingLink, keyed on "productId", and yields a type 3 entry.
     */
    public static CatalogEntry parseProductLink(String marketingText, MarketingSpot mSpot) {
        boolean clickable = true;
        if (marketingText.contains("clickable")) {
            clickable = parseClickableFlag(marketingText);
        }

        String catalyst = "productId";
        int index = marketingText.indexOf(catalyst);
        String temp;
        temp = marketingText.substring(index + catalyst.length() + 1);
        int splitIndex = temp.indexOf("&");
        temp = temp.substring(0, temp.indexOf("\"") < splitIndex || splitIndex == -1 ? temp.indexOf("\"") : splitIndex);

        CatalogEntry mData = new CatalogEntry();
        mData.type = 3;
        mData.clickable = clickable;
        mData.id = temp;
        mData.imageUrl = parseImageUrl(marketingText);

        return mData;
    }

    /**
     * The term ends one character before '>'. When an '&' comes before '>', it ends one character
     * before the first quote instead. For `searchTerm=tv">` the term is "tv".
     */
    public static CatalogEntry parseSearchLink(String marketingText, MarketingSpot mSpot) {
        boolean clickable = true;
        if (marketingText.contains("clickable")) {
            clickable = parseClickableFlag(marketingText);
        }

        String catalyst = "searchTerm";
        int index = marketingText.indexOf(catalyst);
        String temp;
        int splitIndex;
        // Falls back to a fixed search term when the marker is missing
        if (index + catalyst.length() + 1 < catalyst.length() + 1) {
            temp = "Laptop";
        } else {
            temp = marketingText.substring(index + catalyst.length() + 1);
            splitIndex = temp.indexOf(">");
            if (temp.indexOf("&") != -1 && temp.indexOf("&") < splitIndex) {
                splitIndex = temp.indexOf("\"");
            }
            // The - 1 drops the character just before the terminator, such as the closing quote.
            temp = temp.substring(0, splitIndex - 1);

        }

        CatalogEntry mData = new CatalogEntry();
        mData.type = 1;
        mData.id = temp;
        mData.clickable = clickable;
        mData.imageUrl = parseImageUrl(marketingText);

        return mData;
    }

    /**
     * Uses the same terminator rule as the search term. Only a value reading exactly "false" gives
     * false. For `clickable=false">` the result is false, and any other value gives true.
     */
    public static boolean parseClickableFlag(String marketingText) {
        String catalyst = "clickable";
        int index = marketingText.indexOf(catalyst);
        String temp = marketingText.substring(index + catalyst.length() + 1);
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
        String catalyst = "<img";
        int index = marketingText.indexOf(catalyst);
        String temp = marketingText.substring(index + catalyst.length());
        catalyst = "src=";
        index = temp.indexOf(catalyst);
        String quote = temp.substring(index + catalyst.length(), index + catalyst.length() + 1);
        temp = temp.substring(index + catalyst.length() + 1);
        int splitIndex = temp.indexOf(quote);
        temp = temp.substring(0, splitIndex);

        return StringUtils.concat("https://www.store.example", temp);
    }

    /**
     * Returns null when the spot's resultId differs from productId, when "description" is missing,
     * or on any error. A null spot skips the id check. The price comes only from standardPrice.
     */
    public static CatalogEntry parseCatalogEntry(JSONObject marketingContent, MarketingSpot mSpot) {

        try {
            CatalogEntry mData = null;
            JSONObject jsonObject1, jsonObject = marketingContent;
            String productId = jsonObject.optString("productId");
            if (mSpot != null && !mSpot.resultId.equals(productId)) {
                return null;
            }
            mData = new CatalogEntry();
            mData.type = 3;
            mData.id = productId;
            mData.typeCode = jsonObject.optString("catalogEntryTypeCode");
            Log.i("catalogEntryTypeCode", mData.typeCode);

            if (jsonObject.has("description")) {
                JSONArray descriptionArray = jsonObject.getJSONArray("description");

                for (int j = 0; j < descriptionArray.length(); j++) {
                    jsonObject1 = descriptionArray.getJSONObject(j);
                    if (jsonObject1.has("fullImage")) {
                        mData.productImageUrl = jsonObject1.getString("fullImage");
                    } else if (jsonObject1.has("thumbnail")) {
                        mData.productImageUrl = jsonObject1.getString("thumbnail");
                    }

                    mData.text = jsonObject1.getString("productName");
                    // Names longer than 22 characters are cut to 22 plus "...". A 30-character
                    // name becomes 25 characters.
                    if (mData.text.length() > 22) {
                        mData.text = mData.text.substring(0, 22) + "...";
                    }
                    Log.i("catalogEntryTypeCodeN", mData.text);

                }
            } else {
                return null;
            }
            if (jsonObject.has("standardPrice")) {
                mData.price = jsonObject.getString("standardPrice");
            }
            return mData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A must be the same length as B or one longer, otherwise it throws. Characters alternate
     * starting with A: ("ace", "bd") gives "abcde".
     */
    public static String interleave(String A, String B) {
        if (A.length() - B.length() < 0 || A.length() - B.length() > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }

        int maxLength = A.length() + B.length();
        StringBuilder out = new StringBuilder(maxLength);
        for (int index = 0; index < A.length(); index++) {
            out.append(A.charAt(index));
            if (B.length() > index)
                out.append(B.charAt(index));
        }
        return out.toString();
    }

    /**
     * Each hit overwrites the result, so the last marketingText scanned is returned. Returns null
     * when no description is found, and an empty string when marketingText is absent.
     */
    public static String getMarketingText(JSONObject marketingContent) throws JSONException {
        String marketingText1 = null;


        JSONArray jsonArray1 = marketingContent.optJSONArray("MarketingSpotData");

        for (int i = 0; jsonArray1 != null && i < jsonArray1.length(); i++) {
            JSONObject jsonObject = jsonArray1.optJSONObject(i);
            if (jsonObject.has("baseMarketingSpotActivityData")) {
                JSONArray jsonArray = jsonObject.optJSONArray("baseMarketingSpotActivityData");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    JSONArray descriptionArray = jsonObject1.optJSONArray("marketingContentDescription");

                    for (int k = 0; descriptionArray != null && k < descriptionArray.length(); k++) {
                        JSONObject jsonObject2 = descriptionArray.optJSONObject(k);
                        marketingText1 = jsonObject2.optString("marketingText");
                    }
                }
            }
            if (jsonObject.has("baseMarketingSpotActivityData")) {
                JSONArray jsonArray = jsonObject.optJSONArray("baseMarketingSpotActivityData");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    JSONArray descriptionArray = jsonObject1.optJSONArray("marketingContentDescription");

                    for (int k = 0; descriptionArray != null && k < descriptionArray.length(); k++) {
                        JSONObject jsonObject2 = descriptionArray.optJSONObject(k);
                        marketingText1 = jsonObject2.optString("marketingText");
                    }
                }
            }

        }
        return marketingText1;
    }

    public static void playAnimatorsTogether(AnimatorSet animatorSet, List<Animator> animators) {
        long totalDuration = 0;
        for (int i = 0; i < animators.size(); i++) {
            Animator animator = animators.get(i);
            // This is the latest end time, not a sum. Delays 100 and 0 with durations 200 and 250
            // give 300.
            totalDuration = Math.max(totalDuration, animator.getStartDelay() + animator.getDuration());
        }
        // Adds a placeholder animator spanning the total duration of all animators.
        Animator dumbAnimator = ValueAnimator.ofInt(0, 0);
        dumbAnimator.setDuration(totalDuration);
        // The caller's list is modified, so it must be mutable. The added animator keeps the set
        // running for the full span.
        animators.add(0, dumbAnimator);
        animatorSet.playTogether(animators);
    }

    /**
     * For a positive divisor the result lies in [0, other). For example, floorMod(-7, 3) = -1 + 3
     * = 2. A zero divisor throws ArithmeticException.
     */
    public static final int floorMod(int value, int other) {
        int mod = value % other;
        return mod < 0 ? mod + other : mod;
    }

    /**
     * Encodes null as -1, true as 1 and false as 0. byteToBoolean reverses this.
     */
    public static byte booleanToByte(Boolean value) {
        if (value == null) {
            return -1;
        } else {
            return (byte) (value ? 1 : 0);
        }
    }

    /**
     * Shifts codes 0 through 4 up by one and maps everything else to 0. For example, 4 becomes 5
     * and 7 becomes 0.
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
     * The first matching key wins, searching only the first min(keys, values) pairs. A null value
     * matches a null key. Returns null when nothing matches.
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
     * Looks up the "google_app_id" string in the given package, or in the resolved package when
     * the name is empty. Returns null when it is absent. The second argument is not read.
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
     * A missing or null field gives the default. A value of an unassignable type throws
     * IllegalStateException, naming both types. Subclasses are accepted.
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
     * Doubles and Longs keep their type under "value", while anything else is stored as its
     * toString. A null value throws.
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
     * Synchronized because it reads and writes the static cache. A cache hit requires the very
     * same application context object.
     */
    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();

        if (MarketingParser.appContext != null && MarketingParser.instantAppCache != null && MarketingParser.appContext == applicationContext) {
            return MarketingParser.instantAppCache;
        } else {
            MarketingParser.instantAppCache = null;

            // On platforms with instant-app support, PackageManager answers. Otherwise the
            // presence of the runtime class decides.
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

            // The context is stored only after the flag is set, so both are filled before the next
            // hit.
            MarketingParser.appContext = applicationContext;

            return MarketingParser.instantAppCache;
        }
    }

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

    /**
     * A bundle with "google.messenger" yields a pending null, and any other bundle is passed
     * through. A non-Bundle argument throws ClassCastException.
     */
    @Override
    public Task then(Object intentData) {
        Bundle bundle = (Bundle) intentData;
        return Tasks.forResult(bundle != null && bundle.containsKey("google.messenger") ? null : bundle);
    }

    /**
     * Uses natural ordering, so keys must be mutually Comparable.
     */
    @Override
    public Object newTreeMap() {
        return new TreeMap();
    }

    @Override
    public Object getSessionData() {
        return FlagStore.instance.get().value();
    }
}
