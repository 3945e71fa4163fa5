/*
 * Asks for confirmation in a dialog titled with the event's name, then adds the event to
 * favourites or removes it, depending on the remove flag given at construction. Nothing else
 * happens after the choice: no list refresh and no message.
 */
package nl.galnorex.events.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import nl.galnorex.events.models.Event;

public class ScheduleClickListener implements View.OnClickListener {
	
	protected Event mEvent;
	protected boolean mRemove;
	protected DatabaseHelper mDatabaseHelper;
	
	public ScheduleClickListener(Event event, boolean remove) {
		mEvent = event;
		mRemove = remove;
	}
	
	@Override
    public void onClick(View v) {
		// The helper is obtained only when the button is clicked, from the view's context.
		mDatabaseHelper = DatabaseHelper.getInstance(v.getContext());
    	
    	new AlertDialog.Builder(v.getContext())
    	.setTitle(mEvent.getTitle())
    	.setMessage(getMessage())
      	.setNegativeButton("Nee", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	        	// Do nothing.
	        }
		})
      	.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	        	// The "Nee" button does nothing; only "Ja" changes favourites.
	        	if(mRemove){
	        		mDatabaseHelper.deleteEventFromFavourites(mEvent);
	        	} else {
	        		mDatabaseHelper.addEventToFavourites(mEvent);
	        	}
	        }
		})
    	.create()
    	.show();
	}
	
	private String getMessage(){
		return !mRemove ? "Aan je persoonlijke lijst toevoegen?" : "Van je persoonlijke lijst verwijderen?";
	}

}
