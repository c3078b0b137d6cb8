package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * COS transfer credentials of one upload or download: bucket, object path and region, the
 * temporary secret id, key and session token, the time window of the transfer and of the token
 * (seconds), and the content tag stored with an uploaded object.
 * Field tags are assigned in declaration order.
 */
public final class DownloadRequest extends PrileLia {
    public String bucket = "";
    public String cosPath = "";
    public String region = "";
    public String secretId = "";
    public String secretKey = "";
    public String token = "";
    public long startTime = 0L;
    public long expiredTime = 0L;
    public long tokenStartTimeStamp = 0L;
    public long tokenExpireTimeStamp = 0L;
    public String magicContent = "";

    public DownloadRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (bucket != null) {
            os.write(bucket, 0);
        }
        if (cosPath != null) {
            os.write(cosPath, 1);
        }
        if (region != null) {
            os.write(region, 2);
        }
        if (secretId != null) {
            os.write(secretId, 3);
        }
        if (secretKey != null) {
            os.write(secretKey, 4);
        }
        if (token != null) {
            os.write(token, 5);
        }
        os.write(startTime, 6);
        os.write(expiredTime, 7);
        os.write(tokenStartTimeStamp, 8);
        os.write(tokenExpireTimeStamp, 9);
        if (magicContent != null) {
            os.write(magicContent, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        bucket = is.readString(0, false);
        cosPath = is.readString(1, false);
        region = is.readString(2, false);
        secretId = is.readString(3, false);
        secretKey = is.readString(4, false);
        token = is.readString(5, false);
        startTime = is.read(startTime, 6, false);
        expiredTime = is.read(expiredTime, 7, false);
        tokenStartTimeStamp = is.read(tokenStartTimeStamp, 8, false);
        tokenExpireTimeStamp = is.read(tokenExpireTimeStamp, 9, false);
        magicContent = is.readString(10, false);
    }
}
