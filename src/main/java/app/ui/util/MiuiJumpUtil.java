/*
 * Chooses between two home screens and two launch paths by deciding whether the device should get
 * the dedicated edition. isMiuiVersion is the central test. It checks the debug overrides first,
 * then isRomMatchAndAccount, which needs both isRomInfoMatch on the build fields and
 * isMiuiAccountExist on the account list. getHomeActivityClass and the jump methods route on its
 * result. writeHasRunSyncinit and readHasRunSyncinit share one external-storage file of encrypted,
 * text-encoded account names, and the read side matches it against the current account. The
 * remaining methods wrap stored display flags, a vendor test, the sync-init start and a market
 * intent.
 */
package app.ui.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import account.AccountApiProvider;
import app.AppContext;
import app.util.TextCodec;
import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.MiuiHelpGuideActivity;
import com.tencent.belnonor.ui.MiuiVersionActivity;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import account.login2.ContactRecordCounter;
import app.device.ConfigFacade;
import feature.flags.FeatureFlags;
import prefs.SharedPrefsSettings;
import app.pridano.SoftwareUtils;
import ui.DebugFlags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

public class MiuiJumpUtil
{

   /**
    * Built once, when the class loads, from the external storage directory; the write and read
    * methods both use this same path.
    */
   private static String syncFilePath = Environment.getExternalStorageDirectory() + "/q_p_m_s_i_s";

   public static Class<? extends Activity> getHomeActivityClass()
   {
      // The feature flag takes priority, so isMiuiVersion is not consulted while it is set.
      if (FeatureFlags.enabled)
      {
         return BelnoNorHomeActivity.class;
      }

      return isMiuiVersion() ? MiuiVersionActivity.class : MainUI3.class;
   }


   /**
    * Appends the account to the sync file, first encrypted with the default key and then
    * text-encoded. A null or empty account writes nothing, and any failure is logged rather than
    * thrown.
    */
   public static void writeHasRunSyncinit(String acc)
   {
      FileLog.logInfo("MiuiJumpUtil", "setHasRunSyncinit " + acc);

      if (TextUtils.isEmpty(acc))
         return;

      long time = System.currentTimeMillis();

      FileOutputStream fos = null;
      OutputStreamWriter outWriter = null;

      try
      {
         File file = new File(syncFilePath);
         // Opened in append mode so that earlier records stay in the file.
         fos = new FileOutputStream(file, true);
         outWriter = new OutputStreamWriter(fos);

         byte[] toBuy = EncryptTool.encryptBytesWithDefaultKey(acc.getBytes("UTF-8"));
         String line = TextCodec.encode(toBuy);
         outWriter.append(line);

      }
      catch (Exception e)
      {
         FileLog.logError("MiuiJumpUtil", e.toString());
      }
      finally
      {

         // The writer is closed before the stream it wraps, and each close has its own catch so
         // that one failure does not skip the other.
         if (null != outWriter)
         {
            try
            {
               outWriter.close();
            }
            catch (Exception e)
            {
               FileLog.logError("MiuiJumpUtil", e.toString());
            }
         }

         if (null != fos)
         {
            try
            {
               fos.close();
            }
            catch (Exception e)
            {
               FileLog.logError("MiuiJumpUtil", e.toString());
            }
         }

      }

      FileLog.logInfo("MiuiJumpUtil", "set 耗时" + (System.currentTimeMillis() - time));
   }

   /**
    * Returns true only when some line of the sync file decodes and decrypts to exactly the current
    * account name. A missing file, an undecodable line or any other exception is logged and yields
    * false.
    */
   public static boolean readHasRunSyncinit()
   {
      FileLog.logInfo("MiuiJumpUtil", "getHasRunSyncinitFromSD");

      long time = System.currentTimeMillis();

      FileInputStream fis = null;
      InputStreamReader inputReader = null;
      BufferedReader bufReader = null;
      boolean hasSynced = false;

      try
      {
         File file = new File(syncFilePath);
         fis = new FileInputStream(file);
         inputReader = new InputStreamReader(fis);
         bufReader = new BufferedReader(inputReader);
         // The current account is read inside the try, so an exception while getting it also ends
         // in false.
         String acc = AccountApiProvider.getAccount().getAccount();

         FileLog.logInfo("MiuiJumpUtil", "acc=" + acc);

         String line = "";

         while ((line = bufReader.readLine()) != null)
         {
            byte[] toBuy = TextCodec.decode(line);
            toBuy = EncryptTool.decryptBytesWithDefaultKey(toBuy);
            FileLog.logInfo("MiuiJumpUtil", "line=" + new String(toBuy, "UTF-8"));

            // The loop stops at the first match, and later lines are not read.
            if (new String(toBuy, "UTF-8").equals(acc))
            {
               hasSynced = true;
               break;
            }
         }
      }
      catch (Exception e)
      {
         FileLog.logError("MiuiJumpUtil", e.toString());
      }
      finally
      {

         // The readers are closed from the outermost inward, each in its own try so that one
         // failure does not block the rest.
         if (null != bufReader)
         {
            try
            {
               bufReader.close();
            }
            catch (Exception e)
            {
               FileLog.logError("MiuiJumpUtil", e.toString());
            }
         }

         if (null != inputReader)
         {
            try
            {
               inputReader.close();
            }
            catch (Exception e)
            {
               FileLog.logError("MiuiJumpUtil", e.toString());
            }
         }

         if (null != fis)
         {
            try
            {
               fis.close();
            }
            catch (Exception e)
            {
               FileLog.logError("MiuiJumpUtil", e.toString());
            }
         }

      }

      FileLog.logInfo("MiuiJumpUtil", "get 耗时" + (System.currentTimeMillis() - time));

      return hasSynced;
   }


   //判断是否应该用miui
   public static boolean isMiuiVersion()
   {

      // Checks run in this order: the debug force switch, then the stored switch-to-dedicated
      // preference, then live ROM and account detection. Both overrides apply only when
      // ConfigFacade.isDebugSwitch() holds.
      if (ConfigFacade.isDebugSwitch() && DebugFlags.isEnabled(DebugFlags.KEY_MIUI_VERSION))
      {
         //强制跳到专用版
         FileLog.logInfo("MiuiJumpUtil", "DebugUtil.IS_FORCE_TO_MIUI");

         return true;
      }

      //切换为专用版后，一直显示专用版
      if (ConfigFacade.isDebugSwitch() && SharedPrefsSettings.getInstance().getBoolean("I_S_T_M_V", false))
      {

         FileLog.logInfo("MiuiJumpUtil", "IS_SWITCH_TO_MIUI_VERSION");

         return true;
      }

      // Live detection is reached only when neither debug override returned first.
      return isRomMatchAndAccount();

   }

   /**
    * When isMiuiVersion holds, the intent and tag go to the help-guide screen through
    * jumpToMeFromFunction instead of being started directly.
    */
   public static void jumpOrStart(Activity activity, Intent intent, String tag)
   {

      if (MiuiJumpUtil.isMiuiVersion())
      {
         //专用版跳到通用版
         MiuiHelpGuideActivity.jumpToMeFromFunction(activity, intent, tag);

      }
      else
      {
         //通用版跳到通用版
         activity.startActivity(intent);

      }

   }

   /**
    * Routes the same way as jumpOrStart but passes requestCode along on both paths.
    */
   public static void jumpOrStartForResult(Activity activity, Intent intent, int requestCode, String tag)
   {

      if (MiuiJumpUtil.isMiuiVersion())
      {
         //专用版跳到通用版
         MiuiHelpGuideActivity.jumpToMeFromFunction(activity, intent, requestCode, tag);

      }
      else
      {
         //通用版跳到通用版
         activity.startActivityForResult(intent, requestCode);

      }
   }

   public static void jumpFromContext(Context context, Intent intent, String tag)
   {
      // The stored flag defaults to true and is cleared on the first redirect, so the help guide
      // opens at most once. Because && short-circuits, isMiuiVersion is not evaluated once the
      // flag is false, and the intent starts directly.
      if (SharedPrefsSettings.getInstance().getBoolean("WEHER_NED_JMP_TO_MUIHLP", true) && MiuiJumpUtil.isMiuiVersion())
      {
         //只跳转一次
         SharedPrefsSettings.getInstance().putBoolean("WEHER_NED_JMP_TO_MUIHLP", false);
         //跳转过去
         MiuiHelpGuideActivity.jumpToMeFromMainui(context, intent, tag);
      }
      else
      {
         context.startActivity(intent);
      }
   }


   /**
    * 判断是否应该显示专用版miui匹配rom版本而且存在小米帐号
    */
   public static boolean isRomMatchAndAccount()
   {
      // The ROM check runs first, and the account lookup runs only when it passes.
      boolean isRomMatch = isRomInfoMatch();

      FileLog.logInfo("MiuiJumpUtil", "isRomInfoMatch " + isRomMatch);

      if (!isRomMatch)
      {
         return false;
      }
      boolean isHaveMiAccount = isMiuiAccountExist();

      FileLog.logInfo("MiuiJumpUtil", "isMiuiAccountExist " + isHaveMiAccount);

      if (!isHaveMiAccount)
      {
         return false;
      }
      return true;

   }

   public static boolean isMiuiShow()
   {
      return SharedPrefsSettings.getInstance().getBoolean("IS_MIUI_SHOW", false);
   }

   public static void setMiuiShow(boolean isShow)
   {
      SharedPrefsSettings.getInstance().putBoolean("IS_MIUI_SHOW", isShow);
   }

   public static boolean isNormalShow()
   {
      return SharedPrefsSettings.getInstance().getBoolean("IS_NORMAL_SHOW", false);
   }

   public static void setNormalShow(boolean isShow)
   {
      SharedPrefsSettings.getInstance().putBoolean("IS_NORMAL_SHOW", isShow);
   }

   /**
    * Returns false whenever IS_MIUI_SHOW is stored true, whatever the other inputs are. Otherwise
    * it returns true if IS_NORMAL_SHOW is stored true or isXiaomi is passed. Example: with both
    * flags false and isXiaomi true, the result is true.
    */
   public static boolean shouldShowMiui(boolean isXiaomi)
   {
      if (SharedPrefsSettings.getInstance().getBoolean("IS_MIUI_SHOW", false))
      {
         return false;
      }

      if (SharedPrefsSettings.getInstance().getBoolean("IS_NORMAL_SHOW", false))
      {
         return true;
      }

      //如果是小米手机，显示专用版首页
      if (isXiaomi)
      {
         return true;
      }

      return false;

   }

   /**
    * @return 主板机型版本比较验证结果
    */
   @SuppressWarnings("deprecation")
   private static boolean isMiuiSupportedRom(long buildTime, int sdkVersion, String version, String manufacturer, String brand)
   {
      // Rejects builds older than the first cutoff or below SDK 16. It then accepts a vendor match
      // built after the second cutoff, and otherwise decides on the incremental version string.
      // Any exception, such as a non-numeric version part, returns false.
      try
      {
         // The deprecated Date constructor counts years from 1900 and months from zero, and builds
         // the instant in the device's local time zone.
         Date targetTime = new Date(113, 9, 4, 0, 0, 0);
         if (buildTime < targetTime.getTime())
         {
            return false;
         }

         if (sdkVersion < 16)
         {
            return false;
         }

         Date noHashMiui = new Date(113, 11, 1, 0, 0, 0);
         // Both comparisons ignore case, and either the manufacturer or the brand alone is enough.
         if (((manufacturer != null && manufacturer.equalsIgnoreCase("xiaomi")) || (brand != null && brand.equalsIgnoreCase("xiaomi")))
               && buildTime > noHashMiui.getTime())
         {
            return true;
         }

         // The string is split on literal dots. A two-part version counts only if its second part
         // is exactly "0" and the build is newer than the second cutoff. A three-part version must
         // be above 3.10.4, and any other part count ends in false.
         String[] strs = version.split("\\.");
         if (null == strs)
         {
            return false;
         }
         else if (strs.length == 2 && strs[1] != null && strs[1].equals("0"))
         {
            if (buildTime > noHashMiui.getTime())
            {
               return true;
            }

            return false;
         }
         else if (strs.length == 3 && compareVersionParts(strs, new int[] { 3, 10, 4 }) > 0)
         {
            // Example: "3.11.1" has an equal first part and 11 above 10 next, giving 1 and true.
            // "3.10.4" gives 0 and therefore false.
            return true;
         }

      }
      catch (Exception e)
      {
         return false;
      }

      return false;
   }

   /**
    * Compares the parts position by position as integers, for target.length positions, and returns
    * the sign of the first difference, or 0 when all are equal. parts needs at least that many
    * numeric entries, or parseInt or the array index throws.
    */
   private static int compareVersionParts(String[] parts, int[] target)
   {
      for (int i = 0; i < target.length; i++)
      {
         int value = Integer.parseInt(parts[i].trim());
         if (value != target[i])
         {
            return value > target[i] ? 1 : -1;
         }
      }
      return 0;
   }

   /**
    * 判断系统版本号是否符合版本要求
    */
   public static boolean isRomInfoMatch()
   {
      // If reading the Build fields throws, these zero and null defaults remain, and the check
      // after the try returns false.
      long buildTime = 0;
      int sdkVersion = 0;
      String interVersion = null;
      String manufacturer = null;
      String brand = null;

      try
      {
         buildTime = Build.TIME;
         sdkVersion = Build.VERSION.SDK_INT;
         interVersion = Build.VERSION.INCREMENTAL;
         manufacturer = Build.MANUFACTURER;
         brand = Build.BRAND;

         FileLog.logInfo("MiuiJumpUtil", "time " + buildTime + " " + new Date(buildTime).toLocaleString());
         FileLog.logInfo("MiuiJumpUtil", "sdk " + sdkVersion);
         FileLog.logInfo("MiuiJumpUtil", "incremental " + interVersion);

      }
      catch (Throwable e)
      {
         FileLog.logError("MiuiJumpUtil", e.toString());
      }

      if (0 == sdkVersion || null == interVersion || 0 == buildTime)
         return false;

      return isMiuiSupportedRom(buildTime, sdkVersion, interVersion, manufacturer, brand);
   }

   /**
    * 判断是否有小米账号
    */
   public static boolean isMiuiAccountExist()
   {
      // Looks for any account whose type equals the fixed type string, compared with case, and
      // returns on the first match. A null manager or account list, or an exception, gives false.
      try
      {
         AccountManager am = AccountManager.get(AppContext.context);
         if (am == null)
         {
            FileLog.logInfo("MiuiJumpUtil", "accountmanager null");
            return false;
         }
         Account[] accounts = am.getAccounts();
         if (accounts == null)
         {
            FileLog.logInfo("MiuiJumpUtil", "accounts null");
            return false;
         }

         FileLog.logInfo("MiuiJumpUtil", "num:" + accounts.length);

         for (Account account : accounts)
         {
            FileLog.logInfo("MiuiJumpUtil", "account type:" + account.type);
            if (account.type.equals("com.xiaomi"))
            {
               return true;
            }
         }
      }
      catch (Exception e)
      {
         FileLog.logInfo("MiuiJumpUtil", e.getMessage());
         return false;
      }
      return false;
   }

   //是否是小米手机
   public static boolean isXiaomiDevice()
   {
      boolean isXiaomi;

      String manufacturer = Build.MANUFACTURER;
      String brand = Build.BRAND;

      // This is the same vendor test used in isMiuiSupportedRom, without the build-time condition.
      isXiaomi = (manufacturer != null && manufacturer.equalsIgnoreCase("xiaomi"))
            || (brand != null && brand.equalsIgnoreCase("xiaomi"));

      return isXiaomi;
   }

   public static boolean needsMiuiSync()
   {
      // Both SyncInitUtil checks must pass, and the account check is skipped when
      // isNeedRunInitSync is false.
      return SyncInitUtil.isNeedRunInitSync() && SyncInitUtil.isAccountReady();
   }

   public static void jumpToMiuiSyncinit(Context context)
   {
      // A null context returns before any contact counts are read.
      if (null == context)
         return;

      long time = System.currentTimeMillis();
      // Both counts are read on the calling thread before the activity starts, and the logged
      // figure is the time these two reads took.
      int localSize = MainUIState.getLocalContactNumStatic();
      int serverSize = ContactRecordCounter.getServerContactNum();
      FileLog.logInfo("MiuiJumpUtil", "jumpToMiuiSyncinit 读取联系人耗时 " + (System.currentTimeMillis() - time));

      SyncInitUtil.startSyncInitActivityWithCounts(localSize, serverSize, context);
   }

   /**
    * 打开小米应用商店系统应用
    */
   public static boolean openMarketDetail(Context context, String packageName)
   {

      // Returns false instead of throwing when startActivity fails, for example when no activity
      // handles the intent.
      try
      {
         context.startActivity(buildMarketIntent(packageName));
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return false;
   }

   public static boolean isMiuiMarketInstalled(Context context)
   {
      return SoftwareUtils.isPackageInstalled(context, "com.xiaomi.market");
   }

   public static Intent buildMarketIntent(String packageName)
   {
      // The package name is appended as given, without URL encoding.
      Uri uri = Uri.parse("market://details?id=" + packageName);
      Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
      // NEW_TASK lets a Context that is not an Activity start this intent.
      goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Restricts the intent to the same market package whose presence isMiuiMarketInstalled
      // checks.
      goToMarket.setPackage("com.xiaomi.market");

      return goToMarket;
   }

}
