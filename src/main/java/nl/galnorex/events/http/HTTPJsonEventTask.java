package nl.galnorex.events.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.galnorex.events.models.Artist;
import nl.galnorex.events.models.Event;
import nl.galnorex.events.models.Genre;
import nl.galnorex.events.util.DatabaseHelper;
import nl.galnorex.events.util.EventListHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @todo Maybe this should inherit from a parent class that can also handle Artists/Locations/etc.?
 */
public class HTTPJsonEventTask extends AsyncTask<String, Void, Void>{
	/**
	 * These labels are not read by any method in this class.
	 */
	protected String[] preProcessingSteps = {
			"Verbinden met server",
			"Gegevens downloaden",
			"Gegevens verwerken"
	};

	private Context mContext;
	private ProgressDialog mDialog;
	private DatabaseHelper mDatabaseHelper;
	private EventListHelper mEventListHelper;
	
	/**
	 * AsyncTask used to GET JSON data from the server.
	 * @param ctx Used for the dialog window.
	 */
	public HTTPJsonEventTask(Context ctx, EventListHelper eventListHelper){
		mContext = ctx;
		mDatabaseHelper = DatabaseHelper.getInstance(ctx);
		mEventListHelper = eventListHelper;
	}
	
	/**
	 * Written on the background thread in processResultString and read in onPostExecute. AsyncTask
	 * makes field writes in doInBackground visible to onPostExecute. It stays false on every path
	 * that does not read the whole array.
	 */
	private boolean mIsUpdated;

	@Override
	protected void onPreExecute(){
		if (mDialog == null){
			mDialog = new ProgressDialog(mContext);
			mDialog.setTitle("Programma updaten");
			// Not cancelable, so the dialog stays up while stored events are replaced.
			// onPostExecute always dismisses it.
			mDialog.setCancelable(false);
		}
		
		mDialog.show();
		
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... requestURL) {
		StringBuilder resultStringBuilder = new StringBuilder();
		try {			
			// With no URL argument, nothing is fetched and mIsUpdated stays false, so the failure
			// toast is shown.
			if (requestURL.length != 0){
				String url = requestURL[0];
			
				// Report progress right away so we can immediately show some progress.
				publishProgress();			
				
				// Setup the request and execute it.
				HttpClient client = new DefaultHttpClient();
				HttpGet resultGet = new HttpGet(url);
				HttpResponse response = client.execute(resultGet);
				StatusLine statusLine = response.getStatusLine();
				
				// Any status other than 200 skips reading the body and leaves the stored events
				// untouched.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK){
					publishProgress();
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String line;
					
					// readLine drops line terminators. The lines are joined without separators,
					// which does not change how the JSON array parses.
					while ((line = reader.readLine()) != null){
						resultStringBuilder.append(line);
					}

					
					publishProgress();
					processResultString(resultStringBuilder.toString());
					
					return null;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
			
		return null;
	}
	
	protected void processResultString(String result){
		// Reset first so that an empty or null body reports failure.
		mIsUpdated = false;
		
		if (result != null){
			if (!result.equals("")){
				// Stored events are replaced by the downloaded set, not merged. The delete runs
				// inside the transaction, so a body that can't be read keeps them.
				mDatabaseHelper.beginTransaction();
				mDatabaseHelper.deleteEvents();
				
				try{
					JSONArray resultArray = new JSONArray(result);
					int length = resultArray.length();
					
					for (int i = 0; i < length; i++){
						JSONObject object = resultArray.getJSONObject(i);
						
						Event event = _buildEvent(object);
						if (event != null){
							// A missing "artists" or "genres" key throws JSONException. It is
							// caught outside the loop, so the whole download is rolled back.
							Artist[] artists = _buildArtists(object.getJSONArray("artists"));
							// May be null when the event has no artists, or contain null slots for
							// entries that failed to parse.
							event.setArtist(artists);
							
							Genre[] genres = _buildGenres(object.getJSONArray("genres"));
							event.setGenres(genres);
							
							mDatabaseHelper.insertEvent(event);
						}
						
						// One progress update per array entry, including entries whose event was
						// null.
						publishProgress();
					}
					
					mIsUpdated = true;
				} catch (JSONException e){
					e.printStackTrace();
				} finally {
					// Committed only when the whole array was read; otherwise rolled back.
					mDatabaseHelper.endTransaction(mIsUpdated);
				}
				
				mDatabaseHelper.validateEventsArtists();
			} 
		}		
	}
	
	@Override
	protected void onPostExecute(Void result){
		mDialog.dismiss();
		
		if (mIsUpdated){
			mEventListHelper.refresh();
		}
		
		String s = mIsUpdated ? "Programmalijst bijgewerkt" : "Kon programmalijst niet bijwerken";
		
		Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Populates an Event model with JSONObject data.
	 * 
	 * @param object
	 * @return Event, or null when a field is missing or the id is not a number
	 */
	private Event _buildEvent(JSONObject object){
		Event event = null; 
		
		try {
			event = new Event();
			// getString also returns numeric JSON values as text, so both 42 and "42" give id 42.
			event.setId(Integer.valueOf(object.getString("id")));
			event.setTitle(object.getString("title"));
			event.setLocation(object.getString("location"));
			event.setLongitude(object.getString("longitude"));
			event.setLatitude(object.getString("latitude"));
			event.setTimeFrom(object.getString("time_from"));
			event.setTimeTo(object.getString("time_to"));
			// getString on an explicit JSON null returns the text "null". The isNull check stores
			// a real null instead.
			event.setDescription(object.isNull("description") ? null : object.getString("description"));
			event.setStartEnd(object.getString("start_end"));
			event.setStartDate(object.getString("start_date"));
			event.setLocationId(object.getInt("location_id"));
			event.setStartHour(object.getInt("start_hour"));
			event.setImage(object.getString("image"));
		} catch (NumberFormatException e) {
            e.printStackTrace();
            event = null;
		} catch (JSONException e) {
            e.printStackTrace();
            event = null;
		}
		
		return event;
	}
	
	/**
	 * Populates Artist models with JSONArray data.
	 * 
	 * @param artistData
	 * @return Artist[]
	 */
	private Artist[] _buildArtists(JSONArray artistData){
		Artist[] artists = null;		
		int artistLength = artistData.length();

		// An empty array gives null, not a zero-length array.
		if (artistLength != 0){
			artists = new Artist[artistLength];
			
			for (int i = 0; i < artistLength; i++){
	            try {
	            	JSONObject object = artistData.getJSONObject(i);
					Artist artist = new Artist(Integer.parseInt(object.getString("id")), object.getString("name"), object.getString("description"), object.getString("image"));
					mDatabaseHelper.insertArtist(artist);
					// A failed entry leaves artists[i] null, so the result length always equals
					// the JSON array length.
					artists[i] = artist;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return artists;
	}
	
	/**
	 * Populates Genre models with JSONArray data.
	 * 
	 * @param genreData
	 * @return Genre[]
	 */	
	private Genre[] _buildGenres(JSONArray genreData){
		Genre[] genres = null;
		int genreLength = genreData.length();
		
		if (genreLength != 0){
			genres = new Genre[genreLength];
			
			for (int i = 0; i < genreLength; i++){
				try {
	            	JSONObject object = genreData.getJSONObject(i);
					Genre genre = new Genre();					
					genre.setId(object.getInt("id"));
					genre.setName(object.getString("name"));
					
					mDatabaseHelper.insertGenre(genre);
					// A failed entry leaves genres[i] null. For example, 3 entries where the
					// second fails give {g0, null, g2}.
					genres[i] = genre;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return genres;
	}
}
