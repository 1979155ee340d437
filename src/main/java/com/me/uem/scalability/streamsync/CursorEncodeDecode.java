package com.me.uem.scalability.streamsync;

import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides methods to encode and decode key/value pairs to url-safe base 64 for cursor based pagination
 *
 */
public class CursorEncodeDecode {

    /**
     * LinkedHashMap keeps insertion order, so the same puts in the same order always encode to the
     * same string.
     */
    private Map<String, String> cursor = new LinkedHashMap<>();

    public void put(String key, String value) {
        this.cursor.put(key, value);
    }

    public String get(String key) {
        return this.cursor.get(key);
    }

    // Joins the entries as "key=value;" and base64 encodes the result
    public static String base64Encode(CursorEncodeDecode decode) {
        // For example, put("id","5") then put("t","x") gives "id=5;t=x;", nine bytes, which encode
        // to twelve url-safe characters.
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : decode.cursor.entrySet()) {
            stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append(";");

        }

        return Base64.getUrlEncoder().encodeToString(stringBuilder.toString().getBytes());
    }

    // Base64 decodes the string and splits it back into key/value pairs
    public static HashMap base64Decode(String encodeString) {
        HashMap<String, String> decodeData = new HashMap<>();
        byte[] decodeBytes = Base64.getUrlDecoder().decode(encodeString);
        // The trailing ';' adds no empty last element because split drops trailing empty strings.
        // The returned HashMap does not keep the encoded order.
        String[] keyValuePairs = new String(decodeBytes).split(";");
        for (int i = 0; i < keyValuePairs.length; i++) {
            decodeData.put(keyValuePairs[i].split("=")[0], keyValuePairs[i].split("=")[1]);
        }
        return decodeData;
    }
}
