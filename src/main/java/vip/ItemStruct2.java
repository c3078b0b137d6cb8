/*
 * JCE-serializable record of two strings at tags 0 and 1 and two longs at tags 2 and 3, used as
 * the element type of SectionStruct's item list.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ItemStruct2 extends PrileLia {

    public ItemStruct2() {
    }

    public String firstText = "";
    public String secondText = "";
    public long firstNum = 0;
    public long secondNum = 0;

    @Override
    public PrileLia newInit() {
        return new ItemStruct2();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        firstText = _is.readString(0, false);
        secondText = _is.readString(1, false);
        // The current field value is passed in so the stream knows to read a long.
        firstNum = _is.read(firstNum, 2, false);
        secondNum = _is.read(secondNum, 3, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != firstText) {
            _os.write(firstText, 0);
        }
        if (null != secondText) {
            _os.write(secondText, 1);
        }
        // A zero number is not written at all, so it goes out as an absent tag.
        if (0 != firstNum) {
            _os.write(firstNum, 2);
        }
        if (0 != secondNum) {
            _os.write(secondNum, 3);
        }
    }
}
