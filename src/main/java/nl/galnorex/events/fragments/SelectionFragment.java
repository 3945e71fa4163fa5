package nl.galnorex.events.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.galnorex.events.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for Facebook social component. This fragment shows the user's friends attending 
 * the Facebook event stored in the preferences and lets the user RSVP to that event.
 */

public class SelectionFragment extends Fragment{
	/**
	 * This is static, so all instances share it. It is overwritten from the preferences in every
	 * onCreateView.
	 */
	private static String EVENT_ID; // Facebook event id read from the preferences.
	
	private static final String PENDING_RSVP_KEY = "pendingRsvp"; // Key for Bundle with pending RSVP.
	private static final List<String> PERMISSIONS = Arrays.asList("rsvp_event");
	private static final int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * Built from the event id, e.g. id "123" gives "123/attending".
	 */
	private static String RSVP_ACTION_PATH; // Action path contains an endpoint for an open graph API event attendance.
	
	private UiLifecycleHelper mUiHelper; // Helper provides simple lifecycle callback for Facebook authentication.
	private ImageButton mRsvpButton;
	private Session.StatusCallback mCallback = new Session.StatusCallback() { 
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	private FriendGridAdapter mGridAdapter;
	private GridView mGridView;
	private List<Map<String, String>> mFriendList; // Will contain friend info if Facebook friendlookup succeeded.
	
	private boolean mPendingRsvp; 
	private ProgressDialog mProgressDialog;
	private boolean performedLookup = false; // Causes Facebook friend lookup to be executed only once.
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper tracks the session only if every lifecycle callback below is forwarded to it.
		mUiHelper = new UiLifecycleHelper(getActivity(), mCallback);
		mUiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mUiHelper.onResume();
	}
	  
	@Override
	public void onPause() {
		super.onPause();
		mUiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiHelper.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		EVENT_ID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("facebook-event-id", ""); 
		RSVP_ACTION_PATH = EVENT_ID+"/attending";
		
		View view = inflater.inflate(R.layout.social_selection, container,false);
		mGridView = (GridView) view.findViewById(R.id.social_selection_friendgrid);
		mGridAdapter = new FriendGridAdapter();
		mGridView.setAdapter(mGridAdapter);
		
		mRsvpButton = (ImageButton)view.findViewById(R.id.social_selection_rsvpbutton);
		Session session = Session.getActiveSession();
		// The button stays disabled until a session exists; onFriendLookupResponse enables it.
		if(session == null || (session != null && session.isClosed())){
			mRsvpButton.setEnabled(false);
		}
		mRsvpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleRsvp();
			}
		});
		
		// Restores the pending RSVP flag, so an RSVP waiting on a permission request survives
		// recreation of the fragment.
		init(savedInstanceState);
		
		
		if(session != null && session.isOpened()){
			doFriendEventLookup();	
		}
		
		
		return view;
	}

	@Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only results of the permission request go to the helper.
	    if(requestCode == REAUTH_ACTIVITY_CODE){
	    	mUiHelper.onActivityResult(requestCode, resultCode, data);
	    }
	  }


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_RSVP_KEY, mPendingRsvp);
		mUiHelper.onSaveInstanceState(outState);
	}



	/**
	 * Called once new permissions have updated the token. It resumes an RSVP that was waiting for
	 * them.
	 */
	private void tokenUpdated() {
		if (mPendingRsvp) {
			handleRsvp();
		}
	}


	/**
	 * Session listener for Facebook authentication.
	 * @param session Facebook session in which the user has authenticated.
	 * @param state New Facebook session state.
	 * @param exception Indicates if an exception occurred.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if(session != null && session.isOpened()){
			if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				tokenUpdated();
			}
			// performedLookup stops this callback and onCreateView from starting the lookup twice.
			if(state.equals(SessionState.OPENED) && performedLookup == false){
				doFriendEventLookup();
			}
		}			  
	}

	private void init(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			mPendingRsvp = savedInstanceState.getBoolean(PENDING_RSVP_KEY, false);
		}   
	}

	/**
	 * Performs an RSVP Facebook call on a separate thread, indicating the user will be attending the event. 
	 */
	private void handleRsvp() {
		// The flag is cleared first and set again only when permissions are missing, so
		// tokenUpdated retries just that one RSVP.
		mPendingRsvp = false;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Check for publish permissions    
			List<String> permissions = session.getPermissions();
			// Without rsvp_event the RSVP is postponed, and it resumes through tokenUpdated after
			// the grant.
			if (!permissions.containsAll(PERMISSIONS)) {
				mPendingRsvp = true;
				requestRsvpPermissions(session);
				return;
			}

			mProgressDialog = ProgressDialog.show(getActivity(), "", "Aan het aanmelden voor evenement.",
					true);

			AsyncTask<Void, Void, Response> action = new AsyncTask<Void, Void, Response>() {

				@Override
				protected Response doInBackground(Void... arg0) {
					// An empty POST to RSVP_ACTION_PATH marks the user as attending.
					Request request = new Request(Session.getActiveSession(), RSVP_ACTION_PATH, null, HttpMethod.POST);
					return request.executeAndWait();
				}
				
				@Override
				protected void onPostExecute(Response result) {
					onRsvpActionResponse(result);
				}
				
			};
			
			action.execute();
		}
	}

	

	private void requestRsvpPermissions(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session
					.NewPermissionsRequest(this, PERMISSIONS)
							.setRequestCode(REAUTH_ACTIVITY_CODE);
					session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	private void onRsvpActionResponse(Response response) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		// If the fragment was detached while the request ran, the progress dialog is still closed,
		// but no error dialog is shown.
		if (getActivity() == null) {
			return;
		}

		if (response.getError() != null) {
			handleError(response.getError());
		}

	}

	/**
	 * Handle RSVP error.
	 * @param error Error generated if RSVP to Facebook was unsuccessfull.
	 */
	private void handleError(FacebookRequestError error) {
		DialogInterface.OnClickListener listener = null;
		String dialogBody = null;

		// A null error reports a connection problem. Permission errors offer a new permission
		// request on Ok. Other categories show only the category name.
		if (error == null) {
			dialogBody = "Kon geen verbinding maken met de server.";
		} else {
			switch (error.getCategory()) {
			case PERMISSION:
				dialogBody = "Probleem met permissies.";
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						mPendingRsvp = true;
						requestRsvpPermissions(Session.getActiveSession());
					}
				};
				break;

			default:
				dialogBody = error.getCategory().name();
				break;
			}
		}

		new AlertDialog.Builder(getActivity()).setPositiveButton("Ok", listener).setTitle("Fout opgetreden").setMessage(dialogBody).show();
	}
	
	/**
	 * Create an FQL Facebook call and obtain the user's friends who are attending the event.
	 */
	public void doFriendEventLookup() {
		// Once a lookup has found friends, a new view of the fragment is given them again.
		if(!performedLookup || mFriendList != null){
			Session session = Session.getActiveSession();
			
			// A friend list from an earlier lookup is reused while the session is open.
			if(mFriendList != null && session != null && session.isOpened()){
				mGridAdapter.setItems(mFriendList);
			}
			else if(session != null && (session == null || !session.isClosed())){

				if(session != null && session.isOpened()){
					mProgressDialog = ProgressDialog.show(getActivity(), "", "Vrienden aan het zoeken.",
							true);
					
					// Selects friends of the user whose RSVP status for EVENT_ID is attending; the
					// id is inserted into the query as is.
					String FQLquery = "select uid, name from user where uid IN "+
							"(SELECT uid FROM event_member where rsvp_status='attending' "+
							"AND eid="+EVENT_ID+") AND uid IN"+
							"(select uid2 from friend where uid1=me())";
				

					
					Bundle params = new Bundle();
					params.putString("q", FQLquery);
					params.putString("access_token", session.getAccessToken());
					
					Request request = new Request(session, "/fql", // URL request
							params, // query
							HttpMethod.GET, // query
							new Request.Callback() {
								public void onCompleted(Response response) {
									// A failed lookup also closes the progress dialog, and is shown.
									onFriendLookupResponse(response);
									if(response.getError() != null && getActivity() != null) {
										new AlertDialog.Builder(getActivity()).setPositiveButton("Ok", null).setTitle("Fout opgetreden").setMessage("Kon vrienden niet ophalen.").show();
									}
								}
							});
					
					Request.executeBatchAsync(request);
					// This is set once the request is sent, so later calls return without querying
					// again, whatever the response.
					performedLookup = true;
				}
			}
			else{
				// Reached only when there is no session; the grid is emptied.
				mGridAdapter.setItems(null);
			}
		}

	}

	
	/**
	 * Display friends attending the event in the Grid View.
	 * @param response Response of the FQL friend lookup.
	 */
	private void onFriendLookupResponse(Response response) {
		if (response.getGraphObject() != null ) {
			List<Map<String, String>> friendList = new ArrayList<Map<String, String>>();
			
			try {
				// The response is expected as {"data":[{"uid":...,"name":...}]}. A JSON error
				// keeps the previous list.
				JSONArray jsonArray = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
				
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					HashMap<String, String> mapData = new HashMap<String, String>();
					mapData.put("uid", jsonObject.getString("uid"));
					mapData.put("name", jsonObject.getString("name"));
					
					friendList.add(mapData);
				}
				mFriendList = friendList;
				mGridAdapter.setItems(friendList);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		// Enabled whether or not any friends were parsed.
		mRsvpButton.setEnabled(true);
	}

	

	/**
	 * Adapter class for Grid View. Data for contact pictures and names are stored here.
	 *
	 */
	private class FriendGridAdapter extends BaseAdapter {
		private List<Map<String, String>> mItems = null;
		
		public void setItems(List<Map<String, String>> items){
			mItems = items;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Map<String, String> getItem(int index) {
			return mItems == null ? null : mItems.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Every item reports id 0, so the grid has no stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if(v == null){
				v = LayoutInflater.from(getActivity()).inflate(R.layout.social_selection_friend, parent, false);
			}
			
			Map<String, String> item = getItem(position);
			
			((ProfilePictureView)v.findViewById(R.id.social_selection_friend_picture)).setProfileId(item.get("uid"));			
			((TextView)v.findViewById(R.id.social_selection_friend_name)).setText(item.get("name"));
			
			return v;
		}
		
	}
}
