/*
 * Plain holder of a genre's id and name, set through setters and defaulting to 0 and null.
 */
package nl.galnorex.events.models;

/**
 * Model for one genre of an event.
 */
public class Genre {
	private int mId;
	private String mName;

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
}
