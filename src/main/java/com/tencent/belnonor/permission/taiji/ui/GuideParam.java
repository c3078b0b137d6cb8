/*
 * Holds the data one guide page needs and validates it per style. Callers fill a Builder that
 * starts from a Style, and build runs check, which throws IllegalArgumentException when a field
 * that style requires is missing or empty. Only after that does build copy every field into a new
 * GuideParam. The result is a plain holder with public fields, read by GuideActivity and
 * GuideViewFactory.
 */
package com.tencent.belnonor.permission.taiji.ui;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideParam {

    public Style style;
    public String guideStr;
    public List<String> guideStrList;
    public List<String> guideImageList;
    public List<String> doraemonTextList;
    public List<Integer> doraemonTypeList;
    public ArrayList<ArrayList<String>> doraemonResList;
    public int[] permissions;

    /**
     * -1 means no animation type has been set; the private constructor and the Builder both start
     * from it.
     */
    public int animType;

    /**
     * Private, so instances come only from Builder.build after check has passed.
     */
    private GuideParam() {
        animType = -1;
    }

    public static class Builder {

        private Style style;
        private String guideStr;
        private List<String> guideStrList;
        private List<String> guideImageList;
        private ArrayList<String> doraemonTextList;
        private ArrayList<Integer> doraemonTypeList;
        private ArrayList<ArrayList<String>> doraemonResList;
        private int[] permissions;
        private int animType;

        /**
         * style is the only constructor argument; other fields start as null, or -1 for animType,
         * and each setter returns the builder for chaining.
         */
        public Builder(Style style) {
            animType = -1;
            this.style = style;
        }


        public Builder guideStr(String str) {
            this.guideStr = str;
            return this;
        }

        public Builder guideStrList(List<String> list) {
            this.guideStrList = list;
            return this;
        }

        public Builder guideImageList(List<String> list) {
            this.guideImageList = list;
            return this;
        }

        public Builder doraemonTextList(ArrayList<String> list) {
            this.doraemonTextList = list;
            return this;
        }

        public Builder doraemonTypeList(ArrayList<Integer> list) {
            this.doraemonTypeList = list;
            return this;
        }

        public Builder doraemonResList(ArrayList<ArrayList<String>> list) {
            this.doraemonResList = list;
            return this;
        }

        public Builder permissions(int[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder animType(int type) {
            this.animType = type;
            return this;
        }

        public GuideParam build() {
            check();
            // Fields are assigned by reference, so the lists and the array are shared with whoever
            // passed them to the builder.
            GuideParam param = new GuideParam();
            param.animType = animType;
            param.guideImageList = guideImageList;
            param.doraemonTextList = doraemonTextList;
            param.doraemonTypeList = doraemonTypeList;
            param.doraemonResList = doraemonResList;
            param.guideStrList = guideStrList;
            param.guideStr = guideStr;
            param.permissions = permissions;
            param.style = style;
            return param;

        }

        /**
         * Each style requires its own fields and ignores the rest: TEXT needs a non-empty
         * guideStr; IMAGE needs a non-empty guideImageList; IMAGE_TEXT needs non-empty
         * permissions, guideStrList and guideImageList; DORAEMON needs non-empty permissions and
         * all three doraemon lists; ANIMATION needs an animType other than -1.
         */
        private void check() {
            if (style == Style.TEXT) {
                // TextUtils.isEmpty treats both null and "" as missing.
                if (TextUtils.isEmpty(guideStr)) {
                    throw new IllegalArgumentException("forget to set guideStr?");
                }
            } else if (style == Style.IMAGE) {
                if (guideImageList == null || guideImageList.isEmpty()) {
                    throw new IllegalArgumentException("forget to set guideImageList?");
                }
            } else if (style == Style.IMAGE_TEXT) {
                // Checks run in this order, so only the first missing field is named in the
                // message, even when later ones are missing too.
                if (permissions == null || permissions.length == 0) {
                    throw new IllegalArgumentException("forget to set permissions?");
                }
                if (guideStrList == null || guideStrList.isEmpty()) {
                    throw new IllegalArgumentException("forget to set guideStrList?");
                }
                if (guideImageList == null || guideImageList.isEmpty()) {
                    throw new IllegalArgumentException("forget to set guideImageList?");
                }
            } else if (style == Style.DORAEMON) {
                if (permissions == null || permissions.length == 0) {
                    throw new IllegalArgumentException("forget to set permissions?");
                }
                if (doraemonTextList == null || doraemonTextList.isEmpty()) {
                    throw new IllegalArgumentException("forget to set doraemonTextList?");
                }
                if (doraemonTypeList == null || doraemonTypeList.isEmpty()) {
                    throw new IllegalArgumentException("forget to set doraemonTypeList?");
                }
                if (doraemonResList == null || doraemonResList.isEmpty()) {
                    throw new IllegalArgumentException("forget to set doraemonResList?");
                }
            } else if (style == Style.ANIMATION) {
                if(animType==-1){
                    throw new IllegalArgumentException("forget to set animType?");
                }
            } else {
                // A null style, or any Style value not handled above, ends here.
                throw new IllegalArgumentException("forget to set style?");
            }
        }

    }

}
