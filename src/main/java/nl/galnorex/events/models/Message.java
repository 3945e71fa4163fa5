/*
 * Plain holder of one message: its id, text and creation time, each with a getter and a setter.
 * The time is never parsed here, so any formatting happens where it is shown.
 */
package nl.galnorex.events.models;

/**
 * Model for one stored message. The creation time is kept as the stored text,
 * e.g. "2013-06-21 9:5:0".
 */
public class Message {
	private int mId;
	private String mMessage;
	private String mCreatedAt;

	public int getId(){
		return mId;
	}
	
	public void setId(int id){
		mId = id;
	}
	
	public String getMessage(){
		return mMessage;
	}
	
	public void setMessage(String message){
		mMessage = message;
	}
	
	public String getCreatedAt(){
		return mCreatedAt;
	}
	
	public void setCreatedAt(String createdAt){
		mCreatedAt = createdAt;
	}
}
