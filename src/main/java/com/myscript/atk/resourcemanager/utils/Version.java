/*
 * Holds a dotted numeric version such as "1.10.2", or no value at all, and orders versions part by
 * part as numbers, so "1.10" ranks above "1.9" and "1.0" equals "1"; equals and hashCode follow
 * that same order.
 */
package com.myscript.atk.resourcemanager.utils;

public class Version implements Comparable<Version> {

	private final String mVersion;

	/**
	 * Null passes, so the no-argument constructor builds a version without a value; empty parts
	 * such as "1..2" or a trailing dot fail the pattern.
	 */
	public static boolean isValidVersion(String version) {
		return version == null || version.matches("[0-9]+(\\.[0-9]+)*");
	}

	@Override
	public final String toString() {
		return mVersion;
	}

	public Version() {
		this(null);
	}

	public Version(String aVersion) {
		if (!isValidVersion(aVersion)) {
			throw new IllegalArgumentException(String.format("Invalid version format  : '%s'.", aVersion));
		}
		mVersion = aVersion;
	}

	@Override
	public int compareTo(Version o) {
		if (o == null) {
			return 1;
		}
		String v1 = this.mVersion;
		String v2 = o.mVersion;
		// When either side has no value the result is -1, whichever side it is.
		if (v1 != null && v2 != null) {
			String[] vals1 = v1.split("\\.");
			String[] vals2 = v2.split("\\.");
			int max = Math.max(vals1.length, vals2.length);
			int i = 0;
			// missing ordinals of the shorter version count as 0
			while (i < max) {
				// Example: "2.1" against "2.1.3" compares 2 with 2, then 1 with 1, then 0 with 3,
				// giving -1.
				int v10 = (i < vals1.length) ? Integer.parseInt(vals1[i]) : 0;
				int v20 = (i < vals2.length) ? Integer.parseInt(vals2[i]) : 0;
				if (v10 < v20) {
					return -1;
				} else if (v10 > v20) {
					return 1;
				}
				i++;
			}
			return 0;
		} else {
			return -1;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Version other = (Version) obj;
		return 0 == compareTo(other);
	}

	@Override
	public int hashCode() {
		if (mVersion == null) {
			return 0;
		}
		// Consistent with equals: trailing zero parts and leading zeros within a part are ignored.
		String[] parts = mVersion.split("\\.");
		int end = parts.length;
		// Example: "1.0.00" keeps only the part "1", and a part "01" hashes as "1", so versions
		// that compare equal share a hash.
		while (end > 0 && parts[end - 1].matches("0+")) {
			end--;
		}
		int h = 0;
		for (int i = 0; i < end; i++) {
			h = 31 * h + parts[i].replaceFirst("^0+(?=.)", "").hashCode();
		}
		return h;
	}

}
