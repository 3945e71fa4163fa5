/*
 * Plain mutable holder for one downloaded event, filled field by field by the JSON builder in the
 * HTTP task and then passed whole to the database insert. Artists and genres ride along as arrays,
 * and toString and debug give two different text dumps of the fields.
 */
package nl.galnorex.events.models;

import java.util.Arrays;

public class Event {
	private int mId;
	private String mTitle;
	private String mLocation;
	/**
	 * Coordinates stay as the strings received from the server; nothing here parses or checks
	 * them.
	 */
	private String mLongitude;
	private String mLatitude;
	private String mTimeFrom;
	private String mTimeTo;
	/**
	 * Null when the JSON value is an explicit null, so readers must handle a missing description.
	 */
	private String mDescription;
	private String mStartEnd;
	private String mStartDate;
	private String mImage;
	
	/**
	 * Null when the downloaded "artists" array is empty, and single slots stay null for entries
	 * that failed to parse; the same holds for mGenres.
	 */
	private Artist[] mArtist;
	private Genre[] mGenres;
	/**
	 * Both ints default to 0 until set, so an Event built by hand without them reports location 0
	 * and hour 0.
	 */
	private int mLocationId;
	private int mStartHour;
	
	/**
	 * Arrays.toString renders a null artist or genre array as the text null instead of throwing.
	 */
	@Override
	public String toString() {
		return "Event [mId=" + mId + ", mTitle=" + mTitle + ", mLocation="
				+ mLocation + ", mLongitude=" + mLongitude + ", mLatitude="
				+ mLatitude + ", mTimeFrom=" + mTimeFrom + ", mTimeTo="
				+ mTimeTo + ", mDescription=" + mDescription + ", mStartEnd="
				+ mStartEnd + ", mStartDate=" + mStartDate + ", mImage="
				+ mImage + ", mArtist=" + Arrays.toString(mArtist)
				+ ", mGenres=" + Arrays.toString(mGenres) + ", mLocationId="
				+ mLocationId + ", mStartHour=" + mStartHour + "]";
	}

	public int getId(){
		return mId;
	}
	
	public void setId(int id){
		mId = id;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public String getLocation(){
		return mLocation;
	}
	
	public void setLocation(String location){
		mLocation = location;
	}
	
	public String getLongitude(){
		return mLongitude;
	}
	
	public void setLongitude(String longitude){
		mLongitude = longitude;
	}
	
	public String getLatitude(){
		return mLatitude;
	}
	
	public void setLatitude(String latitude){
		mLatitude = latitude;
	}
	
	public String getTimeFrom(){
		return mTimeFrom;
	}
	
	public void setTimeFrom(String time_from){
		mTimeFrom = time_from;
	}
	
	public String getTimeTo(){
		return mTimeTo;
	}
	
	public void setTimeTo(String time_to){
		mTimeTo = time_to;
	}
	
	public String getDescription(){
		return mDescription;
	}
	
	public void setDescription(String description){
		mDescription = description;
	}
	
	public Artist[] getArtist(){
		return mArtist;		
	}
	
	/**
	 * Stores the caller's array reference as is, so later changes to that array show up in this
	 * event.
	 */
	public void setArtist(Artist[] artist){
		mArtist = artist;
	}
	
	/**
	 * Unlike toString, this leaves out artists, genres, image, location id and start hour.
	 */
	public String debug(){
		return "ID: " + this.getId() 
				+ "\nDescription: " + this.getDescription()
				+ "\nTitle: " + this.getTitle() 
				+ "\nTime From:" + this.getTimeFrom() 
				+ "\nTime To: " + this.getTimeTo() 
				+ "\nLatitude: " + this.getLatitude() 
				+ "\nLongitude: " + this.getLongitude() 
				+ "\nLocation: " + this.getLocation()
				+ "\nStart End: " + this.getStartEnd()
				+ "\nStart Date: " + this.getStartDate();
	}

    public String getStartEnd() {
        return mStartEnd;
    }

    public void setStartEnd(String startEnd) {
        this.mStartEnd = startEnd;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    public void setGenres(Genre[] genres){
		mGenres = genres;
	}

    public Genre[] getGenres() {
		return mGenres;
	}

	public int getLocationId() {
		return mLocationId;
	}

	public void setLocationId(int locationId) {
		this.mLocationId = locationId;
	}

	public int getStartHour() {
		return mStartHour;
	}

	public void setStartHour(int startHour) {
		this.mStartHour = startHour;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}
}
