/*
 * Base class that turns a config file into a ConfigFileContent. Subclasses implement parse and
 * build on the shared helpers. parseFile calls readHeader, which reads a 24-byte header (4-byte
 * version, 4-byte flags, 16-byte checksum) and leaves the stream just past it. parseFile then
 * reads the rest of the file, stores the MD5 of that rest in header.payload and Base64-decodes it
 * into body. checkHeader compares that digest, as hex, with the MD5 text held by a ConfigFileBase.
 * parseKeyValues and splitKeyValue turn decoded text into a map with one "key=value" pair per
 * line.
 */
package com.tencent.qqpim.config.parse;

import android.content.Context;

import com.tencent.qqpim.config.model.ConfigEnvelope;
import com.tencent.qqpim.config.model.ConfigFileContent;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import app.util.Md5Utils;

/**
 * 配置文件基础解析类，抽象类
 */
public abstract class ConfigParser {
    private static final String TAG = ConfigParser.class.getSimpleName();

    /**
     * Implementations pick the file for the id; ConfigLoader casts what they return to a concrete
     * subtype, and null stands for failure.
     */
    public abstract ConfigFileContent parse(Context context, int configFileId);

    /**
     * 解析配置文件
     * 
     * @param configFile
     * @return
     */
    protected ConfigFileContent parseFile(File configFile) {
        ConfigFileContent configFileContent = null;
        ConfigEnvelope header = new ConfigEnvelope();
        // The header is filled in place; a null stream means a missing file or a failed header
        // read, and then parseFile returns null.
        FileInputStream fis = readHeader(configFile, header);
        if (fis != null) {
            configFileContent = new ConfigFileContent();
            configFileContent.header = header;
            byte[] buffer = new byte[1024];
            byte[] dataBytes = null;
            int n = 0;
            // 数据流输入输出
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // The rest of the file after the 24 header bytes is copied in 1024-byte chunks
                // until read returns -1.
                while ((n = fis.read(buffer, 0, 1024)) != -1) {
                    baos.write(buffer, 0, n);
                }
                dataBytes = baos.toByteArray();
                // 校验文件内容dataByte是否被篡改
                if (dataBytes != null) {
                    byte[] md5CheckSum = Md5Utils.md5Digest(dataBytes);
                    String md5HexString = Md5Utils.toHex(md5CheckSum);
                    Logger.i(TAG, "md5CheckSum = " + md5HexString);
                    // This replaces the checksum read from the header with the digest of the
                    // still-encoded body, so checkHeader later compares against this computed
                    // value rather than the stored one.
                    configFileContent.header.payload = md5CheckSum;
                }
                // 内容从base64解码
                byte[] decodeResult = decompress(dataBytes);
                if (decodeResult == null) {
                    return null;
                } else {
                    configFileContent.body = decodeResult;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e(TAG, "e1 = " + e.getMessage());
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "e2 = " + e.getMessage());
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        // Null only when readHeader gave no stream; otherwise the header and the decoded body are
        // both set.
        return configFileContent;
    }

    /**
     * 读取配置文件的头部信息 Version Timestamp CheckSum Content 4个字节 4个字节 16个字节 不限制
     * 
     * @param configFile
     * @param header
     * @return
     */
    private FileInputStream readHeader(File configFile, ConfigEnvelope header) {
        Logger.i(TAG, "parseConfigFileHeader()");
        // 文件流输入
        FileInputStream fis = null;
        // A missing path or a directory yields null without opening anything.
        if (configFile == null || !configFile.exists() || !configFile.isFile()) {
            return fis;
        }
        Logger.i(TAG, "configFile.length = " + configFile.length());
        byte[] version = new byte[4];
        byte[] flag = new byte[4];
        byte[] comCheckSum = new byte[16];
        if (header == null) {
            header = new ConfigEnvelope();
        }
        try {
            fis = new FileInputStream(configFile);
            Logger.i(TAG, "start to analysis file header");
            // The fields must be read in this order, because parseFile continues reading the body
            // from wherever this stream is left.
            fis.read(version, 0, 4);
            header.versionCode = StringUtil.bytesToInt(version);
            Logger.i(TAG, "header.version = " + header.versionCode);
            fis.read(flag, 0, 4);
            header.flags = StringUtil.bytesToInt(flag);
            Logger.i(TAG, "header.timestamp = " + header.flags);
            fis.read(comCheckSum, 0, 16);
            header.payload = comCheckSum;
            String md5Str = Md5Utils.toHex(header.payload);
            Logger.i(TAG, "header.check sum hex = " + md5Str);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "readConfigFile():" + e.toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            fis = null;
        }
        return fis;
    }

    /**
     * 将内容按照 =，分割提取其中的数据到map中
     * 
     * @param content
     * @return
     */
    protected Map<String, String> parseKeyValues(String content) {
        // 初始化结果
        Map<String, String> keyValues = null;
        // 合法性检查，内容不能为空
        if (content == null) {
            return keyValues;
        }
        // 回车键分割
        String[] keyValuePairs = content.split("\r?\n");
        // CRLF or a bare LF separates lines. Empty content gives one empty line and therefore an
        // empty map. Null content gives null.
        if (keyValuePairs == null || keyValuePairs.length <= 0) {
            return keyValues;
        }
        // 将每一行按照=，分割提取其中的数据到map中
        keyValues = new HashMap<String, String>();
        for (String keyValuePair : keyValuePairs) {
            if (keyValuePair == null) {
                continue;
            }
            String[] keyValue = splitKeyValue(keyValuePair);
            // Lines without a usable "=" are skipped, and a later line with the same key
            // overwrites an earlier one; for example, " a = 1 " stores key "a" with value "1".
            if (keyValue != null && keyValue.length == 2) {
                String key = keyValue[0].trim();
                String value = keyValue[1].trim();
                if (key != null && value != null) {
                    keyValues.put(key, value);
                }
            }
        }
        return keyValues;
    }

    /**
     * 将content按照=分割提取其中的数据
     * 
     * @param content
     * @return
     */
    private String[] splitKeyValue(String content) {
        // 初始化结果
        String[] keyValue = null;
        String key = null, value = null;
        // 查找"="
        int size = content.indexOf("=");
        // The split happens at the first "=", so "url=a=b" gives key "url" and value "a=b". A line
        // that starts or ends with "=" is rejected, but "a= " passes here and trims to an empty
        // value in parseKeyValues.
        if (size != -1 && size != 0 && size != content.length() - 1) {
            key = content.substring(0, size);
            value = content.substring(size + 1);
        }
        if (key != null && value != null) {
            keyValue = new String[] {
                    key, value
            };
        }
        return keyValue;
    }

    /**
     * 校验header是否被篡改，配置文件禁止修改
     * 
     * 根据校验码是否一致，判断配置文件是否被修改过
     * 
     * @param header
     * @return
     */
    protected boolean checkHeader(ConfigFileBase config, ConfigEnvelope header) {
        boolean flag = false;
        // 获取本地的md5
        byte[] md5InLocalBytes = config.getMd5();
        if (md5InLocalBytes == null || md5InLocalBytes.length <= 0) {
            return flag;
        }
        // md5由二进制转换成字符串
        String md5StringInLocal = null;
        try {
            md5StringInLocal = new String(md5InLocalBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return flag;
        }
        Logger.i(TAG, "md5StringInLocal = " + md5StringInLocal);
        // 从header中md5String
        if (header.payload == null || header.payload.length <= 0) {
            return flag;
        }
        String md5InHeader = Md5Utils.toHex(header.payload);
        if (md5StringInLocal != null && md5InHeader != null && md5StringInLocal.equals(md5InHeader)) {
            flag = true;
            Logger.i(TAG, "checkoutHeader YES !");
        }
        return flag;
    }

    /**
     * base64解密，返回解密后的字节数组
     * 
     * @param encodeStream
     * @return
     */
    private byte[] decompress(byte[] encodeStream) {
        if (encodeStream == null) {
            return null;
        }
        // Returns whatever Base64Util.decode produces for the raw bytes.
        return Base64Util.decode(encodeStream);
    }
}
