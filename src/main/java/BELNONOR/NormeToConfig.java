package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class NormeToConfig extends PrileLia {

    public String appImage = "";
    public String buttonText = "";
    public int cooldown = 0;
    public int jumpType = 0;
    public String productImage = "";
    public boolean secondPageSwitch = false;
    public String storyA = "";
    public String storyB = "";
    public boolean vibrateSwitch = false;
    public String wantImage = "";
    public int weight = 0;

    public NormeToConfig() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appImage != null) {
            _os.write(appImage, 0);
        }
        if (buttonText != null) {
            _os.write(buttonText, 1);
        }
        _os.write(cooldown, 2);
        _os.write(jumpType, 3);
        if (productImage != null) {
            _os.write(productImage, 4);
        }
        _os.write(secondPageSwitch, 5);
        if (storyA != null) {
            _os.write(storyA, 6);
        }
        if (storyB != null) {
            _os.write(storyB, 7);
        }
        _os.write(vibrateSwitch, 8);
        if (wantImage != null) {
            _os.write(wantImage, 9);
        }
        _os.write(weight, 10);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appImage = _is.readString(0, false);
        buttonText = _is.readString(1, false);
        cooldown = _is.read(cooldown, 2, false);
        jumpType = _is.read(jumpType, 3, false);
        productImage = _is.readString(4, false);
        secondPageSwitch = _is.read(secondPageSwitch, 5, false);
        storyA = _is.readString(6, false);
        storyB = _is.readString(7, false);
        vibrateSwitch = _is.read(vibrateSwitch, 8, false);
        wantImage = _is.readString(9, false);
        weight = _is.read(weight, 10, false);
    }
}
