package com.zalbevel.audvisorapp.android.common;

import com.zalbevel.audvisorapp.android.model.Favorites;
import com.zalbevel.audvisorapp.android.model.InsightDetails;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Json object parser class to parse response to java object.
 */
public class JsonParser {

    private static final String TAG = JsonParser.class.getSimpleName();

    /**
     * It converts the String response to Java object.
     *
     * @param response
     * @param objectClass
     * @return Object
     * @throws JsonSyntaxException
     */
    public static Object parseStringToObject(String response, Class objectClass)
            throws JsonSyntaxException {
        // Gson returns null for null or empty input and throws JsonSyntaxException for malformed
        // JSON.
        Gson gson = new Gson();
        return gson.fromJson(response, objectClass);
    }

    /**
     * It converts the JSON object response to Java object.
     *
     * @param response
     * @param objectClass
     * @return Object
     * @throws JsonSyntaxException
     */
    public static Object parseResponseToObject(JSONObject response,
                                               Class objectClass) throws JsonSyntaxException {
        Gson gson = new Gson();
        com.google.gson.JsonParser jParser = new com.google.gson.JsonParser();
        // The JSONObject is serialized and reparsed into a Gson tree before mapping, so malformed
        // content fails here.
        JsonElement mJson = jParser.parse(response.toString());
        return gson.fromJson(mJson, objectClass);
    }

    /**
     * It converts String to Java object list.
     *
     * @param response
     * @return Object List.
     * @throws JsonSyntaxException
     */
    public static List<Favorites> parseStringToObjectList(String response)
            throws JsonSyntaxException {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the element type of List<Favorites>, which a plain class
        // literal cannot carry.
        Type listType = new TypeToken<List<Favorites>>() {
        }.getType();

        return gson.fromJson(response, listType);
    }

    /**
     * It converts String to Java object list.
     *
     * @param response
     * @return Object List.
     * @throws JsonSyntaxException
     */
    public static List<InsightDetails> parseStringToInsightDetails(
            String response) throws JsonSyntaxException {
        Gson gson = new Gson();
        // Same TypeToken approach, so Gson builds InsightDetails elements.
        Type listType = new TypeToken<List<InsightDetails>>() {
        }.getType();

        return gson.fromJson(response, listType);
    }

    /**
     * It converts java object to json string.
     *
     * @param obj
     * @return String
     */
    public static String parseObjectToJsonString(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * It returns JSON object Value for given key.
     *
     * @param jsonObject
     * @return JsonObj
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        JSONObject jsonObj = null;
        try {
            // Returns null when the key is missing or its value is not an object.
            jsonObj = jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * It returns JSON string Value for given key.
     *
     * @return String
     */
    public static String getJsonStringValue(String key, JSONObject jsonObject) {
        String value = "";
        try {
            // isNull is true both for a missing key and for JSON null, and both give "". Other
            // values, such as numbers, come back in string form.
            if (!jsonObject.isNull(key)) {
                value = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * It returns JSON string Value for given key.
     *
     * @return String
     */
    public static String getJsonStringValue(String key, String json) {
        String value = "";
        try {
            // Text that is not a valid JSON object also yields "".
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull(key)) {
                value = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * It returns JSON Int value for given key
     *
     * @param key
     * @param jsonObject
     * @return
     */
    public static int getJsonIntValue(String key, JSONObject jsonObject) {
        int value = 0;
        try {
            // Returns 0 when the key is missing or its value cannot be read as an int, which
            // cannot be told apart from a stored 0.
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * It returns Double value for given key
     *
     * @param key
     * @param jsonObject
     * @return
     */
    public static double getJsonDoubleValue(String key, JSONObject jsonObject) {
        double value = 0;
        try {
            // Returns 0 when the key is missing or its value is not numeric, just like a stored 0.
            value = jsonObject.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Array parser for the jsonobject with the given array key Values are set
     * to arraylist items.
     *
     * @param arrayKey
     * @param jsonObject
     * @return
     */
    public static ArrayList<JSONObject> jsonArrayParser(String arrayKey,
                                                        JSONObject jsonObject) {
        ArrayList<JSONObject> itemList = new ArrayList<JSONObject>();
        try {
            // A missing key gives an empty list. If an element is not an object, the items
            // collected before it are returned.
            JSONArray jsonArray = jsonObject.getJSONArray(arrayKey);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                itemList.add(item);
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException :" + e);
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * It returns JSON array for given key.
     * @param key
     * @param jsonObject
     * @return
     */
    public static JSONArray getJsonArray(String key, JSONObject jsonObject) {

        JSONArray jsonArray = null;
        try {
            // Returns null when the key is missing or its value is not an array.
            jsonArray = jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    /**
     * Parses the json into an object of the given type; the result is not kept.
     * @param responseObj
     * @param type
     */
    public <T> void parseJson(JSONObject responseObj, Class<T> type) {
        Gson gson = new Gson();
        // The only observable effect is a JsonSyntaxException when the input does not fit the
        // type.
        gson.fromJson(responseObj.toString(), type);
    }
}
