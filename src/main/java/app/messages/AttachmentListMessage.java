/*
 * Pairs a required one-byte kind at tag 0 with a required list of Attachment structs at tag 1.
 */
package app.messages;

import java.util.ArrayList;

public final class AttachmentListMessage extends com.qq.taf.jce.PrileLia {

    public byte kind = 0;
    public ArrayList<Attachment> attachments = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(kind, 0);

        _os.write(attachments, 1);
    }

    static ArrayList<Attachment> defaultAttachments;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        kind = _is.read(kind, 0, true);
        // The list holds one Attachment so the reader has an element of the expected type for each
        // decoded entry. It is built once and shared across instances.
        if (defaultAttachments == null) {
            defaultAttachments = new ArrayList<Attachment>();
            Attachment attachment = new Attachment();
            defaultAttachments.add(attachment); 
        }
        attachments = (ArrayList<Attachment>) _is.read((Object) defaultAttachments, 1, true);
    }
}
