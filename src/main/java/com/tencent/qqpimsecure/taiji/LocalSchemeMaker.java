/*
 * Builds a local scheme list from solution JSON. Each LocalSchemeMSolution's JSON is parsed into a
 * HelpInfo, wrapped in a Solution, serialized, Base64-encoded and merged into a JSON array stored
 * encrypted as zz.dat. genLocalScheme decrypts the current zz.dat text once and passes the growing
 * JSON text through mergeScheme for each solution in turn. It then encrypts the result and writes
 * it under localSolusPath. A solution that fails to parse or merge is logged and skipped, keeping
 * the text from the previous step. Success requires the written file's length to equal the
 * encrypted byte count.
 */
package com.tencent.qqpimsecure.taiji;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.qqpimsecure.taiji.HelpModels.DoraemonRes;
import com.tencent.qqpimsecure.taiji.HelpModels.DoraemonZip;
import com.tencent.qqpimsecure.taiji.HelpModels.Extra;
import com.tencent.qqpimsecure.taiji.HelpModels.HelpInfo;
import com.tencent.qqpimsecure.taiji.HelpModels.IntentInfo;
import com.tencent.qqpimsecure.taiji.SolutionModels.Solution;

import eptj.AccountChangedEvent;
import eptj.ExtraData;
import eptj.CheckSubscribeResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelix.common.module.pgsdk.localscheme.LocalSchemeMSolution;

public class LocalSchemeMaker {

    /**
     * Iterates solutions directly, so the list must be non-null; an empty list just re-encrypts
     * and rewrites the existing zz.dat text unchanged.
     */
    public static boolean genLocalScheme(Context context, String localSolusPath, List<LocalSchemeMSolution> solutions) {
        try {
            // Starting from an empty string makes mergeScheme begin a fresh JSON array when
            // nothing could be decrypted.
            String zzString = "";
            // The decrypted bytes are read as UTF-8 JSON text; the same true argument is passed to
            // encrypt below.
            byte[] decrypted = SecureFileStore.getInstance().decrypt(context, AccountChangedEvent.load(context, "zz.dat"), true);
            if (decrypted != null && decrypted.length > 0) {
                zzString = new String(decrypted, "UTF-8");
            }
            for (LocalSchemeMSolution solution : solutions) {
                String scheme = solution.soluJson;
                int adapterId = solution.adapterId;
                long commSoluId = solution.commSoluId;
                long extSoluId = solution.extSoluId;
                String targetBrand = solution.targetBrand;
                String targetSdk = solution.targetSdk;
                Solution parsed = parseSolution(scheme, adapterId, commSoluId, extSoluId);
                // A null parse result skips merging, and a null or empty merge result counts as
                // failure, so both cases reach the error log below.
                String newZzString = parsed == null ? null : mergeScheme(zzString, encodeSolution(parsed), adapterId, targetBrand, targetSdk);
                if (TextUtils.isEmpty(newZzString)) {
                    Log.e("TaijiLocalSchemeMaker", "genLocalScheme failed for " + solution.toString());
                } else {
                    // Only successful merges advance the text, so one bad solution never discards
                    // earlier merges.
                    zzString = newZzString;
                }
            }
            byte[] finalData = zzString.getBytes("UTF-8");
            byte[] encrypted = SecureFileStore.getInstance().encrypt(context, finalData, true);
            String zzPath = localSolusPath + File.separator + "zz.dat";
            writeFile(encrypted, zzPath);
            // Checks both that encryption produced bytes and that writeFile, which swallows its
            // own errors, left a file of exactly that size.
            return encrypted != null && new File(zzPath).length() == encrypted.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The stored text is an array of single-key objects, {adapterId: {brand: [{scheme, sdk},
     * ...]}}. This finds or creates the adapter entry, then inserts or updates the scheme under
     * targetBrand. It returns the whole array as text, or null on any JSONException, for example
     * when zzString is not a JSON array.
     */
    private static String mergeScheme(String zzString, String scheme, int adapterId, String targetBrand, String targetSdk) {
        try {
            JSONArray array;
            // 读取zzString, 并合并zzString(zz.dat)
            if (TextUtils.isEmpty(zzString)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(zzString);
            }
            Log.i("TaijiLocalSchemeMaker", "genLocalScheme: source\n" + array.toString());

            JSONObject adapterJSONObject = null;
            // Defaulting to the array length makes the later put at this index append a new
            // adapter object when no match is found.
            int adapterIndex = array.length();
            for (int adapterJsonArrayIndex = 0; adapterJsonArrayIndex < array.length(); adapterJsonArrayIndex++) {
                JSONObject jsonObject = ExtraData.getItem(array, adapterJsonArrayIndex);
                if (jsonObject != null) {
                    Iterator<String> iterator = jsonObject.keys();
                    // Only the first key of each object is compared, following the
                    // one-key-per-adapter layout this method writes.
                    if (iterator != null && iterator.hasNext()) {
                        String adapterIdKey = iterator.next();
                        if (TextUtils.equals(adapterIdKey, String.valueOf(adapterId))) {
                            adapterIndex = adapterJsonArrayIndex;
                            adapterJSONObject = jsonObject;
                            Log.i("TaijiLocalSchemeMaker", "genLocalScheme: find original adapterJsonObject for adapterId:" + adapterId + "\n" + adapterJSONObject.toString());
                            break;
                        }
                    }
                }
            }
            //没有找到, 新建adapterJSONObject
            if (adapterJSONObject == null) {
                adapterJSONObject = new JSONObject();
                adapterJSONObject.put(String.valueOf(adapterId), new JSONObject());
            }

            // 合并scheme
            JSONObject adapterJSONContent = adapterJSONObject.getJSONObject(String.valueOf(adapterId));
            // A missing brand list is treated as empty, so the first scheme for a brand goes
            // through the insert path.
            JSONArray targetSchemes = ExtraData.getValue(adapterJSONContent, targetBrand);
            if (targetSchemes == null) {
                targetSchemes = new JSONArray();
            }
            boolean replaced = false;
            for (int i = 0; i < targetSchemes.length(); i++) {
                JSONObject schemeJSONObject = ExtraData.getItem(targetSchemes, i);
                if (schemeJSONObject != null) {
                    String schemeString = ExtraData.getString(schemeJSONObject, "scheme");
                    // Schemes match only when the Base64 text is identical, so an unchanged
                    // solution re-added with a new sdk only updates that sdk field.
                    if (TextUtils.equals(schemeString, scheme)) {
                        replaced = true;
                        schemeJSONObject.put("sdk", targetSdk);
                        targetSchemes.put(i, schemeJSONObject);
                        adapterJSONContent.put(targetBrand, targetSchemes);
                        Log.i("TaijiLocalSchemeMaker", "genLocalScheme: find and replace original schemeJSONObject:" + schemeJSONObject.toString());
                        break;
                    }
                }
            }
            // For a new scheme the list is rebuilt with it first. For example, [A, B] plus new C
            // becomes [C, A, B].
            if (!replaced) {
                JSONArray newTargetSchemes = new JSONArray();
                JSONObject schemeJSON = new JSONObject();
                schemeJSON.put("scheme", scheme);
                schemeJSON.put("sdk", targetSdk);
                newTargetSchemes.put(0, schemeJSON);
                //顺序: 新的scheme, 原来的scheme
                for (int i = 0; i < targetSchemes.length(); i++) {
                    newTargetSchemes.put(targetSchemes.get(i));
                }
                adapterJSONContent.put(targetBrand, newTargetSchemes);
                Log.i("TaijiLocalSchemeMaker", "genLocalScheme: add schemeJSONObject:" + schemeJSON.toString());
            }
            adapterJSONObject.put(String.valueOf(adapterId), adapterJSONContent);
            // Overwrites the matched adapter's slot in place, or appends at index length for a new
            // adapter.
            array.put(adapterIndex, adapterJSONObject);
            Log.i("TaijiLocalSchemeMaker", "genLocalScheme: result\n" + array.toString());
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * NO_WRAP keeps the Base64 free of line breaks, so the same Solution always yields the same
     * single-line string for the comparison in mergeScheme.
     */
    private static String encodeSolution(Solution solution) {
        byte bytes[] = CheckSubscribeResponse.toBytes(solution);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Any exception returns null. This includes a missing mJumpIntent object, which getJSONObject
     * rejects, an mFlags value that Integer.parseInt cannot read, and a wrongly typed field.
     * Optional intent strings are copied only when non-empty, leaving the IntentInfo defaults
     * otherwise.
     */
    private static Solution parseSolution(String jsonString, int adapterId, long commSoluId, long extSoluId) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            IntentInfo localJumpIntent = new IntentInfo();
            JSONObject mJumpIntentJSONObject = jsonObject.getJSONObject("mJumpIntent");
            String mAction = ExtraData.getString(mJumpIntentJSONObject, "mAction");
            String mUri = ExtraData.getString(mJumpIntentJSONObject, "mUri");
            String mType = ExtraData.getString(mJumpIntentJSONObject, "mType");
            String mPackage = ExtraData.getString(mJumpIntentJSONObject, "mPackage");
            String mClass = ExtraData.getString(mJumpIntentJSONObject, "mClass");
            String mFlags = ExtraData.getString(mJumpIntentJSONObject, "mFlags");
            String mUidKey = ExtraData.getString(mJumpIntentJSONObject, "mUidKey");
            Log.i("TaijiLocalSchemeMaker", "action:" + mAction + ", pkg:" + mPackage + ", cls:" + mClass + ", flags:" + mFlags);
            Log.i("TaijiLocalSchemeMaker", "uri:" + mUri + ", type:" + mType + ", uidKey:" + mUidKey);
            if (!TextUtils.isEmpty(mAction)) {
                localJumpIntent.action = mAction;
            }
            if (!TextUtils.isEmpty(mUri)) {
                localJumpIntent.uri = mUri;
            }
            if (!TextUtils.isEmpty(mType)) {
                localJumpIntent.type = mType;
            }
            if (!TextUtils.isEmpty(mPackage)) {
                localJumpIntent.packageName = mPackage;
            }
            if (!TextUtils.isEmpty(mClass)) {
                localJumpIntent.className = mClass;
            }
            // mFlags is required to be a decimal integer string, such as "16" giving 16; a missing
            // value fails the whole parse.
            localJumpIntent.flags = Integer.parseInt(mFlags);
            if (!TextUtils.isEmpty(mUidKey)) {
                localJumpIntent.uidKey = mUidKey;
            }

            // Only the first element of mExtras becomes an Extra, and an empty mExtras array makes
            // get(0) throw, failing the parse.
            if (mJumpIntentJSONObject.has("mExtras")) {
                ArrayList<Extra> mExtras = new ArrayList<>();
                Extra extra = new Extra();
                JSONArray mExtrasJSONArray = mJumpIntentJSONObject.getJSONArray("mExtras");
                JSONObject mExtraJSONObject = (JSONObject) mExtrasJSONArray.get(0);
                extra.key = ExtraData.getString(mExtraJSONObject, "mKey");
                extra.value = ExtraData.getString(mExtraJSONObject, "mValue");
                extra.valueType = ExtraData.getInt(mExtraJSONObject, "mValueType");
                Log.i("TaijiLocalSchemeMaker", "mKey:" + extra.key);
                Log.i("TaijiLocalSchemeMaker", "mValue:" + extra.value);
                Log.i("TaijiLocalSchemeMaker", "mValueType:" + extra.valueType);
                mExtras.add(extra);
                localJumpIntent.extras = mExtras;
            }

            HelpInfo helpInfo = new HelpInfo();
            helpInfo.jumpIntent = localJumpIntent;
            helpInfo.info = ExtraData.getString(jsonObject, "mHelpInfo");
            helpInfo.duration = ExtraData.getInt(jsonObject, "mHelpDuration");
            helpInfo.style = ExtraData.getInt(jsonObject, "mHelpStyle");
            Log.i("TaijiLocalSchemeMaker", "mHelpInfo:" + helpInfo.info);
            Log.i("TaijiLocalSchemeMaker", "mHelpDuration:" + helpInfo.duration);
            Log.i("TaijiLocalSchemeMaker", "mHelpStyle:" + helpInfo.style);

            // Each non-empty link is cut to its last path segment, so "a/b/c.png" is stored as
            // "c.png". The list stays null when no usable link exists.
            JSONArray helpImageListJsonArray = ExtraData.getJSONArray(jsonObject, "mHelpImageList");
            if (helpImageListJsonArray != null) {
                for (int j = 0; j < helpImageListJsonArray.length(); j++) {
                    String link = helpImageListJsonArray.getString(j);
                    if (!TextUtils.isEmpty(link)) {
                        if (helpInfo.imageList == null) {
                            helpInfo.imageList = new ArrayList<>();
                        }
                        if (link.contains("/")) {
                            link = link.substring(link.lastIndexOf("/") + 1);
                        }
                        helpInfo.imageList.add(link);
                        Log.i("TaijiLocalSchemeMaker", "link:" + link);
                    }
                }
            }

            JSONObject mHelpDoraemonZip = null;
            if (jsonObject.has("mHelpDoraemonZip")) {
                // The cast fails, and so does the whole parse, if mHelpDoraemonZip holds something
                // other than a JSON object.
                mHelpDoraemonZip = (JSONObject) jsonObject.get("mHelpDoraemonZip");
            }
            if (mHelpDoraemonZip != null) {
                DoraemonZip doraemonZip = new DoraemonZip();
                String doraemonZipFileUrl = ExtraData.getString(mHelpDoraemonZip, "mDoraemonZipUrl");
                if (!TextUtils.isEmpty(doraemonZipFileUrl)) { // "Test.zip"
                    if (doraemonZipFileUrl.contains("/")) { // aaa/aaa/bbb/Test.zip
                        doraemonZipFileUrl = doraemonZipFileUrl.substring(doraemonZipFileUrl.lastIndexOf("/") + 1);
                    }
                    doraemonZip.zipFileName = doraemonZipFileUrl;
                    Log.i("TaijiLocalSchemeMaker", "doraemonZipFileName:" + doraemonZipFileUrl);
                }

                // Each resource entry keeps its type, its text and a list of file names copied as
                // given, without the path trimming used for the zip name.
                JSONArray doraemonResList = ExtraData.getJSONArray(mHelpDoraemonZip, "mDoraemonResList");
                if (doraemonResList != null && doraemonResList.length() > 0) {
                    for (int i = 0; i < doraemonResList.length(); i++) {
                        DoraemonRes doraemonRes = new DoraemonRes();
                        JSONObject res = doraemonResList.getJSONObject(i);
                        int doraemonType = ExtraData.getInt(res, "mDoraemonType");
                        String doraemonText = ExtraData.getString(res, "mDoraemonText");
                        doraemonRes.type = doraemonType;
                        doraemonRes.text = doraemonText;
                        Log.i("TaijiLocalSchemeMaker", "doraemonType:" + doraemonType + ", doraemonText:" + doraemonText);
                        JSONArray fileList = ExtraData.getJSONArray(res, "mFileList");
                        if (fileList != null && fileList.length() > 0) {
                            if (doraemonRes.fileList == null) {
                                doraemonRes.fileList = new ArrayList<>();
                            }
                            for (int j = 0; j < fileList.length(); j++) {
                                String doraemonFileName = fileList.getString(j);
                                doraemonRes.fileList.add(doraemonFileName);
                                Log.i("TaijiLocalSchemeMaker", "doraemonFileName:" + doraemonFileName);
                            }
                        }
                        // resList is created lazily, so a zip with no resources keeps a null
                        // resList rather than an empty one.
                        if (doraemonZip.resList == null) {
                            doraemonZip.resList = new ArrayList<>();
                        }
                        doraemonZip.resList.add(doraemonRes);
                    }
                }
                helpInfo.doraemonZip = doraemonZip;
            }

            // Marks images as local, in line with the links having been reduced to bare file names
            // above.
            helpInfo.imageLocal = true;
            helpInfo.intentCheck = ExtraData.getInt(jsonObject, "mIntentCheck");
            helpInfo.version = ExtraData.getInt(jsonObject, "mVersion");
            Log.i("TaijiLocalSchemeMaker", "mHelpImageLocal:" + helpInfo.imageLocal);
            Log.i("TaijiLocalSchemeMaker", "mIntentCheck:" + helpInfo.intentCheck);
            Log.i("TaijiLocalSchemeMaker", "mVersion:" + helpInfo.version);

            helpInfo.animation = ExtraData.getInt(jsonObject, "mHelpAnimation");
            helpInfo.tech = ExtraData.getInt(jsonObject, "mHelpTech");
            Log.i("TaijiLocalSchemeMaker", "mHelpAnimation:" + helpInfo.animation);
            Log.i("TaijiLocalSchemeMaker", "mHelpTech:" + helpInfo.tech);

            // Empty text entries are dropped, and textList is only created once a non-empty entry
            // appears.
            JSONArray translateList = ExtraData.getJSONArray(jsonObject, "mHelpTextList");
            if (translateList != null) {
                for (int k = 0; k < translateList.length(); k++) {
                    String translate = translateList.getString(k);
                    if (!TextUtils.isEmpty(translate)) {
                        if (helpInfo.textList == null) {
                            helpInfo.textList = new ArrayList<>();
                        }
                        helpInfo.textList.add(translate);
                        Log.i("TaijiLocalSchemeMaker", "text:" + translate);
                    }
                }
            }

            helpInfo.noTrustAll = ExtraData.getFlag(jsonObject, "mNoTrustAll");
            Log.i("TaijiLocalSchemeMaker", "mNoTrustAll:" + helpInfo.noTrustAll);

            // The ids come from the caller rather than the JSON. The built HelpInfo is serialized
            // to bytes and carried inside the Solution as soluData.
            Solution solution = new Solution();
            solution.adapterId = adapterId;
            solution.commSoluId = commSoluId;
            solution.extSoluId = extSoluId;
            solution.soluType = 2;
            byte helpInfoBytes[] = CheckSubscribeResponse.toBytes(helpInfo);
            solution.soluData = helpInfoBytes;
            Log.i("TaijiLocalSchemeMaker", "adapterId:" + solution.adapterId);
            Log.i("TaijiLocalSchemeMaker", "commSoluId:" + solution.commSoluId);
            Log.i("TaijiLocalSchemeMaker", "extSoluId:" + solution.extSoluId);
            Log.i("TaijiLocalSchemeMaker", "soluType:" + solution.soluType);
            // policyId is not assigned here, so this logs the value Solution starts with.
            Log.i("TaijiLocalSchemeMaker", "policyId:" + solution.policyId);
            return solution;
        } catch (Exception e) {
            Log.w("TaijiLocalSchemeMaker", e.getMessage());
            return null;
        }
    }

    /**
     * Replaces the file at path with buffer and reports nothing to the caller. Any failure,
     * including a null buffer, is caught and printed, so the caller must check the file length
     * itself. The parent directory is required to exist, since nothing here creates it.
     */
    private static void writeFile(byte[] buffer, String path) {
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            // In both branches the FileOutputStream below creates or truncates the file, so the
            // write always starts from an empty file.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }
            fos = new FileOutputStream(file);
            fos.write(buffer, 0, buffer.length);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when the write throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
