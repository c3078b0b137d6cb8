// Stand-in for the Taiji permission-guide SDK's HelpModels (no registry serves it): the help
// structs of one guide solution (the jump intent, its extras, the help text and images, and the
// animation zip), written as JCE structs so that a solution can be encoded and stored on the phone.
// The fields are written in declaration order under tags 0, 1, 2, ...
package com.tencent.qqpimsecure.taiji;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public class HelpModels {

    /** One intent extra: key, value and the type the value is to be put as. */
    public static final class Extra extends PrileLia {
        public String key = "";
        public String value = "";
        public int valueType = 0;

        @Override
        public void writeTo(JceOutputStream os) {
            if (key != null) {
                os.write(key, 0);
            }
            if (value != null) {
                os.write(value, 1);
            }
            os.write(valueType, 2);
        }

        @Override
        public void readFrom(JceInputStream is) {
            key = is.readString(0, false);
            value = is.readString(1, false);
            valueType = is.read(valueType, 2, false);
        }
    }

    /** The intent that opens the settings page a solution guides the user to. */
    public static final class IntentInfo extends PrileLia {
        public String action = "";
        public String uri = "";
        public String type = "";
        public String packageName = "";
        public String className = "";
        public int flags = 0;
        public String uidKey = "";
        public ArrayList<Extra> extras = null;

        @Override
        public void writeTo(JceOutputStream os) {
            if (action != null) {
                os.write(action, 0);
            }
            if (uri != null) {
                os.write(uri, 1);
            }
            if (type != null) {
                os.write(type, 2);
            }
            if (packageName != null) {
                os.write(packageName, 3);
            }
            if (className != null) {
                os.write(className, 4);
            }
            os.write(flags, 5);
            if (uidKey != null) {
                os.write(uidKey, 6);
            }
            if (extras != null) {
                os.write(extras, 7);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readFrom(JceInputStream is) {
            action = is.readString(0, false);
            uri = is.readString(1, false);
            type = is.readString(2, false);
            packageName = is.readString(3, false);
            className = is.readString(4, false);
            flags = is.read(flags, 5, false);
            uidKey = is.readString(6, false);
            ArrayList<Extra> template = new ArrayList<>();
            template.add(new Extra());
            extras = (ArrayList<Extra>) is.read(template, 7, false);
        }
    }

    /** One resource of the animation zip: its type, text and file names. */
    public static final class DoraemonRes extends PrileLia {
        public int type = 0;
        public String text = "";
        public ArrayList<String> fileList = null;

        @Override
        public void writeTo(JceOutputStream os) {
            os.write(type, 0);
            if (text != null) {
                os.write(text, 1);
            }
            if (fileList != null) {
                os.write(fileList, 2);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readFrom(JceInputStream is) {
            type = is.read(type, 0, false);
            text = is.readString(1, false);
            ArrayList<String> template = new ArrayList<>();
            template.add("");
            fileList = (ArrayList<String>) is.read(template, 2, false);
        }
    }

    /** The animation zip of a solution: its file name and resources. */
    public static final class DoraemonZip extends PrileLia {
        public String zipFileName = "";
        public ArrayList<DoraemonRes> resList = null;

        @Override
        public void writeTo(JceOutputStream os) {
            if (zipFileName != null) {
                os.write(zipFileName, 0);
            }
            if (resList != null) {
                os.write(resList, 1);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readFrom(JceInputStream is) {
            zipFileName = is.readString(0, false);
            ArrayList<DoraemonRes> template = new ArrayList<>();
            template.add(new DoraemonRes());
            resList = (ArrayList<DoraemonRes>) is.read(template, 1, false);
        }
    }

    /** The help shown with a solution: the jump intent, text, images and animation settings. */
    public static final class HelpInfo extends PrileLia {
        public IntentInfo jumpIntent = null;
        public String info = "";
        public int duration = 0;
        public int style = 0;
        public ArrayList<String> imageList = null;
        public DoraemonZip doraemonZip = null;
        public boolean imageLocal = false;
        public int intentCheck = 0;
        public int version = 0;
        public int animation = 0;
        public int tech = 0;
        public ArrayList<String> textList = null;
        public boolean noTrustAll = false;

        @Override
        public void writeTo(JceOutputStream os) {
            if (jumpIntent != null) {
                os.write(jumpIntent, 0);
            }
            if (info != null) {
                os.write(info, 1);
            }
            os.write(duration, 2);
            os.write(style, 3);
            if (imageList != null) {
                os.write(imageList, 4);
            }
            if (doraemonZip != null) {
                os.write(doraemonZip, 5);
            }
            os.write(imageLocal, 6);
            os.write(intentCheck, 7);
            os.write(version, 8);
            os.write(animation, 9);
            os.write(tech, 10);
            if (textList != null) {
                os.write(textList, 11);
            }
            os.write(noTrustAll, 12);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readFrom(JceInputStream is) {
            jumpIntent = (IntentInfo) is.read(new IntentInfo(), 0, false);
            info = is.readString(1, false);
            duration = is.read(duration, 2, false);
            style = is.read(style, 3, false);
            ArrayList<String> stringTemplate = new ArrayList<>();
            stringTemplate.add("");
            imageList = (ArrayList<String>) is.read(stringTemplate, 4, false);
            doraemonZip = (DoraemonZip) is.read(new DoraemonZip(), 5, false);
            imageLocal = is.read(imageLocal, 6, false);
            intentCheck = is.read(intentCheck, 7, false);
            version = is.read(version, 8, false);
            animation = is.read(animation, 9, false);
            tech = is.read(tech, 10, false);
            textList = (ArrayList<String>) is.read(stringTemplate, 11, false);
            noTrustAll = is.read(noTrustAll, 12, false);
        }
    }
}
