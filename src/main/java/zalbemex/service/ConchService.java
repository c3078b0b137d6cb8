/*
 * Defines Parcelable carriers for push data: ConchPushInfo wraps one PushContent with its ids and
 * an optional IntPair range, and ConchPushResp wraps a list of PushResult. Each Jce object is
 * serialized by JceSerializer into a byte array that is written after its own length. Each
 * readFromParcel must consume fields in exactly the order its writeToParcel writes them.
 */
package zalbemex.service;

import com.tencent.tmf.push.util.JceSerializer;
import protocol.PushContent;
import protocol.PushResult;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public interface ConchService {

    class ConchPushInfo implements Parcelable {
        public static final Parcelable.Creator<ConchPushInfo> CREATOR = new Parcelable.Creator<ConchPushInfo>() {
            @Override
            public ConchPushInfo createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public ConchPushInfo[] newArray(int size) {
                return new ConchPushInfo[size];
            }
        };

        public long msgId;
        public long sendTime;
        public PushContent content;
        /**
         * Optional; left null by the constructor and written only behind a presence byte.
         */
        public IntPair range;

        public ConchPushInfo(long msgId, long sendTime, PushContent content) {
            this.msgId = msgId;
            this.sendTime = sendTime;
            this.content = content;
        }

        /**
         * Layout: msgId, sendTime, content length, content bytes only when the length is positive,
         * then a 1 or 0 byte, followed by start and end when it is 1. A null content writes length
         * 0 and reads back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(msgId);
            dest.writeLong(sendTime);
            byte[] clip = toBytes(content);
            dest.writeInt(clip.length);
            if (clip.length > 0) {
                dest.writeByteArray(clip);
            }

            if (range != null) {
                dest.writeByte((byte) 1);
                dest.writeInt(range.start);
                dest.writeInt(range.end);
            } else {
                dest.writeByte((byte) 0);
            }
        }

        private static ConchPushInfo readFromParcel(Parcel in) {
            long msgId = in.readLong();
            long sendTime = in.readLong();
            // The leading int sizes the buffer exactly, which readByteArray needs because it
            // checks the length it stored itself.
            int andGateSize = in.readInt();
            byte[] content = null;
            if (andGateSize > 0) {
                content = new byte[andGateSize];
                in.readByteArray(content);
            }
            ConchPushInfo data = new ConchPushInfo(msgId, sendTime, fromBytes(content));
            byte bExist = in.readByte();
            // Any byte other than 1 leaves range null.
            if (bExist == 1) {
                IntPair range = new IntPair(in.readInt(), in.readInt());
                data.range = range;
            }
            return data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        private static byte[] toBytes(PushContent content) {
            byte[] zeroLen = new byte[]{};
            if (content == null) {
                return zeroLen;
            }
            // The serialized bytes are returned as is; fromBytes turns an empty array back into
            // null.
            byte[] outBuff = JceSerializer.serialize(content);
            return outBuff;
        }

        private static PushContent fromBytes(byte[] content) {
            if (content == null || content.length == 0) {
                return null;
            }
            // A fresh instance is passed to deserialize as the target, and the cast result is
            // returned.
            PushContent mAndGate = new PushContent();
            mAndGate = (PushContent) JceSerializer.deserialize(
                    content, mAndGate, false);
            return mAndGate;
        }
    }

    class ConchPushResp implements Parcelable {
        public static final Parcelable.Creator<ConchPushResp> CREATOR = new Parcelable.Creator<ConchPushResp>() {
            @Override
            public ConchPushResp createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public ConchPushResp[] newArray(int size) {
                return new ConchPushResp[size];
            }
        };

        public List<PushResult> items;

        /**
         * Layout: item count, then each item's length and bytes; unlike ConchPushInfo, the bytes
         * are written even when empty. A null list and an empty list both write 0 and read back as
         * a null list.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if(items == null) {
                dest.writeInt(0);
            } else {
                int size = items.size();
                dest.writeInt(size);
                for (int i = 0; i < size; i++) {
                    byte[] clip = toBytes(items.get(i));
                    dest.writeInt(clip.length);
                    dest.writeByteArray(clip);
                }
            }
        }

        private static ConchPushResp readFromParcel(Parcel in) {
            int size;
            ConchPushResp data = new ConchPushResp();
            size = in.readInt();
            if(size > 0) {
                data.items = new ArrayList<PushResult>(size);
                for(int i = 0; i < size; i++) {
                    int andGateSize = in.readInt();
                    // Null items serialize to zero length, so they come back as null entries and
                    // keep their positions.
                    byte[] content = new byte[andGateSize];
                    in.readByteArray(content);
                    data.items.add(fromBytes(content));
                }
            }
            return data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        private static byte[] toBytes(PushResult content) {
            byte[] zeroLen = new byte[]{};
            if (content == null) {
                return zeroLen;
            }
            byte[] outBuff = JceSerializer.serialize(content);
            return outBuff;
        }

        private static PushResult fromBytes(byte[] content) {
            if (content == null || content.length == 0) {
                return null;
            }
            PushResult mAndGate = new PushResult();
            mAndGate = (PushResult) JceSerializer.deserialize(
                    content, mAndGate, false);
            return mAndGate;
        }

    }

    /**
     * Not Parcelable itself; ConchPushInfo writes its two ints inline.
     */
    class IntPair {
        public int start;
        public int end;

        public IntPair(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
