package app.messages;

import java.util.ArrayList;

public final class AttachmentListMessage extends com.b.b.a.f_2 {

    public byte kind = 0;
    public ArrayList<Attachment> attachments = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        // Kind is a byte and goes through b instead of a, as ConfigMessage's byte fields do.
        _os.b(kind, 0);

        _os.a(attachments, 1);
    }

    static ArrayList<Attachment> defaultAttachments;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        kind = _is.a(kind, 0, true);
        // A shared default list holding one empty Attachment, built on the first read.
        if (defaultAttachments == null) {
            defaultAttachments = new ArrayList<Attachment>();
            Attachment attachment = new Attachment();
            defaultAttachments.add(attachment); 
        }
        attachments = (ArrayList<Attachment>) _is.a((Object) defaultAttachments, 1, true);
    }
}
