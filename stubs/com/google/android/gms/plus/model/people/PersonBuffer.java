// Stand-in for Google+ (not rebuilt here): the people one load returned.
package com.google.android.gms.plus.model.people;

import java.util.Collections;
import java.util.List;

public final class PersonBuffer {
	private List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = people;
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int position) {
		return people.get(position);
	}

	public void close() {
		people = Collections.emptyList();
	}
}
