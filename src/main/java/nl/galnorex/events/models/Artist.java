/*
 * Holds one artist's fields as plain mutable values. Only the four-argument constructor sets the
 * id. The no-argument constructor leaves every field at its default, 0 or null, for the setters to
 * fill, and the id then stays 0.
 */
package nl.galnorex.events.models;

/**
 * Model for one artist of an event, as received from the server.
 */
public class Artist {
	private int mId;
	private String mName;
	private String mDescription;
	/**
	 * URL of the artist's photo.
	 */
	private String mImage;
	
	public Artist(){
	}
	
	public Artist(int id, String name, String description, String image){
		mId = id;
		mName = name;
		mDescription = description;
		mImage = image;
	}

	public int getId(){
		return mId;
	}
	
	public String getName(){
		return mName;
	}
	
	public void setName(String name){
		mName = name;
	}
	
	public String getDescription(){
		return mDescription;
	}
	
	public void setDescription(String description){
		mDescription = description;
	}
	
	public String getImage(){
		return mImage;
	}
	
	public void setImage(String image){
		mImage = image;
	}
}
