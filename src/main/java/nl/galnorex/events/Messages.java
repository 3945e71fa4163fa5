/*
 * Lists the stored messages, loaded once from the database in onCreate, and lets the user delete
 * one by long-pressing it and confirming. The adapter and the delete dialog share mMessageList, so
 * removing an entry from that list and notifying the adapter keeps the screen in step with the
 * database. initList must run after the list is loaded, because the adapter wraps that list.
 */
package nl.galnorex.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import nl.galnorex.events.models.Message;
import nl.galnorex.events.util.DatabaseHelper;

public class Messages extends Activity {
	
	private final Context mContext = this;
	private DatabaseHelper mDatabaseHelper;
	private List<Message> mMessageList;
	private MessageListAdapter mListAdapter;
	private ListView mListView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		mDatabaseHelper = DatabaseHelper.getInstance(mContext);
		mMessageList = mDatabaseHelper.getMessages();
		
		initList();
	}
	
	protected void initList() {
		mListView = (ListView)findViewById(R.id.messageList);
		// ArrayAdapter keeps the given list rather than a copy, so removals made on mMessageList
		// in the dialog show up after notifyDataSetChanged.
		mListAdapter = new MessageListAdapter(this, android.R.layout.simple_list_item_2, mMessageList);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemLongClickListener(new MessageLongClickListener());
	}
	
	private class MessageListAdapter extends ArrayAdapter<Message> {
		
		public MessageListAdapter(Context context, int textViewResourceId, List<Message> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is, and a new one is inflated only when none is passed
			// in.
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(android.R.layout.simple_list_item_2, null, false);
			}
			Message message = getItem(position);
			if (message != null) {
				TextView text1 = (TextView)v.findViewById(android.R.id.text1);
				
				SimpleDateFormat df = new SimpleDateFormat("dd MMMM H:mm");
				SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
				String createdAt = message.getCreatedAt();
				// The stored year-month-day hour:minute:second text becomes day, full month name
				// and hour:minute; if parsing fails, the raw stored string is shown unchanged.
				try {
					createdAt = df.format(parseFormat.parse(createdAt));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				TextView text2 = (TextView)v.findViewById(android.R.id.text2);
				
				text1.setText(message.getMessage());
				text2.setText(createdAt);
			}
			return v;
		}
	}
	
	private class MessageLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parentView, View childView, int position, long id) {
			// The position is copied into a final local so the anonymous dialog handler can read
			// it.
			final int index = position;
			new AlertDialog.Builder(mContext)
			.setTitle("Bericht verwijderen?")
				.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database row is deleted first, using the id read from the list,
						// before the list entry is removed; removing first would shift later items
						// into this index.
						DatabaseHelper.getInstance(mContext).deleteMessage(mMessageList.get(index).getId());
						mMessageList.remove(index);
						mListAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("Nee", null)
				.create().show();
			
			// Returning true consumes the long press, so no normal item click follows it.
			return true;
		}
	}
}
