package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Extra parameters of a cloud command.
 */
public final class ExtraInfo extends PrileLia {

    public String firstParam = "";
    public String secondParam = "";
    public String thirdParam = "";
    public String fourthParam = "";
    public String fifthParam = "";
    public String sixthParam = "";

    public ExtraInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (firstParam != null) {
            _os.write(firstParam, 0);
        }
        if (secondParam != null) {
            _os.write(secondParam, 1);
        }
        if (thirdParam != null) {
            _os.write(thirdParam, 2);
        }
        if (fourthParam != null) {
            _os.write(fourthParam, 3);
        }
        if (fifthParam != null) {
            _os.write(fifthParam, 4);
        }
        if (sixthParam != null) {
            _os.write(sixthParam, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        firstParam = _is.readString(0, false);
        secondParam = _is.readString(1, false);
        thirdParam = _is.readString(2, false);
        fourthParam = _is.readString(3, false);
        fifthParam = _is.readString(4, false);
        sixthParam = _is.readString(5, false);
    }
}
