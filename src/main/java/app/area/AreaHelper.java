/*
 * Loads a country's state list over HTTP, caches it in shared preferences and turns state codes
 * into display names. It also writes and reads a three-element address array and builds a
 * contact-info array. fetchStates issues a Volley GET, parseArea turns the chosen country's states
 * into an AreaList of Items, and the result is saved under the "area" preferences file and key.
 * getStateName reads that cache through Gson and, on a miss, triggers fetchStates and fills in
 * names on addresses asynchronously. buildAddressArray writes the layout that the extract methods
 * split back apart.
 */
package app.area;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.callback.AreaListCallback;

import com.google.gson.Gson;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Address;
import app.model.AreaList;
import app.model.Item;

public class AreaHelper {
    /**
     * Each state becomes an Item whose key is its display name and whose value is its code. An
     * empty states array yields null rather than an empty list. A missing key at any level throws
     * JSONException to the caller.
     */
    public static AreaList parseArea(JSONObject jsonObject) throws JSONException {
            AreaList area = new AreaList();

            String callingCode = jsonObject.getString("callingCode");
            String countryCode = jsonObject.getString("code");
            String displayName = jsonObject.getString("displayName");

            JSONArray states = jsonObject.getJSONArray("states");
            if (states != null && states.length() > 0) {
                ArrayList<Item> areaItems = new ArrayList<>();
                for (int c = 0; c < states.length(); c++) {
                    JSONObject stateObject = states.getJSONObject(c);

                    Item areaItem = new Item();
                    areaItem.key = stateObject.getString("displayName");
                    areaItem.value = stateObject.getString("code");

                    areaItems.add(areaItem);
                }

                area.items = areaItems;
            } else {
                return null;
            }

            return area;
    }

    /**
     * Neither callback method fires when no country's displayName matches the string resource.
     * Otherwise the matching country is parsed, cached and then reported, in that order.
     */
    public static void fetchStates(Context context, AreaListCallback callback) {
        String url = "https://shop.example/wcs/resources/store/10001/country/country_state_list?countryCode&langId=-1&responseFormat=json";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A response without a countries array throws here, and the catch reports the
                    // same status as an empty state list.
                    JSONArray countries = response.getJSONArray("countries");
                    for (int i = 0; i < countries.length(); i++) {
                        JSONObject jsonCountry = countries.getJSONObject(i);
                        // The loop keeps going after a match, so every country with an equal
                        // display name is parsed, cached and reported in turn.
                        if (jsonCountry.getString("displayName").equals(
                                context.getString(R.string.country_kuwait))) {
                            AreaList area = parseArea(jsonCountry);
                            // With a callback present, an empty state list is reported with the
                            // same status text as a parse failure, and the method returns before
                            // anything is cached.
                            if (area == null && callback != null) {
                                callback.onStatusChanged("STATE LIST EMPTY");
                                return;
                            }
                            // getStateName reads this same file and key back through Gson, so the
                            // two names must stay in step.
                            AppController.saveToPreferences(context, "area",
                                    "area", area);
                            if (callback != null) {
                                callback.onAreasLoaded(area);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onStatusChanged("STATE LIST EMPTY");
                    }
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {

                    // Network, timeout and HTTP errors are all passed on as the error's toString
                    // text.
                    callback.onStatusChanged(error.toString());
                }
            }
        };

        // The response is never cached. With a 50000 ms timeout, one retry and backoff multiplier
        // 1.0, the retry waits 50000 + 50000 × 1.0 = 100000 ms.
        Request<JSONObject> objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        objectRequest.setShouldCache(false);
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(objectRequest, "AL_YOUSIFI");
    }

    /**
     * Returns the display name of the first item whose code equals the given code, or "" when none
     * matches. area.items must be non-null. For example, items [("X","K")] with code "K" give "X".
     */
    public static String findStateName(AreaList area, String code) {
        for (Item item : area.items) {
            if (item.value.equals(code)) {
                return item.key;
            }
        }
        return "";
    }

    /**
     * A null code returns null. Without a cached list, a fetch is started and null is returned;
     * the fetch caches the list for later calls.
     * Once that list has come, it also names the app's addresses of this code that were parsed
     * without a name.
     */
    public static String getStateName(Context context, final String code) {
        if (code == null)
            return code;
        SharedPreferences preferences = context.getSharedPreferences("area", Context.MODE_PRIVATE);
        // A cached but empty list returns "" at once, so no fetch is retried for it.
        AreaList area = preferences.contains("area")
                ? new Gson().fromJson(preferences.getString("area", ""), AreaList.class) : null;
        if (area != null && area.items != null) {
            if (area.items.size() == 0) {
                return "";
            } else {
                return findStateName(area, code);
            }
        } else {
            fetchStates(context, new AreaListCallback() {
                @Override
                public void onAreasLoaded(AreaList area) {
                    for (Address address : AppController.getInstance().addresses) {
                        // Only addresses with no name yet and a state equal to the captured code
                        // are filled. Addresses that already have a name keep it.
                        if (address.area == null && code.equals(address.state)) {
                            address.area = findStateName(area, code);
                        }
                    }
                }

                @Override
                public void onStatusChanged(String error) {
                    // A status is otherwise dropped; only a null status text throws here.
                    Objects.requireNonNull(error);
                }
            });
        }

        // The caller always gets null on a cache miss, even when the fetch later succeeds.
        return null;
    }

    /**
     * Builds [street, "area/governorate" or "area", "line1||line2||city"]; the extract methods read
     * this layout. For example, area "A", governorate "G", line1 "L1", no line2, city "C" give
     * "A/G" and "L1||||C".
     */
    public static JSONArray buildAddressArray(String street, String area, String governorate, String line1, String line2, String city) {
        JSONArray addressArray = new JSONArray();
        addressArray.put(street);

        // A null or empty governorate stores the area alone, so extractCode then returns "".
        if (governorate != null && !governorate.isEmpty())
            addressArray.put(area + "/" + governorate);
        else
            addressArray.put(area);

        // Only line2 and city are defaulted to "". A null line1 or area is written as the text
        // "null" by string concatenation.
        addressArray.put(line1 + "||" + (line2 == null || line2.isEmpty() ? "" : line2) + "||" + (city == null || city.isEmpty() ? "" : city));
        return addressArray;
    }

    /**
     * Output order is addressField1 = line1, addressField2 = line2, addressField3 = city, which
     * differs from the parameter order of city before line2.
     */
    public static JSONArray buildContactInfo(String line1, String city, String line2) {
        if (line1 == null) line1 = "";
        if (city == null) city = "";
        if (line2 == null) line2 = "";

        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject line1_json = new JSONObject();
            line1_json.put("contactInfoAttrKey", "addressField1");
            line1_json.put("contactInfoAttrValue", line1);

            JSONObject line2_json = new JSONObject();
            line2_json.put("contactInfoAttrKey", "addressField2");
            line2_json.put("contactInfoAttrValue", line2);

            JSONObject city_json = new JSONObject();
            city_json.put("contactInfoAttrKey", "addressField3");
            city_json.put("contactInfoAttrValue", city);

            jsonArray.put(line1_json);
            jsonArray.put(line2_json);
            jsonArray.put(city_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Takes element 1, splits it on "/" and returns the last segment with double quotes removed.
     * "A/G" gives "G", "A/B/G" gives "G" and "A" gives "". Any exception is logged and yields "".
     */
    public static String extractCode(JSONArray jsonArray) {
        if (jsonArray == null) {
            return "";
        }

        if (jsonArray.length() >= 2) {
            try {
                String[] split = jsonArray.getString(1).split("/");
                if (split.length >= 2) {
                    return split[split.length - 1].replaceAll("\"", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Returns the text before the first "/" of element 1, quotes removed. "A/G" and "A" both give
     * "A", and an empty element gives "".
     */
    public static String extractPrefix(JSONArray jsonArray) {
        if (jsonArray == null) {
            return "";
        }

        if (jsonArray.length() >= 2) {
            try {
                String[] split = jsonArray.getString(1).split("/");
                String part = "";
                if (split.length >= 1) {
                    part = split[0];
                }
                part = part.replace("\"", "");
                return part;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * A two-element array passes the length check but has no element 2, so getString throws and
     * the catch returns "". "L1||||C" splits into ["L1","","C"] and gives "L1".
     */
    public static String extractLine1(JSONArray jsonArray) {
        if (jsonArray == null) {
            return "";
        }

        if (jsonArray.length() >= 2) {
            try {


                String[] split = jsonArray.getString(2).split(Pattern.quote("||"));
                String part = "";
                if (split.length >= 1) {
                    part = split[0];
                }
                part = part.replace(Pattern.quote("||"), "");
                part = part.replace("\"", "");
                return part;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Takes the third "||" part with "]" and quotes removed. "L1||||C" gives "C". For "L1||||"
     * Java's split drops trailing empty strings, leaving ["L1"], so the result is "".
     */
    public static String extractCity(JSONArray jsonArray) {
        if (jsonArray == null) {
            return "";
        }

        if (jsonArray.length() >= 2) {
            try {


                String[] split = jsonArray.getString(2).split(Pattern.quote("||"));
                String part = "";
                if (split.length >= 3) {
                    part = split[2];
                }
                part = part.replace("]", "");
                part = part.replace("\"", "");
                return part;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Takes the second "||" part; unlike the other extractors it keeps double quotes. "L1||L2||C"
     * gives "L2". "L1||||C" gives "" because the middle part is empty.
     */
    public static String extractLine2(JSONArray jsonArray) {
        if (jsonArray == null) {
            return "";
        }

        if (jsonArray.length() >= 2) {
            try {
                String[] split = jsonArray.getString(2).split(Pattern.quote("||"));
                String part = "";
                if (split.length >= 2) {
                    part = split[1];
                }
                part = part.replace(Pattern.quote("||"), "");
                return part;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Returns element 0, the street, with double quotes removed. A null or empty array gives "".
     */
    public static String extractFirstValue(JSONArray jsonArray) {
        if (jsonArray == null) {
            return "";
        }

        if (jsonArray.length() < 1) {
            return "";
        }

        try {
            String part = jsonArray.getString(0);

            part = part.replace("\"", "").replace("\"", "");

            return part;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
