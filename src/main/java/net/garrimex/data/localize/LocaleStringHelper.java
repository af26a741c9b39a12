/*
 * Loads a cached locale file holding a JSON array of {code, value} objects into an in-memory map,
 * and serves lookups by code.
 */
package net.garrimex.data.localize;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public enum LocaleStringHelper {

  INSTANCE;

  /**
   * Entries pile up across prepareDataSource calls, and only reset empties the map.
   */
  private final Map<String, String> stringMap = new HashMap<>();

  public String getString(String code) {
    // Returns null for any code the loaded file did not contain.
    return stringMap.get(code);
  }

  public void prepareDataSource() {
    try {
      String filePath = LocalizeHelper.getFileLocation(LocalizeHelper.FLAG_LOCALE);
      String data = FileUtil.getContentFromFile(filePath);
      if (!TextUtils.isEmpty(data)) {
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = JsonHelper.getJsonObject(jsonArray, i);
          // optString yields an empty string for a missing key, so an entry without "code" is
          // stored under "".
          String code = jsonObject.optString("code");
          String value = jsonObject.optString("value");
          // On a repeated code, the later array entry wins.
          stringMap.put(code, value);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void reset() {
    stringMap.clear();
  }
}
