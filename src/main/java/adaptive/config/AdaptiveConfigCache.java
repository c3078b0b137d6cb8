/*
 * Works out five configuration strings (contact, group, sms, calllog, utils) for the current
 * device model and keeps them in a small private XML cache file. load() tries the cache first:
 * readCache asks a check whether to drop the file, and parseCacheStream takes the version and the
 * strings from the dao block whose model matches. If the cache is missing, dropped or has no
 * readable version, or its version differs from CACHE_FILE_VERSION, readAssetDao picks an asset by
 * manufacturer. It decodes and inflates that asset, finds the dao block for the model and the
 * system properties, and lets parseDaoBlock prefer a rom block equal to the build display string
 * over the default block without attributes. writeCache then stores the resolved strings, which
 * the getters return from shared instance fields.
 */
package adaptive.config;

import app.util.ZipUtils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the device identity read once in the constructor and the strings filled by load(). Nothing
 * is synchronized, so load(), the setters and the getters share these fields without locking.
 */
public class AdaptiveConfigCache
{
    /**
     * Name of the cache file in the app's private files directory. writeCache rewrites it in
     * private mode and readCache opens it with openFileInput.
     */
    private static final String CACHE_FILE_NAME = "adaptive_config_cache.wxm";
    /**
     * Asset used when manufacturer is null or no config entry in the config asset matches it.
     */
    private static final String DEFAULT_ASSET_CONFIG_NAME = "adaptive_config_default";
    /**
     * Written as the num attribute of the verson tag. load() rebuilds whenever the version it
     * parsed differs, so raising this value discards every existing cache file.
     */
    private static final int CACHE_FILE_VERSION = 19;
    private final Context context;
    /**
     * Build.DISPLAY, or UNKOWN if that is blank, or null when reflection fails. It is compared
     * with the value attribute of rom blocks.
     */
    private final String rom;
    /**
     * Lowercased with Locale.US so the substring match in readConfigName is case-insensitive. It
     * is null if reflection fails.
     */
    private final String manufacturer;
    /**
     * Null when the platform reports an empty model. load() asks once more and returns early if it
     * is still empty, so model is non-null whenever parsing runs.
     */
    private String model = null;
    /**
     * The five live strings the getters return, filled either from the cache or from the chosen
     * asset block.
     */
    private String contactDaoString = null;
    private String groupDaoString = null;
    private String smsDaoString = null;
    private String calllogDaoString = null;
    private String utilsDaoString = null;
    /**
     * Set true as soon as a cache stream is opened, and cleared again if no verson number could be
     * read.
     */
    private boolean cacheValid = false;
    /**
     * -1 means no version was read. Otherwise it holds the num attribute of the cached verson tag.
     */
    private int version = -1;
    /**
     * Milliseconds the last load() took, cache and asset work included. Only toString reports it.
     */
    private long durationTime = 0L;
    /**
     * Copied into fallbackDaoString when the default rom block is applied.
     */
    private String fallbackSource;
    /**
     * Strings from the rom block without attributes, held apart so a matching rom block can still
     * win. applyPendingDaoStrings copies them only when none matched.
     */
    private String pendingUtilsDaoString;
    private String pendingContactDaoString;
    private String pendingGroupDaoString;
    private String pendingSmsDaoString;
    private String pendingCalllogDaoString;
    private String fallbackDaoString;
    /**
     * Asset name chosen by selectDefaultConfig before readAssetDao opens it.
     */
    private String configName;
    
    public AdaptiveConfigCache(Context context)
    {
        this.context = context;
        
        // An empty model is stored as null so load() can tell it must ask the platform again.
        this.model = TextUtils.isEmpty(PlatformInfo.getModel()) ? null : PlatformInfo.getModel();
        this.manufacturer = readManufacturer();
        this.rom = readRomVersion();
    }
    
    /**
     * Reads the version and then the five strings from the first dao block whose first attribute
     * equals model, putting them straight into the live fields. The cache holds values that are
     * already resolved and has no rom blocks, which is why the block goes through parseSection and
     * not parseDaoBlock. The stream is closed here in every case.
     */
    private void parseCacheStream(InputStream is)
    {
        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            try {
                // If the parser rejects the explicit encoding, the same stream is read through a
                // reader with the platform default charset.
                xmlPullParser.setInput(is, "UTF-8");
            } catch (Exception e) {
                xmlPullParser.setInput(new InputStreamReader(is));
                e.printStackTrace();
            }
            for (int type = xmlPullParser.getEventType();
                    XmlPullParser.END_DOCUMENT != type;
                    type = xmlPullParser.next()) {
                if (XmlPullParser.START_TAG == type) {
                    String tagName = xmlPullParser.getName();
                    boolean parseBlocXml = false;
                    // Tag name spelled as writeCache writes it. Its first attribute is num, and a
                    // number that fails to parse leaves version unchanged.
                    if ("verson".equals(tagName)) {
                        try {
                            version = Integer.parseInt(xmlPullParser.getAttributeValue(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if ("dao".equals(tagName) && model.equals(xmlPullParser.getAttributeValue(0))) {
                        parseBlocXml = true;
                    }
                    if (parseBlocXml) {
                        // only the first matching dao block is read
                        parseSection(xmlPullParser, false, "dao");
                        break;
                    }
                }
            }
            
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Called with the parser on a matching dao start tag, and walks the tag's children until the
     * closing dao tag. A rom block with no attributes is the default and fills the pending fields;
     * a rom block whose value attribute equals rom fills the live fields. Example: with rom A1 and
     * the blocks <rom> then <rom value="A1">, the strings come from the second block; with rom B2,
     * only the first block applies.
     */
    private void parseDaoBlock(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // Starts from nulls so strings from the cache or from an earlier block cannot leak into
        // the result.
        clearDaoStrings();
        
        boolean defaultBlockFound = false;
        boolean romBlockFound = false;
        
        // rom is null when reflection failed, and then only the default block can apply.
        boolean needCompareRom = !TextUtils.isEmpty(rom);
        for (int t = parser.next();; t = parser.next())
        {
            if (XmlPullParser.END_DOCUMENT == t)
            {
                // break loop
                break;
            }
            else if (XmlPullParser.END_TAG == t && "dao".equals(parser.getName()))
            {
                // finish parse
                break;
            }
            else if (XmlPullParser.START_TAG == t && "rom".equals(parser.getName()))
            {
                // Any other rom tag is passed over. Its child tags are ignored too, because only
                // rom start tags are acted on at this level.
                if (parser.getAttributeCount() == 0)
                {
                    defaultBlockFound = true;
                    parseSection(parser, true, "rom");
                }
                else if (needCompareRom && rom.equals(parser.getAttributeValue(null, "value")))
                {
                    // Several rom blocks can match. Each later one overwrites the tags it defines,
                    // and the others keep the earlier values.
                    parseSection(parser, false, "rom");
                    romBlockFound = true;
                }
            }
        }
        
        // If any rom block matched, the default block's strings are discarded in full, even for
        // tags the matching block lacks.
        if (!romBlockFound && defaultBlockFound)
        {
            applyPendingDaoStrings();
        }
    }
    
    /**
     * Consumes events up to the end tag named tagName. The text of each contact, group, sms,
     * calllog or utils child goes to the pending fields, or through the public setters to the live
     * ones. Unknown children are skipped, and a repeated tag overwrites the earlier value. An
     * empty tagName returns without moving the parser.
     */
    private void parseSection(XmlPullParser xmlPullParser, boolean isPending, String tagName)
            throws IOException, XmlPullParserException
    {
        if (TextUtils.isEmpty(tagName))
        {
            return;
        }
        
        for (int type = xmlPullParser.next();
                XmlPullParser.END_DOCUMENT != type;
                type = xmlPullParser.next())
        {
            // Returning on the section's own end tag leaves the caller's loop to go on with the
            // next event after it.
            if (XmlPullParser.END_TAG == type && tagName.equals(xmlPullParser.getName()))
            {
                // finished parsing, return
                return;
            }
            else if (XmlPullParser.START_TAG == type)
            {
                if ("contact".equals(xmlPullParser.getName()))
                {
                    // readText gives null for an empty element, which clears any value set earlier
                    // for this tag.
                    String daoString = readText(xmlPullParser);
                    if (isPending)
                    {
                        pendingContactDaoString = daoString;
                    }
                    else
                    {
                        setContactDaoString(daoString);
                    }
                }
                else if ("group".equals(xmlPullParser.getName()))
                {
                    String daoString = readText(xmlPullParser);
                    if (isPending)
                    {
                        pendingGroupDaoString = daoString;
                    }
                    else
                    {
                        setGroupDaoString(daoString);
                    }
                }
                else if ("sms".equals(xmlPullParser.getName()))
                {
                    String daoString = readText(xmlPullParser);
                    if (isPending)
                    {
                        pendingSmsDaoString = daoString;
                    }
                    else
                    {
                        setSmsDaoString(daoString);
                    }
                }
                else if ("calllog".equals(xmlPullParser.getName()))
                {
                    String daoString = readText(xmlPullParser);
                    if (isPending)
                    {
                        pendingCalllogDaoString = daoString;
                    }
                    else
                    {
                        setCalllogDaoString(daoString);
                    }
                }
                else if ("utils".equals(xmlPullParser.getName()))
                {
                    String daoString = readText(xmlPullParser);
                    if (isPending)
                    {
                        pendingUtilsDaoString = daoString;
                    }
                    else
                    {
                        setUtilsDaoString(daoString);
                    }
                }
            }
        }
        
    }
    
    /**
     * Advances exactly one event. It returns that event's text trimmed if the event is text, and
     * null otherwise. The event after the start tag is consumed either way, and a parse error also
     * gives null.
     */
    private String readText(XmlPullParser xmlPullParser)
    {
        try {
            if (XmlPullParser.TEXT == xmlPullParser.next() && xmlPullParser.getText() != null)
            {
                return xmlPullParser.getText().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Reads an Android system property by reflection on SystemProperties.get(String), using the
     * trimmed name. An empty name, any failure or a null result all give the empty string, so
     * callers never get null.
     */
    private String getSystemProperty(String propertyName)
    {
        if (TextUtils.isEmpty(propertyName))
        {
            return "";
        }
        String result = "";
        try
        {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> sysPropCls = classLoader.loadClass("android.os.SystemProperties");
            Method method = sysPropCls.getMethod("get", new Class[]
            { String.class });
            // The Class object is passed as the receiver, and Method.invoke ignores the receiver
            // for static methods.
            result = (String) method.invoke(sysPropCls, new Object[]
            { propertyName.trim() });
        }
        catch (Exception excepton)
        {
        }
        
        return result == null ? "" : result;
    }
    
    /**
     * Returns Build.DISPLAY read by reflection, or UNKOWN when it is null or empty. It returns
     * null only when reflection throws.
     */
    private String readRomVersion()
    {
        String romVersion = null;
        try
        {
            Class<?> build = Class.forName("android.os.Build");
            Field display = build.getDeclaredField("DISPLAY");
            // DISPLAY is static, so the object passed to get is ignored.
            Object param = display.get(build);
            romVersion = (String) param;
            
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            return null;
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
            return null;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        
        if (romVersion == null || romVersion.equals(""))
        {
            romVersion = "UNKOWN";
        }
        return romVersion;
    }
    
    /**
     * Returns Build.MANUFACTURER lowercased with Locale.US, so AbC becomes abc with no
     * locale-specific casing. Any reflection failure gives null, and then selectDefaultConfig
     * skips the manufacturer lookup.
     */
    private String readManufacturer()
    {
        String originManufacturer = null;
        try
        {
            Field manufacturer = Class.forName("android.os.Build").getField("MANUFACTURER");
            originManufacturer = (String) manufacturer.get(null);
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return originManufacturer != null ? originManufacturer.toLowerCase(Locale.US) : null;
    }
    
    /**
     * Writes the current live strings as one flat dao block for model, under a verson tag carrying
     * CACHE_FILE_VERSION. This is the shape parseCacheStream reads back. Empty or null strings are
     * left out, so they read back as null. Any error is printed and swallowed.
     */
    private void writeCache()
    {
        FileOutputStream outs = null;
        try
        {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?> \n");
            stringBuilder.append("<verson num=\"").append(CACHE_FILE_VERSION).append("\"></verson> \n");
            stringBuilder.append("<!-- please do not delete this file, this file can let your app launching very fast --> \n");
            stringBuilder.append("<dao model = \"").append(model).append("\"> \n");
            if (!TextUtils.isEmpty(contactDaoString))
            {
                stringBuilder.append("<contact>").append(contactDaoString).append("</contact> \n");
            }
            if (!TextUtils.isEmpty(groupDaoString))
            {
                stringBuilder.append("<group>").append(groupDaoString).append("</group> \n");
            }
            if (!TextUtils.isEmpty(smsDaoString))
            {
                stringBuilder.append("<sms>").append(smsDaoString).append("</sms> \n");
            }
            if (!TextUtils.isEmpty(calllogDaoString))
            {
                stringBuilder.append("<calllog>").append(calllogDaoString).append("</calllog> \n");
            }
            if (!TextUtils.isEmpty(utilsDaoString))
            {
                stringBuilder.append("<utils>").append(utilsDaoString).append("</utils> \n");
            }
            // The block is written even when no asset block matched. Later loads at this version
            // then keep the empty result without reading the assets.
            stringBuilder.append("</dao>");
            
            outs = context.openFileOutput(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            try {
                // UTF-8 matches the encoding parseCacheStream asks for. The default-charset
                // fallback runs only if encoding throws.
                outs.write(stringBuilder.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                outs.write(stringBuilder.toString().getBytes());
                e.printStackTrace();
            }
            outs.flush();
        } catch (Throwable e)
        {
            e.printStackTrace();
        } finally
        {
            if (outs != null)
            {
                try
                {
                    outs.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Throws FileNotFoundException when no cache file exists, and load() turns that into
     * cacheValid false. Before parsing, a class loaded by name is asked, with manufacturer and
     * model, whether the local cache must be dropped. If the answer is true, the stream is closed
     * and the cache is treated as absent. If the class or the call fails, the cache is used as
     * usual.
     */
    private void readCache() throws FileNotFoundException
    {
        FileInputStream inStream = context.openFileInput(CACHE_FILE_NAME);
        boolean needDeleteAdaptiveCache = false; // 需要删除适配cache的标志
        try
        {
            Class<?> cls = Class.forName("com.tencent.qqpim.bll.adaptive.MeizuM5DeleteLogic");
            Object obj = cls.newInstance();
            Method method = cls.getMethod("handleIfNeedDeleteLocalAdaptiveCache", String.class, String.class);
            Object didDeleteAdaptiveCache = method.invoke(obj, manufacturer, model);
            // A null result would throw on unboxing and be caught below, which keeps the flag
            // false.
            needDeleteAdaptiveCache = (Boolean) didDeleteAdaptiveCache;
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // if the cache must be dropped, ignore the local cache file.
        if (needDeleteAdaptiveCache)
        {
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
            } catch (Throwable t)
            {
                t.printStackTrace();
            }
            inStream = null;
        }
        
        if (inStream != null)
        {
            cacheValid = true;
            parseCacheStream(inStream);
        }
        else
        {
            cacheValid = false;
            version = -1;
        }
        
        // A file with no readable verson number counts as no cache. A file whose version differs
        // still leaves cacheValid true, and load() compares the version itself.
        if (version == -1)
        {
            cacheValid = false;
        }
        
    }
    
    /**
     * Copies the default rom block's strings into the live fields. A null here means that tag was
     * absent from the default block.
     */
    private void applyPendingDaoStrings()
    {
        contactDaoString = pendingContactDaoString;
        groupDaoString = pendingGroupDaoString;
        smsDaoString = pendingSmsDaoString;
        calllogDaoString = pendingCalllogDaoString;
        utilsDaoString = pendingUtilsDaoString;
        fallbackDaoString = fallbackSource;
    }
    
    /**
     * Resets live and pending strings, but leaves fallbackSource, version and cacheValid
     * untouched.
     */
    private void clearDaoStrings()
    {
        contactDaoString = null;
        groupDaoString = null;
        smsDaoString = null;
        calllogDaoString = null;
        utilsDaoString = null;
        fallbackDaoString = null;
        pendingContactDaoString = null;
        pendingGroupDaoString = null;
        pendingSmsDaoString = null;
        pendingCalllogDaoString = null;
        pendingUtilsDaoString = null;
    }
    
    /**
     * Must run before readAssetDao opens configName. Without a manufacturer the default asset is
     * used.
     */
    private void selectDefaultConfig()
    {
        configName = DEFAULT_ASSET_CONFIG_NAME;
        if (manufacturer != null)
        {
            readConfigName();
        }
    }
    
    /**
     * Reads the config asset, Base64-decodes it, inflates it with ZipUtils and parses it as XML.
     * It takes the text of the first config tag whose lowercased first attribute occurs in
     * manufacturer. Example: manufacturer abcmobile and attribute ABC match, because abc is a
     * substring. Empty text keeps the default name, and so does any exception.
     */
    private void readConfigName()
    {
        InputStream inputStream = null;
        ByteArrayInputStream byteAIn = null;
        ByteArrayOutputStream byteOut = null;
        try
        {
            int count = 0;
            inputStream = context.getAssets().open("config");
            byteOut = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while ((count = inputStream.read(buf)) != -1)
            {
                byteOut.write(buf, 0, count);
            }
            byte[] decodeBase64Data = Base64Util.decode(byteOut.toByteArray());
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            byte[] byteA = ZipUtils.inflate(decodeBase64Data);
            byteAIn = new ByteArrayInputStream(byteA);
            try
            {
                pullParser.setInput(byteAIn, "UTF-8");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            for (int type = pullParser.getEventType();
                    XmlPullParser.END_DOCUMENT != type; type = pullParser.next())
            {
                if (XmlPullParser.START_TAG == type)
                {
                    String tagName = pullParser.getName();
                    if ("config".equals(tagName))
                    {
                        // A config tag without attributes throws here, and the outer catch ends
                        // the scan.
                        String attributeName = pullParser.getAttributeValue(0).toLowerCase(Locale.US);
                        if (!TextUtils.isEmpty(attributeName))
                        {
                            if (manufacturer.indexOf(attributeName) != -1)
                            {
                                String configName = readText(pullParser);
                                if (!TextUtils.isEmpty(configName))
                                {
                                    this.configName = configName;
                                }
                                // Stops at the first match, so earlier entries win when several of
                                // them are substrings of manufacturer.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (byteAIn != null)
            {
                try
                {
                    byteAIn.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (byteOut != null)
            {
                try
                {
                    byteOut.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    /**
     * Loads the chosen asset through the same Base64 and inflate steps. It looks for the first dao
     * tag that matches model and whose every further attribute names a system property holding
     * that attribute's value, and hands that block to parseDaoBlock. If no tag matches, the live
     * strings stay as load() cleared them.
     */
    private void readAssetDao()
    {
        //parse default config name
        selectDefaultConfig();
        
        //load and parse adaptive strings
        
        InputStream inputStream = null;
        ByteArrayOutputStream byteOut = null;
        InputStreamReader inputStreamReaderReader = null;
        ByteArrayInputStream byteAIn = null;
        try
        {
            int count = 0;
            inputStream = context.getAssets().open(configName);
            byteOut = new ByteArrayOutputStream();
            // 16 KB read buffer. The whole asset is collected in memory before it is decoded.
            byte[] buf = new byte[16 * 1024];
            while ((count = inputStream.read(buf)) != -1)
            {
                byteOut.write(buf, 0, count);
            }
            byte[] decodeBase64Data = Base64Util.decode(byteOut.toByteArray());
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            byte[] byteA = ZipUtils.inflate(decodeBase64Data);
            byteAIn = new ByteArrayInputStream(byteA);
            try
            {
                pullParser.setInput(byteAIn, "UTF-8");
            } catch (Exception e)
            {
                // On an encoding failure the bytes are read through a reader with the platform
                // default charset. That reader is closed in finally.
                inputStreamReaderReader = new InputStreamReader(byteAIn);
                pullParser.setInput(inputStreamReaderReader);
                e.printStackTrace();
            }
            boolean parseBlocXml = false;
            for (int type = pullParser.getEventType();
                    XmlPullParser.END_DOCUMENT != type;
                    type = pullParser.next())
            {
                // A dao tag whose model matches but fails the property check does not end the
                // scan, so a later dao tag for the same model can still be chosen. Example: <dao
                // model="M" ro.x="1"> is chosen only if the property ro.x reads 1, while a tag
                // with no extra attributes matches on model alone.
                if (XmlPullParser.START_TAG == type && "dao".equals(pullParser.getName()) && model.equals(pullParser.getAttributeValue(0)))
                {
                    // every further attribute must equal the system property it names
                    int count1 = pullParser.getAttributeCount();
                    parseBlocXml = true;
                    for (int i = 1; i < count1; i++)
                    {
                        String attributeName = pullParser.getAttributeName(i);
                        String propertyName = getSystemProperty(attributeName);
                        String attributeValue = pullParser.getAttributeValue(i);
                        boolean equals = propertyName == null ? false : propertyName.equals(attributeValue);
                        if (!equals)
                        {
                            parseBlocXml = false;
                            break;
                        }
                    }
                    if (parseBlocXml)
                    {
                        break;
                    }
                }
            }
            
            // parseBlocXml is true only when the loop broke on a match, which leaves the parser on
            // that dao start tag.
            if (parseBlocXml)
            {
                parseDaoBlock(pullParser);
            }
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (byteAIn != null)
            {
                try
                {
                    byteAIn.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (byteOut != null)
            {
                try
                {
                    byteOut.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (inputStreamReaderReader != null)
            {
                try
                {
                    inputStreamReaderReader.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    /**
     * Runs the whole resolution on the calling thread, including file and asset reads. It uses the
     * cache first and falls back to the assets when the cache is missing, dropped, unversioned or
     * from another CACHE_FILE_VERSION, then writes the cache again.
     */
    public void load()
    {
        if (model == null)
        {
            if (StringUtil.isEmpty(PlatformInfo.getModel()))
            {
                return;
            }
            model = PlatformInfo.getModel();
        }
        
        long start = System.currentTimeMillis();
        try
        {
            readCache();
        } catch (Exception e)
        {
            // Covers FileNotFoundException for a missing cache and anything else readCache throws.
            cacheValid = false;
        }
        
        if (!cacheValid || version != CACHE_FILE_VERSION)
        {
            // Discards anything read from the cache before the asset parse.
            clearDaoStrings();
            readAssetDao();
            writeCache();
        }
        
        durationTime = System.currentTimeMillis() - start;
        
    }
    
    /**
     * parseSection also writes the live values through these setters, so a value set from outside
     * is replaced the next time a tag with this name is parsed.
     */
    public void setUtilsDaoString(String utilsDaoString)
    {
        this.utilsDaoString = utilsDaoString;
    }
    
    public String getUtilsDaoString()
    {
        return utilsDaoString;
    }
    
    public void setContactDaoString(String contactDaoString)
    {
        this.contactDaoString = contactDaoString;
    }
    
    public String getContactDaoString()
    {
        return contactDaoString;
    }
    
    public void setGroupDaoString(String groupDaoString)
    {
        this.groupDaoString = groupDaoString;
    }
    
    public String getGroupDaoString()
    {
        return groupDaoString;
    }
    
    public void setSmsDaoString(String sMSDaoString)
    {
        this.smsDaoString = sMSDaoString;
    }
    
    public String getSmsDaoString()
    {
        return smsDaoString;
    }
    
    public void setCalllogDaoString(String calllogDaoString)
    {
        this.calllogDaoString = calllogDaoString;
    }
    
    public String getCalllogDaoString()
    {
        return calllogDaoString;
    }
    
    /**
     * Set only by applyPendingDaoStrings, from fallbackSource, and reset to null by
     * clearDaoStrings.
     */
    public String getFallbackDaoString()
    {
        return fallbackDaoString;
    }
    
    @Override
    public String toString()
    {
        // Prints UNKNOW for a null rom, which differs from the UNKOWN that readRomVersion stores
        // for a blank display string.
        return "model=" + model + "--rom=" + (rom == null ? "UNKNOW" : rom) + "--manufacturer=" + manufacturer + "--contactDaoString="
                + contactDaoString + "--groupDaoString=" + groupDaoString + "--sMSDaoString="
                + smsDaoString + "--calllogDaoString=" + calllogDaoString + "--utilsDaoString="
                + utilsDaoString + "--verson=" + version + "--durationTime=" + durationTime;
    }
    
}
