// Stand-in for Google Play Games services (not rebuilt here): an invitation to a real-time room,
// handed back by the invitation inbox screen as the "invitation" extra.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public final class Invitation implements Parcelable {
	private final String invitationId;

	public Invitation(String invitationId) {
		this.invitationId = invitationId;
	}

	public String getInvitationId() {
		return invitationId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(invitationId);
	}

	public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
		@Override
		public Invitation createFromParcel(Parcel source) {
			return new Invitation(source.readString());
		}

		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};

	@Override
	public String toString() {
		return "Invitation{" + invitationId + "}";
	}
}
