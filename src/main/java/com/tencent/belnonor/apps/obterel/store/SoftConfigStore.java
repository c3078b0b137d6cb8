/*
 * Keeps small app-related lists as files in a folder on external storage; writeFile stores Base64
 * of UTF-8 text and readFile reverses it. Records are joined with commas and fields with
 * semicolons. loadSoftItems and saveSoftItems hold the per-package cache SoftChecker uses,
 * saveItemList and loadItemList hold lists of ten-field SoftwareItems, and the ignore index is a
 * plain comma-joined list of strings. Public reads and writes are synchronized on the instance, so
 * they only order calls made through the same object.
 */
package com.tencent.belnonor.apps.obterel.store;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import app.util.Md5Utils;
import com.tencent.wscl.wslib.platform.Base64Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class SoftConfigStore {
    /**
     * Resolved once, when the class loads, from the external storage directory at that time.
     */
    private static final String configDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "belnonor" + File.separator+ "softconfig";
    /**
     * Each file name is the Md5Utils.md5HexUtf8 result of a fixed label, placed inside configDir.
     */
    public static final String UPDATES_FILE = configDir + File.separator + Md5Utils.md5HexUtf8("updates.dat");
    public static final String RECOMMEND_FILE = configDir + File.separator + Md5Utils.md5HexUtf8("recommend.dat");
    public static final String RECYCLE_FILE = configDir + File.separator + Md5Utils.md5HexUtf8("recycle.dat");
    public static final String IGNORE_RECOMMEND_FILE = configDir + File.separator + Md5Utils.md5HexUtf8("ignore_recommend.dat");//推荐安装过滤列表
    public static final String IGNORE_RECOMMEND_INDEX_FILE = configDir + File.separator + Md5Utils.md5HexUtf8("ignore_recommend_index.dat");//推荐安装过滤列表索引
    public static final String APK_MD5_FILE = configDir + File.separator + Md5Utils.md5HexUtf8("apk_md5");//APK标识
    /**
     * Makes sure configDir is a directory before any read or write; a plain file at that path is
     * deleted and replaced. The mkdirs result is not checked, so a failure only shows up later as
     * a failed write or an absent file.
     */
    public SoftConfigStore() {
        File file = new File(configDir);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            if (!file.isDirectory()) {
                file.delete();
                file.mkdirs();
            }
        }
    }

    /**
     * Expects five fields per record. Example: "a.b;1.0;3;2048;x;" splits to 6 entries, the last
     * being the empty string after the final ";". Records with another field count are skipped.
     */
    public synchronized HashMap<String, SoftItem> loadSoftItems(){
        HashMap<String, SoftItem> items = new HashMap<String, SoftItem>();
		String dataStr = readFile(APK_MD5_FILE);
		if (!TextUtils.isEmpty(dataStr)) {
			String[] apps = dataStr.split(",");
			if (apps != null && apps.length != 0) {
				try {
					for (String app : apps) {
						if (!TextUtils.isEmpty(app)) {
							// The limit -1 keeps the trailing empty string after the last
							// semicolon, which is why a valid record splits into exactly six
							// parts.
							String[] columns = app.split(";", -1);
							if (columns != null && columns.length==6) {
								SoftItem item = new SoftItem();
								// saveSoftItems writes null fields through StringBuffer.append,
								// which gives the text null, so that text, in any letter case, is
								// turned back into null here.
								if (columns[0] != null && columns[0].equalsIgnoreCase("null")) {
                                    item.packageName = null;
                                } else {
                                    item.packageName = columns[0];
                                }
                                if (columns[1] != null && columns[1].equalsIgnoreCase("null")) {
                                    item.versionName = null;
                                } else {
                                    item.versionName = columns[1];
                                }
								// A non-numeric version code or size throws, and the catch outside
								// the loop ends parsing there, keeping only the records read
								// before it.
								item.versionCode = Integer.parseInt(columns[2]);
                                item.sizeBytes = Long.parseLong(columns[3]);
                                if (columns[4] != null && columns[4].equalsIgnoreCase("null")) {
                                    item.shortName = null;
                                } else {
                                    item.shortName = columns[4];
                                }
								// If a package name repeats, the last record read wins.
								items.put(item.packageName, item);//packageName为主键
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return items;
    }

    /**
     * Rewrites the whole file in the map's iteration order. Each entry becomes
     * packageName;versionName;versionCode;sizeBytes;shortName; followed by a comma, for example
     * com.a;1.0;3;2048;x;, with the comma after it. A null value in the map throws a
     * NullPointerException here.
     */
    public synchronized void saveSoftItems(HashMap<String, SoftItem> items){
        if (items != null) {
            StringBuffer buffer = new StringBuffer();
            for (String key : items.keySet()) {
                SoftItem item = items.get(key);
                buffer.append(item.packageName)
                        .append(";").append(item.versionName)
                        .append(";").append(item.versionCode)
                        .append(";").append(item.sizeBytes)
                        .append(";").append(item.shortName)
                        .append(";").append(",");
            }
            writeFile(APK_MD5_FILE, buffer.toString());
        }
    }

    /**
     * Joins the strings with a trailing comma after each one; a string that itself contains a
     * comma comes back from loadIgnoreIndex as two entries.
     */
    public synchronized void saveIgnoreIndex(List<String> index){
        if (index != null) {
            StringBuffer buffer = new StringBuffer();
            for (String item : index) {
                buffer.append(item).append(",");
            }
            writeFile(IGNORE_RECOMMEND_INDEX_FILE, buffer.toString());
        }
    }

    public synchronized List<String> loadIgnoreIndex(){
        List<String> index = new ArrayList<String>();
        String dataStr = readFile(IGNORE_RECOMMEND_INDEX_FILE);
        // A missing or unreadable file gives an empty list, and empty pieces between consecutive
        // commas are skipped.
        if (!TextUtils.isEmpty(dataStr)){
            String[] items = dataStr.split(",");
            if (items != null && items.length!=0){
                for (String item : items){
                    if(!TextUtils.isEmpty(item)){
                        index.add(item);
                    }
                }
            }
        }
        return index;
    }

    /**
     * Writes ten fields per item in the order parseItem reads them, each field followed by a
     * semicolon and each record by a comma. Null items are skipped, and a null list writes nothing
     * and leaves the file as it was.
     */
    public synchronized void saveItemList(String file, List<SoftwareItem> softItems) {
    	if (softItems != null) {
    		StringBuffer buffer = new StringBuffer();
    		for (SoftwareItem item : softItems) {
    			if (item != null) {
    				buffer.append(orNullToken(item.getPackageName())).append(";")
    				    .append(orNullToken(item.getName())).append(";")
                        .append(orNullToken(item.getIconUrl())).append(";")
                        .append(orNullToken(item.getDownloadUrl())).append(";")
                        .append(orNullToken(item.getMd5())).append(";")
                        .append(item.getVersionCode()).append(";")
                        .append(orNullToken(item.getVersionName())).append(";")
                        .append(item.getRating()).append(";")
                        .append(item.hasUpdate()).append(";")
                        .append(item.getSize()).append(";")
                        .append(",");
    			}
    		}
    		writeFile(file, buffer.toString());
    	}
    }

    /**
     * Empty and null strings both become the token null, so the two cannot be told apart after a
     * round trip.
     */
    private String orNullToken(String str){
        return TextUtils.isEmpty(str) ? "null" : str;
    }

    /**
     * Turns the token back into the empty string, not null, so an item saved with a null name
     * loads with an empty name.
     */
    private String emptyIfNull(String str){
        return (TextUtils.isEmpty(str) || str.equals("null")) ? "" : str;
    }

	private void writeFile(String file, String data) {
		byte[] bytes = null;
		try {
			// If UTF-8 encoding throws, bytes stays null and the file is not touched.
			bytes = Base64Util.encode(data.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (bytes != null) {
			FileOutputStream fos = null;
			try {
				File f = new File(file);
				// FileOutputStream truncates the file, so each call replaces its whole content.
				fos = new FileOutputStream(f);
				fos.write(bytes);
				fos.flush();
				fos.close();
				// Clearing fos after a successful close keeps the finally block from closing it
				// again; that block only closes the stream when the write threw.
				fos = null;
			} catch (Exception e) {
				// Failures are only printed, so callers get no signal that the write failed.
				e.printStackTrace();
			}finally{
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    public synchronized ArrayList<SoftwareItem> loadItemList(String file){
    	ArrayList<SoftwareItem> items = new ArrayList<SoftwareItem>();
    	String data = readFile(file);
    	// A missing, empty or undecodable file gives an empty list, never null.
    	if (!TextUtils.isEmpty(data)) {
    		items = parseItemList(data);
    	}

    	return items;
    }

    /**
     * Records whose field count is not ten make parseItem return null and are dropped.
     */
    private ArrayList<SoftwareItem> parseItemList(String data){
    	ArrayList<SoftwareItem> items = new ArrayList<SoftwareItem>();
    	String[] itemStrings = data.split(",");

    	if (itemStrings != null && itemStrings.length != 0) {
    		for (String itemData : itemStrings) {
    			SoftwareItem item = parseItem(itemData);
    			if (item != null) {
    				items.add(item);
    			}
    		}
    	}
    	return items;
    }
    
    private SoftwareItem parseItem(String data){
    	SoftwareItem item = null;
    	if (!TextUtils.isEmpty(data)) {
    		// Without a limit, split drops the trailing empty string after the last semicolon, so
    		// a saved record gives exactly ten values.
    		String[] values = data.split(";");
        	if (values != null && values.length == 10) {
        		item = new SoftwareItem();
        		item.setPackageName(emptyIfNull(values[0]));
        		item.setName(emptyIfNull(values[1]));
        		item.setIconUrl(emptyIfNull(values[2]));            
        		item.setDownloadUrl(emptyIfNull(values[3]));
        		item.setMd5(emptyIfNull(values[4]));
        		// A malformed number throws out of loadItemList, since nothing on this path
        		// catches it. Boolean.parseBoolean below gives false for any text other than true,
        		// ignoring case.
        		item.setVersionCode(Integer.parseInt(values[5]));
        		item.setVersionName(emptyIfNull(values[6]));
        		item.setRating(Float.parseFloat(values[7]));
        		item.setHasUpdate(Boolean.parseBoolean(values[8]));
        		item.setSize(Long.parseLong(values[9]));
        	}
    	}
    	return item;
    }

    /**
     * Returns the decoded UTF-8 text, or null when the file is missing, when Base64Util.decode
     * returns null, or when an IOException is caught.
     */
    private String readFile(String file) {
        String data = null;
        File f = new File(file);
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                // Reads the file fully in 1024-byte chunks before decoding, since the decode runs
                // on the whole byte array.
                byte[] buffer = new byte[1024];
                int len;
                fis = new FileInputStream(f);
                ByteArrayBuffer bab = new ByteArrayBuffer(1024);
                while (-1 != (len = fis.read(buffer))) {
                    bab.append(buffer, 0, len);
                }
                byte[] aa = bab.toByteArray();
                if (aa == null) {
                    return null;
                }
                byte[] bytes = Base64Util.decode(aa);
                if (bytes == null) {
                    return null;
                }
                data = new String(bytes, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                if(fis != null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return data;
    }
}
