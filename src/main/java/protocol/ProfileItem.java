package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One pushed item as the push server sends it: source, display rule, content, extras, push
 * identity, time settings and the opaque payload handed on with the content.
 * Field tags are assigned in declaration order.
 */
public final class ProfileItem extends PrileLia {
    public ProfileSource source = null;
    public PushRule rule = null;
    public PushContent content = null;
    public ProfileExtra extra = null;
    public ProfilePushInfo pushInfo = null;
    public ProfileTimeConfig timeConfig = null;
    public byte[] payload = null;

    public ProfileItem() {
    }

    @Override
    public PrileLia newInit() {
        return new ProfileItem();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (source != null) {
            _os.write(source, 0);
        }
        if (rule != null) {
            _os.write(rule, 1);
        }
        if (content != null) {
            _os.write(content, 2);
        }
        if (extra != null) {
            _os.write(extra, 3);
        }
        if (pushInfo != null) {
            _os.write(pushInfo, 4);
        }
        if (timeConfig != null) {
            _os.write(timeConfig, 5);
        }
        if (payload != null) {
            _os.write(payload, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        source = (ProfileSource) _is.read(cache_source, 0, false);
        rule = (PushRule) _is.read(cache_rule, 1, false);
        content = (PushContent) _is.read(cache_content, 2, false);
        extra = (ProfileExtra) _is.read(cache_extra, 3, false);
        pushInfo = (ProfilePushInfo) _is.read(cache_pushInfo, 4, false);
        timeConfig = (ProfileTimeConfig) _is.read(cache_timeConfig, 5, false);
        payload = _is.read(cache_payload, 6, false);
    }

    static ProfileSource cache_source;
    static PushRule cache_rule;
    static PushContent cache_content;
    static ProfileExtra cache_extra;
    static ProfilePushInfo cache_pushInfo;
    static ProfileTimeConfig cache_timeConfig;
    static byte[] cache_payload;

    static {
        cache_source = new ProfileSource();
        cache_rule = new PushRule();
        cache_content = new PushContent();
        cache_extra = new ProfileExtra();
        cache_pushInfo = new ProfilePushInfo();
        cache_timeConfig = new ProfileTimeConfig();
        cache_payload = new byte[1];
        cache_payload[0] = 0;
    }
}
