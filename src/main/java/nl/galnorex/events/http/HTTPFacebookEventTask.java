/*
 * Runs the search off the main thread and passes the body of a 200 answer to processResultString,
 * which parses it and writes the preference. Nothing is returned for onPostExecute, so callers
 * learn the result only by reading the preference afterwards. Other statuses, network errors and
 * malformed JSON are only printed.
 */
package nl.galnorex.events.http;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.facebook.Session;

import java.io.IOException;
import java.net.URLEncoder;

import nl.galnorex.events.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask that looks the festival's event (event_name) up with Facebook's Graph search and
 * stores the first result's id in the default shared preferences under "facebook-event-id".
 * When the lookup fails, the stored id stays as it was.
 */
public class HTTPFacebookEventTask extends AsyncTask<Void, Void, Void>{
	/**
	 * The encoded event name is appended straight after q=, and an access token, when present,
	 * comes after it.
	 */
	private static final String SEARCH_URL = "https://graph.facebook.com/search?type=event&q=";
	
	private Context mContext;
	
	public HTTPFacebookEventTask(Context ctx){
		mContext = ctx;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// URLEncoder turns spaces into '+' and escapes '&', so a name such as "A & B" becomes
			// "A+%26+B" and can't split the query.
			String url = SEARCH_URL + URLEncoder.encode(mContext.getString(R.string.event_name), "UTF-8");
			
			// The open Facebook session's access token is sent along when there is one.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()){
				url += "&access_token=" + session.getAccessToken();
			}
			
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(new HttpGet(url));
			
			// Any status other than 200 skips parsing, so the stored id is not touched.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				processResultString(EntityUtils.toString(response.getEntity()));
			}
		} catch (IOException e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Stores the id of the first event in a search answer such as {"data":[{"id":"123",...}]}.
	 */
	protected void processResultString(String result){
		try {
			JSONArray events = new JSONObject(result).getJSONArray("data");
			// An empty data array writes nothing, so an earlier id survives a search that finds no
			// events.
			if (events.length() > 0){
				// commit writes synchronously, so the id is in the preferences before
				// doInBackground returns.
				PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putString("facebook-event-id", events.getJSONObject(0).getString("id"))
					.commit();
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
}
