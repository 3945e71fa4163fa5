/*
 * Shows events as a TabHost with one tab per event date, each tab holding an expandable list of
 * that date's events read from DatabaseHelper. Two pieces of shared state, the favourites-only
 * flag and the location filter, decide which dates become tabs, which events fill each list, which
 * child layout is used and whether the favourite button adds or removes. refresh() clears and
 * rebuilds all tabs from the database, then reselects the previously active tab by its date tag.
 * Tab content is built lazily by TabFactory, and each event's detail row is filled in
 * ScheduleListAdapter.getChildView.
 */
package nl.galnorex.events.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.galnorex.events.MapActivity;
import nl.galnorex.events.R;
import nl.galnorex.events.models.Artist;
import nl.galnorex.events.models.Event;
import nl.galnorex.events.models.Genre;

public class EventListHelper {
	
	private TabHost mTabHost;
	private DatabaseHelper mDatabaseHelper;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Switches the date and event queries, the child layout, and whether the favourite button
	 * removes (true) or adds (false).
	 */
	private boolean mFavouritesOnly;
	/**
	 * Passed unchanged to every DatabaseHelper query; it stays null until applyLocationFilter is
	 * called.
	 */
	private int[] mLocationFilter;
	
	public EventListHelper(Context ctx, TabHost tabHost) {
		mContext = ctx;
		mTabHost = tabHost;
		mDatabaseHelper = DatabaseHelper.getInstance(ctx);
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Only stores the flag; tabs already built keep their content until refresh() rebuilds them.
	 */
	public void setFavouriteOnly(boolean favouriteOnly)
	{
		mFavouritesOnly = favouriteOnly;
	}
	
	// Clear the generated tabs, returning the tag of the tab that was active
	private String resetTabs(){

		// The tag is read before clearing because no tabs remain afterwards to ask.
		String currentTag = mTabHost.getCurrentTabTag();
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		return currentTag;
	}
	
	// Generate a tab for every given date
	public boolean generateTabs(List<String> dates)
	{	
		// With no dates nothing is added and false is returned; refresh() ignores this result,
		// leaving an empty TabHost.
		if(dates.size()==0){
			return false;
		}
		
		for(String date : dates){
			// The raw date string is the tab tag, which lets refresh() find the same date again;
			// only the indicator shows the reformatted date.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(date)
	        .setIndicator(createTabField(date))
	        .setContent(new TabFactory(date));

			mTabHost.addTab(tabSpec);
		}
		
		return true;
	}
	
	// Set the locations to show
	public void applyLocationFilter(int[] locations) {
		mLocationFilter = locations;
		refresh();
	}
	
	// Refresh the view, keeping the tab position	
	public void refresh()
	{
		String currentTag = resetTabs();
		
		if(mFavouritesOnly) {
			generateTabs(mDatabaseHelper.getFavouriteDates(mLocationFilter));
		} else {
			generateTabs(mDatabaseHelper.getEventDates(mLocationFilter));
		}
		
		mTabHost.setCurrentTabByTag(currentTag);
	}
	
	// Returns a view that contains the list of events for the specified date.
	protected View generateListForDate(String date){
		List<Event> events;
		
		if(mFavouritesOnly) {
			events = mDatabaseHelper.getFavouritesForDate(date, mLocationFilter);
		} else {
			events = mDatabaseHelper.getEventsForDate(date, mLocationFilter);
		}
		
		ExpandableListView scheduleList = (ExpandableListView) LayoutInflater.from(mContext).
    			inflate(R.layout.styled_expandable_list, null);
    	scheduleList.setCacheColorHint(Color.TRANSPARENT);
    	
    	ArrayList<HashMap<String, String>> headerData = new ArrayList<HashMap<String, String>>();
    	ArrayList<ArrayList<HashMap<String, Event>>> childData = 
    		new ArrayList<ArrayList<HashMap<String, Event>>>();
    	
    	// Every event becomes one group with exactly one child, and that child's map carries the
    	// Event object itself under "event" for getChildView.
    	for(Event event : events){
    		HashMap<String, String> group = new HashMap<String, String>();
    		group.put("name", event.getTitle());
    		// The second header line joins location and time span, giving "<location> -
    		// <start/end>".
    		group.put("location", event.getLocation() + " - " + event.getStartEnd());
    		headerData.add(group);
    		
    		ArrayList<HashMap<String, Event>> groupData = new ArrayList<HashMap<String, Event>>();
    		childData.add(groupData);
    		HashMap<String, Event> map = new HashMap<String, Event>();
    		map.put("event", event);
    		groupData.add(map);
    	}
    	
    	// Child layout 0, null childFrom and an empty childTo mean the base class binds nothing in
    	// the child; newChildView supplies the view and getChildView fills it.
    	ScheduleListAdapter listAdapter = new ScheduleListAdapter(mContext,
    			headerData, R.layout.expandable_schedule_list_item,
    			new String[] {"name", "location" },
    			new int[] { android.R.id.text1, android.R.id.text2 },
    			childData, 0, null, new int[]{});
    	scheduleList.setAdapter(listAdapter);
    	
		return scheduleList;
	}
	
	// Create a tab field showing the date, formatted as day and month name.
	private View createTabField(String text) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.tab_solid, null);
        TextView tv = (TextView) v.findViewById(R.id.tabsText);
        
        // Tags in yyyy-MM-dd form are shown as day plus full month name in the default locale; if
        // parsing fails the unformatted tag is shown.
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM");
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
               
        try {
        	text = df.format(parseFormat.parse(text));
        } catch (ParseException e) {
        	e.printStackTrace();
        }
        
        tv.setText(text);
        return v;
    }
	
	// Generates the content that is needed for each tab.
	private class TabFactory implements TabHost.TabContentFactory {
		/**
		 * Set to the tab's date when the tab is created; createTabContent uses this rather than
		 * its argument, which holds the same tag.
		 */
		private String _tag;
        public TabFactory(String tag) {
        	_tag = tag;
        }
        @Override
        public View createTabContent(String tag) {
        	return generateListForDate(_tag);
        }
	}
	
	private class ScheduleListAdapter extends SimpleExpandableListAdapter {

		public ScheduleListAdapter(Context context, List<? extends Map<String, ?>> groupData,
				int groupLayout, String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData,
					childLayout, childFrom, childTo);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The base class either reuses convertView or calls newChildView, so v may still hold
			// content from another event.
			View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			
			// The cast holds because each child map in generateListForDate maps "event" to an
			// Event.
			Map<String, Event> data = (Map<String, Event>) getChild(groupPosition, childPosition);
			Event event = data.get("event");
			
			TextView locationText = (TextView) v.findViewById(R.id.list_item_location);
	        locationText.setText(event.getLocation());
	        
	        TextView descriptionText = (TextView) v.findViewById(R.id.list_item_description);
	        descriptionText.setText(event.getDescription());
	        
	        ImageButton locationButton = (ImageButton) v.findViewById(R.id.list_item_location_button);
	        locationButton.setOnClickListener(new LocationClickListener(event));
	        
	        ImageButton favouriteButton = (ImageButton) v.findViewById(R.id.list_item_button);
	        // In the favourites view the button removes the event, otherwise it adds it.
	        favouriteButton.setOnClickListener(new ScheduleClickListener(event, mFavouritesOnly));
	        
	        LinearLayout artistArea = (LinearLayout) v.findViewById(R.id.list_item_artist_layout);
	        LinearLayout imageViewLayout = (LinearLayout) v.findViewById(R.id.list_item_image_layout);
	        
	        // Clearing first keeps a recycled view from piling up images and artists from earlier
	        // events.
	        imageViewLayout.removeAllViews();
	        // An empty string means no image; getImage() must not return null here.
	        if(!event.getImage().equals("")) {
	        	imageViewLayout.addView(createEventImage(event.getImage()));
	        }
	        
	        artistArea.removeAllViews();
	        Artist[] eventArtists = event.getArtist();
	        if(eventArtists != null){
	        	for(int i = 0; i < eventArtists.length; i++) {
	        		artistArea.addView(createViewForArtist(eventArtists[i]));
	        	}
	        }
	        
	        // List the genres of this event
	        TextView genreText = (TextView) v.findViewById(R.id.list_item_genres);
	        Genre[] genres = event.getGenres();
	        // One genre gets "Genre: X", several get "Genres: X, Y"; with none the text is cleared
	        // so a recycled row shows nothing stale.
	        if(genres != null && genres.length > 0){
	        	StringBuilder genreString = new StringBuilder();
				genreString.append(genres.length > 1 ? "Genres: " : "Genre: ");
				boolean first = true;
				for(Genre g : genres){
					if(!first)
						genreString.append(", ");
					else
						first = false;
					genreString.append(g.getName());
				}
	        	genreText.setText(genreString.toString());
	        } else {
	        	genreText.setText("");
	        }
			
			return v;
		}
		
		private View createEventImage(String url) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_event_image, null, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			// UrlImageViewHelper fetches the URL and sets the drawable on the ImageView.
			UrlImageViewHelper.setUrlDrawable(image, url);
			return view;
		}
		
		private View createViewForArtist(Artist artist) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_artist, null, false);
			
			((TextView) view.findViewById(R.id.artist_name)).setText(artist.getName());
			
			// Without an image URL the photo view keeps whatever the layout defines.
			if(artist.getImage() != null) {
				UrlImageViewHelper.setUrlDrawable((ImageView) view.findViewById(R.id.artist_photo), artist.getImage());
			}

			((TextView) view.findViewById(R.id.artist_description)).setText(artist.getDescription());
			
			
			return view;
		}
		
		@Override
		public View newChildView(boolean isLastChild, ViewGroup parent) {
			// Both layouts must contain every view id that getChildView looks up.
			return mFavouritesOnly ? mInflater.inflate(R.layout.list_item_personal, null, false) :
				mInflater.inflate(R.layout.list_item_schedule, null, false);
		}
		
	}

	private class LocationClickListener implements View.OnClickListener {
		
		private Event mEvent;
		
		public LocationClickListener(Event event) {
			mEvent = event;
		}

		@Override
		public void onClick(View v) {
        	new AlertDialog.Builder(v.getContext())
        	.setTitle("Op kaart tonen?")
          	.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mContext, MapActivity.class);
					// The event's coordinate strings must parse as doubles, or Double.parseDouble
					// throws and the map is not opened.
					intent.putExtra("longitude", Double.parseDouble(mEvent.getLongitude()));
					intent.putExtra("latitude", Double.parseDouble(mEvent.getLatitude()));
					mContext.startActivity(intent);
		        }
			})
        	.setNegativeButton("Nee", null)
        	.create()
        	.show();			
		}

	}
	
	/**
	 * Unlike the standalone ScheduleClickListener, this one refreshes the tabs after a removal and
	 * shows a toast after either choice.
	 */
	private class ScheduleClickListener implements View.OnClickListener {
		
		protected Event mEvent;
		protected boolean mRemove;
		protected DatabaseHelper mDatabaseHelper;
		
		public ScheduleClickListener(Event event, boolean remove) {
			mEvent = event;
			mRemove = remove;
		}
		
		@Override
        public void onClick(View v) {
			// The database helper is looked up at click time from the clicked view's context.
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
		        	if(mRemove){
		        		mDatabaseHelper.deleteEventFromFavourites(mEvent);
		        		// Rebuilding the tabs drops the removed event from the favourites view,
		        		// and a date with no favourites left loses its tab.
		        		refresh();
		        		Toast.makeText(mContext, mEvent.getTitle() + " verwijderd van je persoonlijke lijst.", Toast.LENGTH_SHORT).show();
		        	} else {
		        		mDatabaseHelper.addEventToFavourites(mEvent);
		        		Toast.makeText(mContext, mEvent.getTitle() + " toegevoegd aan je persoonlijke lijst.", Toast.LENGTH_SHORT).show();
		        	}
		        }
			})
        	.create()
        	.show();
		}
		
		private String getMessage(){
			// The prompt follows mRemove: asking to add when false, asking to remove when true.
			return !mRemove ? "Aan je persoonlijke lijst toevoegen?" : "Van je persoonlijke lijst verwijderen?";
		}

	}

}
