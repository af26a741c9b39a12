/*
 * Maps each content kind (FAQ, operation, story, custom config, locale) to a per-language file
 * under the app's files directory and to a download URL. It also starts the downloads, and when
 * one succeeds it tells the matching helper to reload from that file. goFetchLocalizeData is the
 * main entry: it starts the story fetch, then handles FAQ, OP, custom config and locale in turn.
 * When a FAQ or OP download fails, the content is fetched from an API URL and written to the same
 * file before reloading. The flag constants are the shared key for the path, name, URL and
 * callback switches.
 */
package net.garrimex.data.localize;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.ui.helper.ElvaBotHelper;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.TLog;

public class LocalizeHelper {

  /**
   * An unrecognised flag gets an empty folder and an empty file name.
   */
  public static final int FLAG_FAQ = 1001;
  public static final int FLAG_OP = 1002;
  public static final int FLAG_STORY = 1003;
  public static final int FLAG_CUSTOM_CONFIG = 1004;
  public static final int FLAG_LOCALE = 1005;

  private static void getDataAfterLocalizeFailed(final int mode) {
    // Any mode other than FLAG_FAQ falls to OP_URL; only FAQ and OP reach this method.
    String url = mode == FLAG_FAQ ? API.FAQ_URL : API.OP_URL;
    GarriMexRequest.getInstance().requestGetByAsync(url, null, new ReqCallback<String>() {
      @Override
      public void onAsyncReqSuccess(String result) {
        try {
          if (!TextUtils.isEmpty(result)) {
            // The response is written to the mode's usual file, and the helper reloads only if the
            // write reports success.
            if (FileUtil.writeFileToDisk(new ByteArrayInputStream(result.getBytes()), getFileLocation(mode))) {
              if (mode == FLAG_FAQ) {
                FaqHelper.INSTANCE.prepareDataSource(null);
              } else {
                OperateHelper.INSTANCE.prepareDataSource();
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public static String getFileLocation(int mode) {
    // Uses the mode's default file name; see the overload below.
    return getFileLocation(mode, getFileName(mode));
  }

  /**
   * Builds filesDir + "/GarriMex" + folder + language + "/" + fileName, for example
   * ".../GarriMex/FAQ/en/faq.json". If getFilesDir is null the result is just "/" + fileName. Both
   * branches return the same path; mkdirs only creates the folder.
   */
  public static String getFileLocation(int mode, String fileName) {
    File filesDir = GarriMexContext.getInstance().getContext().getFilesDir();
    String fileDir = "";
    if (filesDir != null) {
      fileDir = filesDir.getAbsolutePath() + "/GarriMex" + getFolderName(mode) + Const.CORRECT_LANGUAGE;
      File folder = new File(fileDir);
      if (!folder.exists() && folder.mkdirs()) {
        return folder.getAbsolutePath() + File.separator + fileName;
      }
    }
    return fileDir + File.separator + fileName;
  }

  /**
   * FAQ, OP, config and locale names are the last path segment of their source string, while the
   * story file uses a fixed name.
   */
  private static String getFileName(int mode) {
    switch (mode) {
      case FLAG_FAQ:
        return getLocalizeFileName(Const.FAQ_FILE);
      case FLAG_OP:
        return getLocalizeFileName(Const.OP_FILE);
      case FLAG_STORY:
        return Const.STORY_FILE;
      case FLAG_CUSTOM_CONFIG:
        return getLocalizeFileName(API.CONFIG_FILE_URL);
      case FLAG_LOCALE:
        return getLocalizeFileName(API.LOCALE_FILE_URL);
      default:
        return "";
    }
  }

  private static String getFolderName(int mode) {
    switch (mode) {
      case FLAG_FAQ:
        return "/FAQ/";
      case FLAG_OP:
        return "/OPerMode/";
      case FLAG_STORY:
        return "/AIML/";
      case FLAG_CUSTOM_CONFIG:
        return "/CustomConfig/";
      case FLAG_LOCALE:
        return "/locale/";
      default:
        return "";
    }
  }

  public static void getLocalizeDataFromUrl(final int mode) {
    // OP history loads before the download starts, so it is available even if the download fails.
    if (mode == FLAG_OP) {
      OperateHelper.INSTANCE.prepareHistoricDataSource();
    }
    // A cached FAQ file skips the download entirely.
    if (mode == FLAG_FAQ && FaqHelper.isFaqFileCached()) {
      return;
    }
    GarriMexRequest.getInstance().requestDownloadFile(mode, new ReqCallback<String>() {
      @Override
      public void onAsyncFailure(String url, int errorCode, String errorMessage) {
        // Only the FAQ and OP files have an API to fall back on.
        if (mode == FLAG_FAQ || mode == FLAG_OP) {
          getDataAfterLocalizeFailed(mode);
        }
      }

      @Override
      public void onAsyncReqSuccess(String result) {
        switch (mode) {
          case FLAG_FAQ:
            FaqHelper.INSTANCE.prepareDataSource(null);
            break;
          case FLAG_OP:
            OperateHelper.INSTANCE.prepareDataSource();
            break;
          case FLAG_CUSTOM_CONFIG:
            CustomConfigHelper.INSTANCE.prepareDataSource();
            break;
          case FLAG_LOCALE:
            LocaleStringHelper.INSTANCE.prepareDataSource();
            break;
          default:
            break;
        }
      }
    });
  }

  private static String getLocalizeFileName(String url) {
    if (!TextUtils.isEmpty(url)) {
      String[] segments = url.split("/");
      if (segments.length > 0) {
        return segments[segments.length - 1];
      }
    }
    return String.format("%s-from-api.json", Const.CORRECT_LANGUAGE);
  }

  public static String getUrl(int mode) {
    switch (mode) {
      case FLAG_CUSTOM_CONFIG:
        return API.CONFIG_FILE_URL;
      case FLAG_LOCALE:
        return API.LOCALE_FILE_URL;
      default:
        // For FAQ this gives CDN_URL + "/FAQ/" + APP_ID + "/" + FAQ file name.
        return API.CDN_URL + getFolderName(mode) + Const.APP_ID + File.separator + getFileName(mode);
    }
  }

  /**
   * The bot starts only on success, and no failure callback is overridden.
   */
  public static void goFetchElvaBotData(final Context context) {
    GarriMexRequest.getInstance().requestDownloadFile(FLAG_STORY, new ReqCallback<String>() {
      @Override
      public void onAsyncReqSuccess(String result) {
        ElvaBotHelper.initBot(context);
      }
    });
  }

  public static void goFetchLocalizeData(final Context context) {
    goFetchElvaBotData(context);
    // With the init toggle off, FAQ is not downloaded. It loads from disk only if the file exists
    // and its name is not the API fallback name.
    if (Const.TOGGLE_LOCALIZE_VIA_INIT) {
      getLocalizeDataFromUrl(FLAG_FAQ);
    } else if (isAlreadyLocalized(FLAG_FAQ) && !isFallbackUrl(FLAG_FAQ, getUrl(FLAG_FAQ))) {
      FaqHelper.INSTANCE.prepareDataSource(null);
    }
    getLocalizeDataFromUrl(FLAG_OP);
    getLocalizeDataFromUrl(FLAG_CUSTOM_CONFIG);
    getLocalizeDataFromUrl(FLAG_LOCALE);
  }

  public static boolean isAIMLLocalized() {
    return isAlreadyLocalized(FLAG_STORY);
  }

  /**
   * Returns true only if the mode's file exists. Otherwise it deletes entries in that folder until
   * one delete succeeds, then returns false. A folder whose deletes all fail also returns false,
   * after trying every entry.
   */
  public static boolean isAlreadyLocalized(int mode) {
    try {
      String fileLocation = getFileLocation(mode);
      File file = new File(fileLocation);
      if (file.exists()) {
        return true;
      } else {
        File parentFile = file.getParentFile();
        if (parentFile != null) {
          File[] files = parentFile.listFiles();
          if (files != null && files.length > 0) {
            for (File item : files) {
              if (item.delete()) {
                return false;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      TLog.e("LocalizeHelper check localize status failed.");
    }
    return false;
  }

  public static boolean isFallbackUrl(int mode, String url) {
    // url is dereferenced, so it must not be null, and only FAQ and OP can count as fallback.
    return (mode == FLAG_FAQ || mode == FLAG_OP) && url.endsWith(String.format("%s-from-api.json", Const.CORRECT_LANGUAGE));
  }

  public static void resetLocalizeData() {
    // Clears the in-memory data of three helpers; the Const values set from the custom config stay
    // as they are.
    FaqHelper.INSTANCE.reset();
    OperateHelper.INSTANCE.reset();
    LocaleStringHelper.INSTANCE.reset();
  }
}
