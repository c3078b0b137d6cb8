/*
 * Provides file helpers for two kinds of data. A string map is saved as UTF-8 text with one
 * tab-separated key and value per line. Raw photo bytes are written to a file and read back. Each
 * method opens the file itself, closes it in finally, and reports failure by returning false or
 * null instead of throwing.
 */
package com.tencent.transfer.services.localdata.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class LocalStreamDataHelp {
	public static boolean writeMap(Map<String, String> streamTransInfo, String filePath, String fileName) {
    	boolean isSuccess = false;
		FileOutputStream fos = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Overwrites any earlier map file, unlike the photo writer, which appends.
			fos = new FileOutputStream(filePath + "/" + fileName, false);
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : streamTransInfo.entrySet()) {
				// A key or value that contains a tab or a newline will not read back as the same
				// entry.
				sb.append(entry.getKey() + "\t" + entry.getValue() + "\n");
			}
			fos.write(sb.toString().getBytes("UTF-8"));
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
        } finally {
            if (fos != null) {
                try {
                	fos.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
		return isSuccess;
	}
    
	public static Map<String, String> readMap(String filePath, String fileName) {
		Map<String, String> streamTransInfo = null;
		streamTransInfo = new HashMap<String, String>();
		InputStreamReader streamReader = null;
		BufferedReader read = null;
		try {
			File durFile = new File(filePath);
			// Only the directory is checked here. A missing file throws inside the try and also
			// yields null.
			if (!durFile.exists()) {
				return null;
			}
			streamReader = new InputStreamReader(new FileInputStream(new File(filePath + "/" + fileName)), "UTF-8");

			/* 读入TXT文件 */
			read = new BufferedReader(streamReader);

			/* 文件行内容 */
			String line = "";

			while ((line = read.readLine()) != null) {
				String[] arrays = line.split("\t");
				// Lines that do not split into exactly two fields are ignored. Example: "a\tb"
				// maps a to b, but "a\t" gives one field because trailing empty strings are
				// dropped, so an empty value is lost.
				if (arrays != null && arrays.length == 2) {
					streamTransInfo.put(arrays[0], arrays[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			streamTransInfo = null;
		} finally {
            if (read != null) {
                try {
                	read.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
            if (streamReader != null) {
                try {
                	streamReader.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
		return streamTransInfo;
	}
	
    /**
     * 写入照片文件
     *
     * @param photoData
     *            照片数据
     * @return boolean 成功/失败
     */
	public static boolean writePhoto2File(byte[] photoData, String filePath, String fileName) {
		boolean isSuccess = true;
		FileOutputStream fos = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			// In append mode, writing twice to the same name concatenates both images, and
			// readPhoto returns them as one array.
			fos = new FileOutputStream(filePath + "/" + fileName, true);
			fos.write(photoData);
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	
    /**
     * 从文件里读取头像数据
     *
     * @return byte[] 头像
     */
    public static byte[] readPhoto(String filePath, String fileName) {
	    byte[] data = null;
	    FileInputStream fis = null;

		try {
			File file = new File(filePath+"/"+fileName);

			if (!file.exists()) {
				// A missing file gives null without raising an exception.
				return data;
			}

			// The buffer is sized to the whole file, which is then filled by a single read call.
			data = new byte[(int) file.length()];
			fis = new FileInputStream(file);
			fis.read(data);
		} catch (Exception e) {
			data = null;
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
    }
}
