package com.lge.qmemoplus.reminder.location.search;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Place implements Serializable {

	/**
	 * Keep this fixed so instances serialized before a change to the class can still be read.
	 */
	private static final long serialVersionUID = 1983125240283709545L;

	@Key("geometry")
	private Geometry mGeometry;

	@Key("icon")
	private String mIcon;

	@Key("id")
	private String mId;

	@Key("name")
	private String mName;

	@Key("reference")
	private String mReference;

	@Key("vicinity")
	private String mVicinity;

	@Key("formatted_address")
	private String mFormattedAddress;

	/**
	 * Sets the unique identifier of the place.
	 * @param id the unique identifier
	 */
	public void setId(String id) {
		this.mId = id;
	}

	/**
	 * Retrieves the unique identifier of the place.
	 * @return the unique identifier
	 */
	public String getId() {
		return mId;
	}

	/**
	 * Sets the human-readable name for the place.
	 * @param name the name
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * Retrieves the human-readable name for the place.
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the reference identifier of the place.
	 * @param reference the reference ID
	 */
	public void setReference(String reference) {
		this.mReference = reference;
	}

	/**
	 * Retrieves the reference identifier of the place.
	 * @return the reference ID
	 */
	public String getReference() {
		return mReference;
	}

	/**
	 * Sets the URL of a recommended icon which may be displayed to the user when indicating this result.
	 * @param icon the icon URL
	 */
	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	/**
	 * Retrieves the URL of a recommended icon which may be displayed to the user when indicating this result.
	 * @return the icon URL
	 */
	public String getIcon() {
		return mIcon;
	}

	/**
	 * Sets the vicinity address of the place.
	 * @param vicinity the vicinity address
	 */
	public void setVicinity(String vicinity) {
		this.mVicinity = vicinity;
	}

	/**
	 * Retrieves the vicinity address of the place.
	 * @return the vicinity address
	 */
	public String getVicinity() {
		return mVicinity;
	}

	/**
	 * Sets the geometry information of the place.
	 * @param geometry the geometry information
	 */
	public void setGeometry(Geometry geometry) {
		this.mGeometry = geometry;
	}

	/**
	 * Retrieves the geometry information of the place.
	 * @return the geometry information
	 */
	public Geometry getGeometry() {
		return mGeometry;
	}

	/**
	 * Sets the formatted address for the place.
	 * @param formattedAddress the formatted address
	 */
	public void setFormattedAddress(String formattedAddress) {
		this.mFormattedAddress = formattedAddress;
	}

	/**
	 * Retrieves the formatted address of the place.
	 * @return the formatted address
	 */
	public String getFormattedAddress() {
		return mFormattedAddress;
	}

	/**
	 * Bounding box given by its northeast and southwest corners.
	 */
	public static class Viewport implements Serializable {

		private static final long serialVersionUID = -1772402977387286630L;

		@Key("northeast")
		public Location mNortheast;

		@Key("southwest")
		public Location mSouthwest;
	}

	/**
	 * The coordinates are primitives, so a missing "lat" or "lng" key leaves 0.0 rather than null.
	 */
	public static class Location implements Serializable {

		private static final long serialVersionUID = -1932110927792589446L;

		@Key("lat")
		public double mLat;

		@Key("lng")
		public double mLng;
	}

	/**
	 * Point location of the place plus an optional viewport.
	 */
	public static class Geometry implements Serializable {

		private static final long serialVersionUID = 1670272243139023026L;

		@Key("location")
		public Location mLocation;

		@Key("viewport")
		public Viewport mViewport;
	}
}
