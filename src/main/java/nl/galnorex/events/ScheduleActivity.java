/*
 * Shows the event schedule as date tabs and lets the user download a fresh schedule or filter
 * events by location. On creation, stored events become tabs; with none stored, a download prompt
 * is offered once, tracked in the default shared preferences. A download hands the schedule URL to
 * an HTTP JSON task along with the list helper, and drops the filter states so they are rebuilt
 * later. Filtering builds location arrays from the database on first use, then shows a
 * multi-choice dialog that edits the live state array while a backup makes Cancel undo the
 * changes. Applying collects the IDs of the checked locations and passes them to the list helper.
 */
package nl.galnorex.events;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import nl.galnorex.events.http.HTTPJsonEventTask;
import nl.galnorex.events.models.Location;
import nl.galnorex.events.util.DatabaseHelper;
import nl.galnorex.events.util.EventListHelper;

public class ScheduleActivity extends Activity {
	/**
	 * Preference key set to true before the prompt is shown, so the empty-schedule prompt appears
	 * at most once, even if the user answers No.
	 */
	protected static final String KEY_SETUP_DONE = "first-time-setup";
	
	protected boolean mEditPersonal = false;

	protected DatabaseHelper mDatabaseHelper;
	protected EventListHelper mEventListHelper;

	/**
	 * These three arrays run in parallel: mLocations[i] has label mLabels[i] and checked state
	 * mFilterStates[i]. mCopiedFilterStates holds the states from when the dialog opened or from
	 * the last Apply.
	 */
	protected Location mLocations[];
	protected String mLabels[];
	protected boolean mFilterStates[];
	protected boolean mCopiedFilterStates[];
	
	private TabHost mTabHost;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_schedule);
		
		mDatabaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		
		mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		mEventListHelper = new EventListHelper(this, mTabHost);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The download prompt path is taken only when no events are stored at all.
		if ( mDatabaseHelper.getEventCount() > 0 ) {
			
			mEventListHelper.generateTabs(mDatabaseHelper.getEventDates(null));
		}
		else {
			
			if ( !sp.getBoolean(KEY_SETUP_DONE, false) ) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(KEY_SETUP_DONE, true);
				editor.commit();
				new AlertDialog.Builder(this)
					.setTitle("Leeg programma")
					.setMessage("Het lijkt er op dat je nog geen programma gedownload hebt. Wil je dit nu doen?\n\nJe kan altijd zelf nog het programma downloaden door het menu te gebruiken.")
					.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							performUpdate();
						}
					})
					.setNegativeButton("Nee", null)
					.create().show();
			}
		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_schedule, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
			case R.id.updateSchedule:
				performUpdate();
				break;
			case R.id.filterSchedule:
				performFilterAction();
				break;
		}
		return true;
	}
	
	
	/**
	 * Load event JSON data from the schedule URL and reset the filter states.
	 */
	private void performUpdate() {
		String scheduleUrl = getResources().getString(R.string.schedule_url);
		new HTTPJsonEventTask(this, mEventListHelper).execute(new String[]{scheduleUrl});
		// With the states nulled, buildFiltersIfNeeded rebuilds all three arrays on the next
		// filter action, with every location checked again.
		mFilterStates = null;
	}
	
	
	/**
	 * Back up the filter states.
	 */
	private void copyFilterStates() {
		// clone gives a separate array, so later checkbox toggles on mFilterStates leave the
		// backup untouched.
		mCopiedFilterStates = mFilterStates.clone();
	}
	
	
	/**
	 * Displays a dialog screen offering a multi-choice list with available locations to select.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void showFilterDialogScreen() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		
		// This happens when buildFiltersIfNeeded got a null location list, for example after a
		// download reset.
		if ( mLocations == null || mFilterStates == null || mLabels == null ) {
		
			builder
				.setTitle("Geen locaties")
				.setMessage("Geen locaties gevonden. Update eerst de programmalijst.")
				.setPositiveButton(android.R.string.ok, null)
				.create().show();
			
		}
		else {
			
			copyFilterStates();
			
			builder
				.setTitle("Welke locaties wil je zien?")
				.setMultiChoiceItems(mLabels, mFilterStates, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// The dialog writes straight into the live array; the Cancel, back-cancel
						// and dismiss paths swap the backup in to undo this.
						mFilterStates[which] = isChecked;
					}
				})
				.setPositiveButton("Toepassen", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						applyFilter();
						// The dismiss listener restores the backup, so the applied states become it.
						copyFilterStates();
					}
				})
				.setNegativeButton("Annuleren", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The backup array itself is assigned, so both fields share one array
						// until copyFilterStates clones it again when the dialog reopens.
						mFilterStates = mCopiedFilterStates;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mFilterStates = mCopiedFilterStates;
					}
				});
			
			// The dismiss listener is only registered on versions newer than JELLY_BEAN_MR1. There
			// it also fires after Apply, which is why Apply refreshes the backup first.
			if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						mFilterStates = mCopiedFilterStates;
					}
				});
			}
			
			builder.create().show();
			
		}
	}
	
	
	/**
	 * Ensures the filter data is created and initialized on the first use, then shows the filter dialog.
	 */
	private void performFilterAction() {
		buildFiltersIfNeeded();
		showFilterDialogScreen();
	}
	
	
	/**
	 * Create an array of locations with associated states and labels and initialize all states to true.
	 */
	private void buildFiltersIfNeeded() {
		
		if ( mLocations == null || mFilterStates == null || mLabels == null ) {
			// A null result leaves the arrays unset, and the dialog then reports that no locations
			// were found.
			List<Location> locations = mDatabaseHelper.getEventLocations(true);
			if ( locations != null ) {
				
				int itemCount = locations.size();
				mLocations = new Location[itemCount];
				mFilterStates = new boolean[itemCount];
				mLabels = new String[itemCount];
				
				for ( int i = 0; i < itemCount; i++ ) {
					mLocations[i] = locations.get(i);
					mFilterStates[i] = true;
					mLabels[i] = mLocations[i].getName();
				}
			}
		}
		
	}
	
	
	/**
	 * Apply the filter that was selected to display only the locations that were selected.
	 */
	private void applyFilter() {
		
		List<Integer> locationIds = new ArrayList<Integer>();
		// For example, states {true, false, true} for locations with IDs 4, 7 and 9 yield the
		// filter {4, 9}.
		for ( int i = 0; i < mFilterStates.length; i++ ) {
			if ( mFilterStates[i] ) {
				locationIds.add(mLocations[i].getId());
			}
		}
		
		int locationFilter[] = null;
		if ( locationIds.size() > 0 ) {
			locationFilter = new int[locationIds.size()];
			for ( int i = 0; i < locationFilter.length; i++ ) {
				locationFilter[i] = locationIds.get(i).intValue();
			}
		}
		
		// If nothing is checked, locationFilter stays null and the helper is not called, so the
		// shown list keeps its current filter.
		if ( locationFilter != null ) {
			mEventListHelper.applyLocationFilter(locationFilter);
		}
		
	}
	
}
