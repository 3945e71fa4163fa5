/*
 * Plain holder of a location's id, name and coordinates, all set through setters. An unset name
 * stays null and unset coordinates stay 0.0.
 */
package nl.galnorex.events.models;

/**
 * Model for one event location, taken from the stored events.
 */
public class Location {
	private int mId;
	private String mName;
	private double mLatitude;
	private double mLongitude;

	public int getId(){
		return mId;
	}
	
	public void setId(int id){
		mId = id;
	}
	
	public String getName(){
		return mName;
	}
	
	public void setName(String name){
		mName = name;
	}
	
	public void setLatitude(double latitude){
		mLatitude = latitude;
	}
	
	public void setLongitude(double longitude){
		mLongitude = longitude;
	}
}
