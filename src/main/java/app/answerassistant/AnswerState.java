package app.answerassistant;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of commands 7241 (the assistant's state) and 7243 (opening it): the number the assistant
 * answers for ("" when none is bound) and how many answered calls are free.
 * Field tags are assigned in declaration order.
 */
public final class AnswerState extends PrileLia {

    public String boundNumber = "";
    public int freeTimes = 0;

    public AnswerState() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (boundNumber != null) {
            _os.write(boundNumber, 0);
        }
        _os.write(freeTimes, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        boundNumber = _is.readString(0, false);
        freeTimes = _is.read(freeTimes, 1, false);
    }
}
