/*
 * Keeps one shared set of search conditions, a free-text input, a source code and a type code,
 * where 0 means no limit, and applies them to the full local file list. getFilteredFiles filters
 * by every whitespace-separated word of the input, then by source, then by type. Category names in
 * FileCategoryHelper.categoryNames map to integer codes through getTypeCodeOf, and back through
 * getFileTypeItems and getFileFromItems. Indices 0, 1, 2 and 14 are sources and 3 to 12 are types;
 * isTypeKey uses that split to pick the field updateFilter writes. The fields are plain, with no
 * locking.
 */
package search;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.util4.CollectionUtils;

import filecache.FileCategoryHelper;

/**
 * 管理过滤条件，结合过滤条件进行过滤
 */
public class FileFilterManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object; the
     * second null check inside the lock stops two threads from each creating one.
     */
    private static volatile FileFilterManager instance = null; //FileFilterManager 单例

    //获取FileFilterManager 单例
    public static FileFilterManager getInstance() {
        if (instance == null) {
            synchronized (FileFilterManager.class) {
                if (instance == null) {
                    instance = new FileFilterManager();
                }
            }
        }
        return instance;
    }

    //根据key类型更新 FileFilterManager的fileType与fileFrom
    public void updateFilter(String key) {
        Log.i("DataFilterManager", "fileType: " + fileType);
        // Any key other than the four source names counts as a type, so an unknown key sets
        // fileType to code 0 and clears the type filter.
        if (isTypeKey(key)) {
            fileType = getTypeCodeOf(key);
            Log.i("DataFilterManager", "fileType: " + fileType);
        } else {
            fileFrom = getTypeCodeOf(key);
            Log.i("DataFilterManager", "fileFrom: " + fileFrom);
        }

    }

    /**
     * searchInput外部设置的搜索关键词
     */
    private String searchInput = "";
    private int fileFrom = 0;//文件来源，0为全部
    private int fileType = 0;//文件类型，0为全部

    //设置searchInput外部搜索关键词
    public void setSearchInput(String searchInput) {
        this.searchInput = searchInput;
    }

    //获取文件来源
    public int getFileFrom() {
        return fileFrom;
    }

    //获取文件类型
    public int getFileType() {
        return fileType;
    }

    //设置文件来源filefrom
    public void setFileFrom(int fileFrom) {
        this.fileFrom = fileFrom;
    }

    //重置文件来源与文件类型
    public void reset() {
        // Unlike clearData, this leaves searchInput unchanged.
        fileType = 0;
        fileFrom = 0;
    }


    /**
     * 根据过滤条件获取一组本地文件
     */
    public ArrayList<LocalFileInfo> getFilteredFiles() {

        ArrayList<LocalFileInfo> files;

        /*全部文件*/
        files = LocalUniqueIdMap.getInstance().getLocalFiles();
        /*searchInput不为空时，关键词过滤文件*/
        files = filterByKeyword(files, searchInput);
        /*按照关键词过滤后，记录数量*/
        int mSize = files.size();

        Log.i("DataFilterManager", "mSearchInput--: " + searchInput);
        Log.i("DataFilterManager", "mFileType--: " + fileType);
        Log.i("DataFilterManager", "mFileFrom--: " + fileFrom);
        Log.i("DataFilterManager", "mSize--: " + mSize);

        /*在满足关键词的文件中，按照文件来源过滤*/
        files = filterByFrom(files, fileFrom);
        /*在满足上述条件的文件中，按照文件类型过滤*/
        files = filterByType(files, fileType);

        // filterByType returns a new list in every branch, so the result is never the list
        // LocalUniqueIdMap handed out and can be modified freely.
        return files;
    }

    /**
     * 按空白字符进行切分，去掉空串
     */
    public String[] splitKeywords(String keyword) {
        // For "  foo   bar " split yields "", "foo" and "bar" (trailing empties are dropped by
        // String.split, a leading one is not); the loop then drops "", leaving "foo" and "bar".
        String[] keywords = keyword.split("\\s+");
        List<String> ss = new ArrayList<>();
        for (String s : keywords) {
            if (s != null && s.length() != 0) {
                ss.add(s);
            }
        }
        return ss.toArray(new String[0]);
    }

    /**
     * Collects the distinct fileType codes of all local files and maps each known code to its
     * category name. The code itself is stored in the item's count field. A code without a case,
     * such as 0, gets an empty name and is skipped. HashSet iteration gives the items no fixed
     * order.
     */
    public List<KeyWordItem> getFileTypeItems() {
        List<KeyWordItem> items = new ArrayList<>();

        ArrayList<LocalFileInfo> files = LocalUniqueIdMap.getInstance().getLocalFiles();
        HashSet<Integer> sets = new HashSet<>();
        for (LocalFileInfo file : files) {
            sets.add(file.fileType);
        }

        for (Integer type : sets) {
            String keyString = "";
            switch (type) {
                case 1:
                    keyString = FileCategoryHelper.categoryNames[3];
                    break;
                case 2:
                    keyString = FileCategoryHelper.categoryNames[4];
                    break;
                case 3:
                    keyString = FileCategoryHelper.categoryNames[5];
                    break;
                case 4:
                    keyString = FileCategoryHelper.categoryNames[6];
                    break;
                case 6:
                    keyString = FileCategoryHelper.categoryNames[7];
                    break;
                case 5:
                    keyString = FileCategoryHelper.categoryNames[8];
                    break;
                case 7:
                    keyString = FileCategoryHelper.categoryNames[9];
                    break;
                case 8:
                    keyString = FileCategoryHelper.categoryNames[10];
                    break;
                case 9:
                    keyString = FileCategoryHelper.categoryNames[11];
                    break;
                case 10:
                    keyString = FileCategoryHelper.categoryNames[12];
                    break;
                default:
                    break;
            }
            KeyWordItem item = new KeyWordItem(keyString);
            if (!TextUtils.isEmpty(keyString)) {
                item.setCount(type);
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Offers source names only for files matching the current fileType, or for all files when it
     * is 0, so the source choices narrow to the chosen type; count stays unset here, and an
     * exception returns the items gathered so far.
     */
    public List<KeyWordItem> getFileFromItems() {
        List<KeyWordItem> items = new ArrayList<>();
        try {
            ArrayList<LocalFileInfo> files = LocalUniqueIdMap.getInstance().getLocalFiles();
            HashSet<Integer> sets = new HashSet<>();
            for (int i = 0; i < files.size(); i++) {
                LocalFileInfo file = files.get(i);
                if (file.fileType == fileType || fileType == 0) {
                    sets.add(file.from);
                }
            }

            for (Integer type : sets) {
                String keyString = "";
                switch (type) {
                    case 1:
                        keyString = FileCategoryHelper.categoryNames[1];
                        break;
                    case 2:
                        keyString = FileCategoryHelper.categoryNames[2];
                        break;
                    case 3:
                        keyString = FileCategoryHelper.categoryNames[0];
                        break;
                    case 4:
                        keyString = FileCategoryHelper.categoryNames[14];
                        break;
                    default:
                        break;
                }
                KeyWordItem item = new KeyWordItem(keyString);
                if (!TextUtils.isEmpty(keyString)) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    //获取文件类型或来源对应的代号，未知时为0
    public int getTypeCodeOf(String typeText) {
        // Source and type codes overlap: names[0] yields 3 like names[5], and names[6] and
        // names[14] both yield 4. Callers must therefore use isTypeKey to know which field a code
        // belongs to. Unknown or null text yields 0.
        int code = 0;

        if (FileCategoryHelper.categoryNames[0].equals(typeText)) {
            code = 3;
        } else if (FileCategoryHelper.categoryNames[1].equals(typeText)) {
            code = 1;
        } else if (FileCategoryHelper.categoryNames[2].equals(typeText)) {
            code = 2;
        } else if (FileCategoryHelper.categoryNames[3].equals(typeText)) {
            code = 1;
        } else if (FileCategoryHelper.categoryNames[4].equals(typeText)) {
            code = 2;
        } else if (FileCategoryHelper.categoryNames[5].equals(typeText)) {
            code = 3;
        } else if (FileCategoryHelper.categoryNames[6].equals(typeText)) {
            code = 4;
        } else if (FileCategoryHelper.categoryNames[7].equals(typeText)) {
            code = 6;
        } else if (FileCategoryHelper.categoryNames[8].equals(typeText)) {
            code = 5;
        } else if (FileCategoryHelper.categoryNames[9].equals(typeText)) {
            code = 7;
        } else if (FileCategoryHelper.categoryNames[10].equals(typeText)) {
            code = 8;
        } else if (FileCategoryHelper.categoryNames[11].equals(typeText)) {
            code = 9;
        } else if (FileCategoryHelper.categoryNames[12].equals(typeText)) {
            code = 10;
        } else if (FileCategoryHelper.categoryNames[14].equals(typeText)) {
            code = 4;
        }

        return code;
    }

    /**
     * 判断关键词是否为已知的分类名
     */
    public boolean isKnownFileKey(String key) {
        boolean isKnownKey = false;
        // Scans every entry of categoryNames, including index 13, which none of the code mappings
        // use.
        for (String value : FileCategoryHelper.categoryNames) {
            if (value.equals(key)) {
                isKnownKey = true;
                break;
            }
        }
        return isKnownKey;
    }

    /**
     * Also empties searchInput, which reset leaves alone.
     */
    public void clearData() {
        Log.e("DataFilterManager", "clearData: ");
        searchInput = "";
        fileFrom = 0;
        fileType = 0;
    }

    /**
     * Returns false only for the four source names; anything else, null or unknown included, is
     * treated as a type key.
     */
    public boolean isTypeKey(String key) {
        if (FileCategoryHelper.categoryNames[0].equals(key)) {
            return false;
        } else if (FileCategoryHelper.categoryNames[1].equals(key)) {
            return false;
        } else if (FileCategoryHelper.categoryNames[2].equals(key)) {
            return false;
        } else if (FileCategoryHelper.categoryNames[14].equals(key)) {
            return false;
        }
        return true;
    }


    /**
     * 根据keyword过滤文件
     */
    private ArrayList<LocalFileInfo> filterByKeyword(
            ArrayList<LocalFileInfo> files, String keywordRaw) {
        // An empty input gives a fresh empty list, while a blank keyword returns the caller's own
        // list instance.
        if (CollectionUtils.isCollectionEmpty(files)) {
            return new ArrayList<>();
        }
        //如果keyword 空判断
        if (keywordRaw == null || keywordRaw.isEmpty() || keywordRaw.trim().isEmpty()) {
            return files;
        }
        // 切分
        String[] keywords = splitKeywords(keywordRaw);
        // 备份原列表
        ArrayList<LocalFileInfo> filesCopy = new ArrayList<LocalFileInfo>(files);
        // 过滤结果
        ArrayList<LocalFileInfo> result = new ArrayList<LocalFileInfo>();
        // 关键词过滤
        for (LocalFileInfo localFileInfo : filesCopy) {
            // Files with a null or empty name are dropped whenever keywords are present.
            if (localFileInfo.name != null && !localFileInfo.name.isEmpty()) {
                //所有关键词都匹配上时为true
                boolean hasKeyword = false;
                //如果有任何一个字符串不与匹配则直接退出循环，hasKeyword为false
                for (String key : keywords) {
                    // Case-insensitive substring test on the whole name, extension included, and
                    // every keyword must appear in any order. Keywords "rep" and "PDF" match
                    // "Report.pdf", while "report.doc" fails on the second word and breaks out.
                    if (localFileInfo.name.toLowerCase().contains(key.toLowerCase())) {
                        hasKeyword = true;
                    } else {
                        hasKeyword = false;
                        break;
                    }
                }
                if (hasKeyword) {
                    result.add(localFileInfo);
                }
            }
        }
        return result;
    }


    public ArrayList<LocalFileInfo> filterByFrom(ArrayList<LocalFileInfo> files, int fileFrom) {

        if (CollectionUtils.isCollectionEmpty(files)) {
            return new ArrayList<>();
        }

        // Code 0 means any source; a copy is returned so the result never shares the input list.
        if (fileFrom == 0) {
            return new ArrayList<>(files);
        }

        ArrayList<LocalFileInfo> result = new ArrayList<LocalFileInfo>();

        for (LocalFileInfo localFileInfo : files) {
            if (localFileInfo.from == fileFrom) {
                result.add(localFileInfo);
            }
        }
        return result;
    }

    public ArrayList<LocalFileInfo> filterByType(ArrayList<LocalFileInfo> files, int fileType) {

        if (CollectionUtils.isCollectionEmpty(files)) {
            return new ArrayList<>();
        }

        // Code 0 means any type; as in filterByFrom, a copy keeps the result separate from the
        // input.
        if (fileType == 0) {
            return new ArrayList<>(files);
        }

        ArrayList<LocalFileInfo> result = new ArrayList<LocalFileInfo>();

        for (LocalFileInfo info : files) {
            if (info.fileType == fileType) {
                result.add(info);
            }
        }

        return result;
    }


    /**
     * 获取标签资源Id
     *
     * @param labelText 标签
     * @return 资源Id
     */
    public int getLabelResId(String labelText) {
        // Source names 0 to 2 and type names 3 to 12 each get their own value; index 14 and any
        // unknown text fall through to the same value as index 12.
        int resId;
        if (FileCategoryHelper.categoryNames[0].equals(labelText)) {
            resId = R.color.wechatLabel;
        } else if (FileCategoryHelper.categoryNames[1].equals(labelText)) {
            resId = R.color.qqLabel;
        } else if (FileCategoryHelper.categoryNames[2].equals(labelText)) {
            resId = R.color.photoLabel;
        } else if (FileCategoryHelper.categoryNames[3].equals(labelText)) {
            resId = R.color.musicLabel;
        } else if (FileCategoryHelper.categoryNames[4].equals(labelText)) {
            resId = R.color.videoLabel;
        } else if (FileCategoryHelper.categoryNames[5].equals(labelText)) {
            resId = R.color.docLabel;
        } else if (FileCategoryHelper.categoryNames[6].equals(labelText)) {
            resId = R.color.apkLabel;
        } else if (FileCategoryHelper.categoryNames[7].equals(labelText)) {
            resId = R.color.pdfLabel;
        } else if (FileCategoryHelper.categoryNames[8].equals(labelText)) {
            resId = R.color.zipLabel;
        } else if (FileCategoryHelper.categoryNames[9].equals(labelText)) {
            resId = R.color.txtLabel;
        } else if (FileCategoryHelper.categoryNames[10].equals(labelText)) {
            resId = R.color.mobiLabel;
        } else if (FileCategoryHelper.categoryNames[11].equals(labelText)) {
            resId = R.color.epubLabel;
        } else if (FileCategoryHelper.categoryNames[12].equals(labelText)) {
            resId = R.color.voiceLabel;
        } else {
            resId = R.color.voiceLabel;
        }
        return resId;
    }
}
