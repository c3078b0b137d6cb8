/*
 * Parcelable request that carries a server id and a Messenger across a process boundary.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

public class RequestStartServer implements Parcelable {
	public int serverId;
	public Messenger messenger;

	public RequestStartServer() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(serverId);
		// This write order must match the Parcel constructor, which reads the int first and then
		// the Messenger.
		out.writeParcelable(messenger, 0);
	}

	public static final Parcelable.Creator<RequestStartServer> CREATOR = new Parcelable.Creator<RequestStartServer>() {
		@Override
		public RequestStartServer createFromParcel(Parcel source) {
			return new RequestStartServer(source);
		}

		@Override
		public RequestStartServer[] newArray(int size) {
			return new RequestStartServer[size];
		}
	};

	protected RequestStartServer(Parcel in) {
		serverId = in.readInt();
		// Passes this class's own loader so that readParcelable can resolve the Messenger type
		// when unparcelling.
		ClassLoader cl = getClass().getClassLoader();
		messenger = (Messenger) in.readParcelable(cl);
	}
}
