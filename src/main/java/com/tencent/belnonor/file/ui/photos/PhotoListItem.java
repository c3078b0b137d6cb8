package com.tencent.belnonor.file.ui.photos;

import com.tencent.belnonor.file.ui.photos.data.PhotoInfo;

public class PhotoListItem {

    /**
     * These values double as RecyclerView view types.
     */
    public static int TYPE_HEADER = 0x0000;
    public static int TYPE_PHOTO = 0x0001;

    // 标题日期
    public String title;
    // 分组照片数量
    public int count;
    // 照片
    public PhotoInfo photo;
    // 类型
    public int type;

    // 选中状态
    public boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 标题构造方法
     *
     * @param type  类型
     * @param title 标题
     */
    public PhotoListItem(int type, String title) {
        // Count starts at 1 because a header is always added together with its first photo.
        this.title = title;
        this.type = type;
        this.count = 1;
    }

    /**
     * 条目构造方法
     *
     * @param type  类型
     * @param photo 照片
     */
    public PhotoListItem(int type, PhotoInfo photo) {
        // Photo items keep count 0 and a null title.
        this.photo = photo;
        this.type = type;
    }
}
