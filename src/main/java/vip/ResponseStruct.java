/*
 * JCE-serializable wrapper that holds one TemplateStruct at tag 0. The static template instance
 * tells the stream which struct type to build when reading, and a null data is left out on write.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ResponseStruct extends PrileLia {

    public ResponseStruct() {
    }

    public TemplateStruct data = null;

    @Override
    public PrileLia newInit() {
        return new ResponseStruct();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        data = (TemplateStruct) _is.read(template, 0, false);
    }

    static TemplateStruct template = new TemplateStruct();


    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != data) {
            _os.write(data, 0);
        }
    }
}
