// Stand-in for Google+ (not rebuilt here): the signed-in person, made from the client's device
// account (id derived from the account name, display name its part before '@'), and the people in
// the person's circles, of whom none are known here.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public final class People {
	public static final class LoadPeopleResult implements Result {
		private final PersonBuffer buffer;

		LoadPeopleResult(PersonBuffer buffer) {
			this.buffer = buffer;
		}

		@Override
		public Status getStatus() {
			return new Status(CommonStatusCodes.SUCCESS);
		}

		public PersonBuffer getPersonBuffer() {
			return buffer;
		}
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		String name = Plus.AccountApi.getAccountName(client);
		String id = Long.toUnsignedString(UUID.nameUUIDFromBytes(("plus:" + name).getBytes(StandardCharsets.UTF_8))
				.getMostSignificantBits());
		return new Person(id, name.contains("@") ? name.substring(0, name.indexOf('@')) : name);
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		Plus.AccountApi.getAccountName(client);
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new PersonBuffer(new ArrayList<Person>())));
	}
}
