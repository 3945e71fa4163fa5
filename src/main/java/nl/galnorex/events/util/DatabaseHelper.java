/*
 * Keeps a local SQLite cache of events, artists, genres, favourite marks and messages, and hands
 * out one shared helper through getInstance. Writers store events with INSERT OR REPLACE by id
 * and, when asked, rebuild the event's artist and genre link rows. beginTransaction and
 * endTransaction wrap batches of such writes on the same thread. Readers build SQL with an
 * optional favourites join and optional location-id filters, map each row onto an Event by column
 * position, then run one query per event for its artists and genres. validateEventsArtists prunes
 * artist data left behind once events are gone.
 */
package nl.galnorex.events.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import nl.galnorex.events.models.Artist;
import nl.galnorex.events.models.Event;
import nl.galnorex.events.models.Genre;
import nl.galnorex.events.models.Location;
import nl.galnorex.events.models.Message;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String EVENT_ID = "id";
	private static final String EVENT_TITLE = "title";
	private static final String EVENT_LOCATION = "location";
	private static final String EVENT_LONGITUDE = "longitude";
	private static final String EVENT_LATITUDE = "latitude";
	private static final String EVENT_START_END = "start_end";
	private static final String EVENT_START_DATE = "start_date";
	private static final String EVENT_TIME_FROM = "time_from";	
	private static final String EVENT_TIME_TO = "time_to";
	private static final String EVENT_DESCRIPTION = "description";

	/**
	 * The favourite, event-artist and event-genre tables all name their event column event_id. The
	 * events table has no column of that name, so getEvents can join favourites without an alias.
	 */
	private static final String FAVOURITE_EVENT_ID = "event_id";

	private static final String EVENT_ARTIST_EID = "event_id";
	private static final String EVENT_ARTIST_AID = "artist_id";

	private static final String EVENT_IMAGE = "image_url";

	private static final String EVENT_GENRE_EID = "event_id";
	private static final String EVENT_GENRE_GID = "genre_id";

	private static final String EVENT_LOCATION_ID = "location_id";
	private static final String EVENT_START_HOUR = "start_hour";

	private static final String ARTIST_ID = "id";
	private static final String ARTIST_NAME = "name";
	private static final String ARTIST_DESCRIPTION = "description";
	private static final String ARTIST_IMAGE = "image";

	private static final String GENRE_ID = "id";
	private static final String GENRE_NAME = "name";

	private static final String MESSAGE_ID = "id";
	private static final String MESSAGE_MESSAGE = "message";
	private static final String MESSAGE_CREATED_AT = "created_at";

	private static final String TABLE_EVENT = "table_events";
	private static final String TABLE_FAVOURITE_EVENT = "table_events_favourites";
	private static final String TABLE_EVENT_ARTIST = "table_events_artists";
	private static final String TABLE_ARTIST = "table_artist";
	private static final String TABLE_GENRE = "table_genre";
	private static final String TABLE_EVENT_GENRE = "table_event_genre";
	private static final String TABLE_MESSAGES = "table_messages";

	private static final String DATABASE_NAME = "event_app";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * every table, so all cached events, favourites and messages are lost.
	 */
	private static final int DATABASE_VERSION = 11;

	/**
	 * Shared instance returned by getInstance, created lazily on the first call.
	 */
	private static DatabaseHelper mInstance;

	private DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DatabaseHelper getInstance(Context ctx)
	{
		if(mInstance == null)
		{
			// The application context is kept rather than the caller's, so the long-lived
			// singleton holds no reference to a short-lived Activity or Service.
			mInstance = new DatabaseHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Column order here is load-bearing because getEvents and getEventsForDate read e.* by
		// position. The positions are 0 id, 1 description, 2 title, 3 longitude, 4 latitude, 5
		// location, 6 time_from, 7 time_to, 8 start_end, 9 start_date, 10 location_id, 11
		// start_hour and 12 image_url, so adding or moving a column shifts those indices.
		String CREATE_EVENT_TABLE = "CREATE TABLE "+TABLE_EVENT+"("
				+ EVENT_ID + " INTEGER PRIMARY KEY,"
				+ EVENT_DESCRIPTION + " TEXT,"
				+ EVENT_TITLE + " TEXT,"
				+ EVENT_LONGITUDE + " TEXT, " 
				+ EVENT_LATITUDE + " TEXT, "
				+ EVENT_LOCATION + " NULLABLE TEXT,"
				+ EVENT_TIME_FROM + " DATE,"
				+ EVENT_TIME_TO + " DATE,"
				+ EVENT_START_END + " TEXT,"
				+ EVENT_START_DATE + " DATE, "
				+ EVENT_LOCATION_ID + " INTEGER, "
				+ EVENT_START_HOUR + " INTEGER,"
				+ EVENT_IMAGE + " TEXT)";

		// An index on location_id backs the IN(...) location filters and the GROUP BY in
		// getEventLocations.
		String CREATE_EVENT_INDEXES = "CREATE INDEX event_location_idx" +
				" ON " + TABLE_EVENT + "(" + EVENT_LOCATION_ID + ")";

		// The composite primary key makes each event-artist pair unique, so INSERT OR REPLACE on
		// an existing pair still leaves one row.
		String CREATE_EVENT_ARTIST_TABLE = "CREATE TABLE "+TABLE_EVENT_ARTIST+"("
				+ EVENT_ARTIST_EID + " INTEGER, "
				+ EVENT_ARTIST_AID + " INTEGER,"
				+ "PRIMARY KEY(" + EVENT_ARTIST_EID + ", " + EVENT_ARTIST_AID + "))";

		// insertArtist binds four values positionally and relies on this id, name, description,
		// image order.
		String CREATE_ARTIST_TABLE = "CREATE TABLE "+TABLE_ARTIST+"("
				+ ARTIST_ID + " INTEGER PRIMARY KEY,"
				+ ARTIST_NAME + " TEXT,"
				+ ARTIST_DESCRIPTION + " TEXT,"
				+ ARTIST_IMAGE + " TEXT)";

		// event_id is the whole key, so an event is either a favourite or not, and re-adding it
		// cannot create a duplicate.
		String CREATE_FAVOURITE_EVENT_TABLE = "CREATE TABLE " + TABLE_FAVOURITE_EVENT
				+ " ("+ FAVOURITE_EVENT_ID + " INTEGER PRIMARY KEY"
				+ ")";

		String CREATE_EVENT_GENRE_TABLE = "CREATE TABLE " + TABLE_EVENT_GENRE
				+ " ("
				+ EVENT_GENRE_EID + " INTEGER, "
				+ EVENT_GENRE_GID + " INTEGER, "
				+ "PRIMARY KEY(" + EVENT_GENRE_EID + ", " + EVENT_GENRE_GID + ")"
				+ ")";

		String CREATE_GENRE_TABLE = "CREATE TABLE " + TABLE_GENRE
				+ " (" + GENRE_ID + " INTEGER PRIMARY KEY, "
				+ GENRE_NAME + " TEXT)";

		// AUTOINCREMENT makes ids grow with insertion order and never reuses deleted ones, which
		// lets getMessages list the newest first by id.
		String CREATE_MESSAGE_TABLE = "CREATE TABLE " + TABLE_MESSAGES + " ( "
				+ MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ MESSAGE_MESSAGE + " TEXT, "
				+ MESSAGE_CREATED_AT + " TEXT)";

		db.execSQL(CREATE_EVENT_TABLE);
		db.execSQL(CREATE_EVENT_INDEXES);
		db.execSQL(CREATE_ARTIST_TABLE);
		db.execSQL(CREATE_EVENT_ARTIST_TABLE);
		db.execSQL(CREATE_FAVOURITE_EVENT_TABLE);
		db.execSQL(CREATE_GENRE_TABLE);
		db.execSQL(CREATE_EVENT_GENRE_TABLE);
		db.execSQL(CREATE_MESSAGE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every table is dropped whatever oldVersion is, so an upgrade is a full reset followed by
		// onCreate and nothing is migrated.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_EVENT);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_ARTIST);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_EVENT_ARTIST);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_FAVOURITE_EVENT);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_GENRE);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_EVENT_GENRE);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_MESSAGES);

		onCreate(db);
	}
	

	public void deleteEventFromFavourites(Event event)
	{
		// Matches on the event id only; deleting an id that is not a favourite affects no rows.
		String deleteQuery = "DELETE FROM " + TABLE_FAVOURITE_EVENT
        + " WHERE " + FAVOURITE_EVENT_ID + " = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleteQuery, new Integer[]{ event.getId() });
	}

	public void deleteEvents()
	{
		// Clears only the events table. Favourite, artist and genre link rows stay behind, and
		// validateEventsArtists can prune the artist side afterwards.
		String deleteQuery = "DELETE FROM " + TABLE_EVENT;
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}


	public void insertEvent (Event event)
	{
		insertEvent(event, true);
	}

	public void beginTransaction()
	{
		// SQLiteOpenHelper caches the database object, so the transaction opened here covers later
		// writes through this helper on the same thread until endTransaction.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
	}

	/**
	 * Marks the transaction successful when asked, so every write since beginTransaction is
	 * committed; otherwise they are rolled back. Must be paired with beginTransaction on the same
	 * thread.
	 */
	public void endTransaction(boolean successful)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if (successful)
			db.setTransactionSuccessful();
		db.endTransaction();
	}


	public void insertEvent (Event event, boolean updateRelated)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// INSERT OR REPLACE keys on id, so an existing event with the same id is deleted and
		// re-inserted. Every column is then taken from the Event, and none is kept from the old
		// row.
		String insertQuery = "INSERT OR REPLACE INTO " + TABLE_EVENT + " ("
				+ EVENT_ID + ","
				+ EVENT_DESCRIPTION + ","
				+ EVENT_TITLE + ","
				+ EVENT_LOCATION + ","
				+ EVENT_LONGITUDE + ","
				+ EVENT_LATITUDE + ","
				+ EVENT_TIME_FROM + ","
				+ EVENT_TIME_TO + ","
				+ EVENT_START_END + ","
				+ EVENT_START_DATE + ","
				+ EVENT_LOCATION_ID + ","
				+ EVENT_START_HOUR + ","
				+ EVENT_IMAGE + ")"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// Ids and integer fields are bound as strings; the INTEGER column affinity stores them
		// back as numbers.
		db.execSQL(insertQuery, new String[]{
				String.valueOf(event.getId()),
				event.getDescription(),
				event.getTitle(),
				event.getLocation(),
				event.getLongitude(),
				event.getLatitude(),
				event.getTimeFrom(),
				event.getTimeTo(),
				event.getStartEnd(),
				event.getStartDate(),
				String.valueOf(event.getLocationId()),
				String.valueOf(event.getStartHour()),
				event.getImage()

		});


		// With updateRelated false, only the event row changes and the existing artist and genre
		// links are kept as they are.
		if(updateRelated)
		{
			Artist[] artists = event.getArtist();
			// Artist links are replaced wholesale. A non-null array first clears the old pairs,
			// and a null array also clears them, leaving the event with no artists.
			if(artists != null)
			{
				//Delete all old ones
				deleteArtistsForEvent(event);
	
				for(Artist artist : artists)
				{
					// A slot stays null for an entry that failed to parse.
					if(artist != null)
						insertArtistForEvent(artist, event);
				}
			}
			else
			{
				deleteArtistsForEvent(event);
			}

			Genre[] genres = event.getGenres();
			// Unlike artists, a null genre array leaves the stored genre links untouched; only a
			// non-null array replaces them.
			if(genres != null)
			{
				//Delete all old ones
				deleteGenresForEvent(event);
				for(Genre genre : genres)
				{
					if(genre != null)
						insertGenreForEvent(genre, event);
				}
			}
		}
	}

	public Event getEvent(int id) 
	{
		SQLiteDatabase db = this.getReadableDatabase();

		// Columns are projected in a custom order, so the indices read below follow this list, not
		// the table layout.
		Cursor cursor = db.query(TABLE_EVENT,
				new String[] { EVENT_ID, EVENT_DESCRIPTION,
						EVENT_TITLE, EVENT_TIME_FROM, EVENT_TIME_TO,
						EVENT_LOCATION, EVENT_LONGITUDE, EVENT_LATITUDE,
						EVENT_START_END, EVENT_START_DATE,
						EVENT_LOCATION_ID, EVENT_IMAGE }, EVENT_ID + "=?",
				new String[] {String.valueOf(id)}, null, null, null, null);
		// When no row has this id, moveToFirst returns false and the reads below throw, so callers
		// must pass an id that is stored.
		if (cursor != null)
			cursor.moveToFirst();

		Event event = new Event();
		event.setId(cursor.getInt(0));
		event.setTitle(cursor.getString(2));
		event.setLocation(cursor.getString(5));
		event.setLongitude(cursor.getString(6));
		event.setLatitude(cursor.getString(7));
		event.setTimeFrom(cursor.getString(3));
		event.setTimeTo(cursor.getString(4));
		event.setDescription(cursor.getString(1));
		event.setStartEnd(cursor.getString(8));
		event.setStartDate(cursor.getString(9));
		event.setLocationId(cursor.getInt(10));
		event.setImage(cursor.getString(11));
		cursor.close();

		// Only artists are attached here, and genres stay unset, unlike in the list queries.
		Artist[] artists = getArtistsForEvent(event);
		event.setArtist(artists);

		return event;
	} 

	public int getEventCount() {
		// Counts by fetching every row and asking the cursor for its size.
		String selectQuery = "SELECT * FROM " + TABLE_EVENT;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		int total = cursor.getCount();
		cursor.close();

		return total;
	}

	public List<Event> getEvents()
	{
		return getEvents(false, null);
	}

	public List<Event> getEvents(int[] locations)
	{
		return getEvents(false, locations);
	}

	@Deprecated
	public List<String> getEventDates()
	{
		return getDatesForEvents(false, null);
	}

	public List<String> getEventDates(int[] locations)
	{
		return getDatesForEvents(false, locations);
	}

	public List<Event> getEventsForDate(String date)
	{
		return getEventsForDate(date, false, null);
	}

	public List<Event> getEventsForDate(String date, int[] locations)
	{
		return getEventsForDate(date, false, locations);
	}

	public List<Location> getEventLocations()
	{
		return getEventLocations(false);
	}

	/**
	 * Collapses events to one row per location id, taking latitude, longitude and name from one of
	 * that location's events. With orderByName, the groups are sorted by the location text.
	 */
	public List<Location> getEventLocations(boolean orderByName)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT e." + EVENT_LATITUDE + ", e." + EVENT_LONGITUDE
				+ ", e." + EVENT_LOCATION + ", e." + EVENT_LOCATION_ID
				 + " FROM " + TABLE_EVENT + " e"
				 + " GROUP BY e." + EVENT_LOCATION_ID;
		
		if (orderByName)
			selectQuery += " ORDER BY " + EVENT_LOCATION;

		Cursor c = db.rawQuery(selectQuery, null);

		List<Location> locations = new ArrayList<Location>();
		if(c.moveToFirst()) {
			do {
				Location loc = new Location();
				// Coordinates are stored as TEXT, so getDouble relies on SQLite converting the
				// text to a number.
				loc.setLatitude(c.getDouble(0));
				loc.setLongitude(c.getDouble(1));
				loc.setName(c.getString(2));
				loc.setId(c.getInt(3));

				locations.add(loc);
			} while(c.moveToNext());
		}
		c.close();

		return locations;
	}

	public void addEventToFavourites (Event event)
	{
		// The table has a single column, so the one value fills event_id, and the primary key
		// makes repeated adds harmless.
		String insertQuery = "INSERT OR REPLACE INTO "+TABLE_FAVOURITE_EVENT+" VALUES(?)";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(insertQuery, new Integer[]{event.getId()});
	}

	public List<String> getFavouriteDates()
	{
		return getDatesForEvents(true, null);
	}
	
	public List<String> getFavouriteDates(int[] locations)
	{
		return getDatesForEvents(true, locations);
	}

	public List<Event> getFavouritesForDate(String date)
	{
		return getEventsForDate(date, true, null);
	}

	public List<Event> getFavourites()
	{
		return getEvents(true, null);
	}

	public List<Event> getFavouritesForDate(String date, int[] locations)
	{
		return getEventsForDate(date, true, locations);
	}

	public int getFavouriteCount ()
	{
		// The inner join counts only favourites whose event row still exists, so favourites left
		// behind by deleteEvents are not counted.
		String selectQuery = "SELECT * FROM "+TABLE_FAVOURITE_EVENT+" fe"
				+" INNER JOIN " + TABLE_EVENT + " e"
				+" ON fe." + FAVOURITE_EVENT_ID + " = e." + EVENT_ID;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
        int total = cursor.getCount();
        cursor.close();
        return total;
	}

	public void insertArtistForEvent(Artist artist, Event event)
	{
		// Columns are named explicitly, so the artist id is bound first here even though the table
		// declares event_id first.
		String insertQuery = "INSERT OR REPLACE INTO "+TABLE_EVENT_ARTIST+" ("
				+ EVENT_ARTIST_AID + ","
				+ EVENT_ARTIST_EID + ")"
				+ " VALUES(?,?)";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(insertQuery, new Integer[]{artist.getId(), event.getId()});
	}

	public Artist[] getArtistsForEvent (Event event)
	{
		SQLiteDatabase db = this.getReadableDatabase();
        // The LEFT JOIN keeps a link even when the artist row is missing, and such an entry comes
        // back with a null name, description and image.
        Cursor artistCursor = db.rawQuery("SELECT a."+ARTIST_NAME+", a."+ARTIST_DESCRIPTION+",a."+ARTIST_IMAGE
                + " FROM " + TABLE_EVENT_ARTIST + " ea"
                + " LEFT JOIN " + TABLE_ARTIST + " a"
                + " ON a." + ARTIST_ID + " = ea." + EVENT_ARTIST_AID
                + " WHERE ea." + EVENT_ARTIST_EID + "=?", new String[]{
                 String.valueOf(event.getId())
                }
        );

		Artist[] result = null;
		if(artistCursor != null)
		{
			// The array is sized from the row count and filled in cursor order, so every slot is
			// set; an event with no links yields an empty array rather than null.
			result = new Artist[artistCursor.getCount()];
			int artistCount = 0;
			while(artistCursor.moveToNext())
			{
				Artist tempArtist = new Artist();
				tempArtist.setName(artistCursor.getString(0));
				tempArtist.setDescription(artistCursor.getString(1));
				tempArtist.setImage(artistCursor.getString(2));
				result[artistCount] = tempArtist;
				artistCount++;
			}
			artistCursor.close();
		}

		return result;
	}

	public void deleteArtistsForEvent (Event event)
	{
		//Delete all old ones
		String deleteQuery = "DELETE FROM " + TABLE_EVENT_ARTIST
		+ " WHERE " + EVENT_ARTIST_EID + " = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleteQuery, new Integer[]{event.getId()});
	}

	public void insertArtist(Artist artist) 
	{
		// Replacing by primary key updates an artist's name, description and image in place when
		// the same id arrives again.
		String insertQuery = "INSERT OR REPLACE INTO "+TABLE_ARTIST+" VALUES(?,?,?,?)";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(insertQuery, new String[]{String.valueOf(artist.getId()),
				artist.getName(),
				artist.getDescription(),
				artist.getImage()
		});
	}

	public void insertGenre(Genre genre)
	{
		// Replacing on the id updates a genre's name when the same id is stored again.
		String insertQuery = "INSERT OR REPLACE INTO " + TABLE_GENRE + "("
				+ GENRE_ID + "," +  GENRE_NAME + ") VALUES(?,?)";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(insertQuery, new String[] {String.valueOf(genre.getId()), genre.getName()});
	}

	public void insertGenreForEvent(Genre genre, Event event)
	{
		// Here event_id is bound first, matching the column list above.
		String insertQuery = "INSERT OR REPLACE INTO " + TABLE_EVENT_GENRE + " ("
				+ EVENT_GENRE_EID + ","
				+ EVENT_GENRE_GID + ")"
				+ " VALUES(?,?)";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(insertQuery, new Integer[]{event.getId(), genre.getId()});
	}
	
	public void deleteGenresForEvent(Event event)
	{
		String deleteQuery = "DELETE FROM " + TABLE_EVENT_GENRE
		+ " WHERE " + EVENT_GENRE_EID + " = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleteQuery, new Integer[] {event.getId()});
	}
	
	public Genre[] getGenresForEvent(Event event)
	{
		SQLiteDatabase db = this.getReadableDatabase();
        // As with artists, a link to a missing genre row still yields an element, with a null
        // name. Only names are read, so the returned genres carry no id.
        Cursor genreCursor = db.rawQuery("SELECT g." + GENRE_NAME
        		+ " FROM " + TABLE_EVENT_GENRE + " eg"
        		+ " LEFT JOIN " + TABLE_GENRE + " g"
        		+ " ON g." + GENRE_ID + " = eg." + EVENT_GENRE_GID
        		+ " WHERE eg." + EVENT_GENRE_EID + "=?", new String[]{
        		String.valueOf(event.getId())
        }
        );

		Genre[] result = null;
		if(genreCursor != null)
		{
			result = new Genre[genreCursor.getCount()];
			int genreCount = 0;
			while(genreCursor.moveToNext())
			{
				Genre tempGenre = new Genre();
				tempGenre.setName(genreCursor.getString(0));
				result[genreCount] = tempGenre;
				genreCount++;
			}
			genreCursor.close();
		}

		return result;
	}
	
	public void insertMessage(Message message)
	{
		// The id is left to AUTOINCREMENT, so any id set on the Message is not used on insert.
		String insertQuery = "INSERT INTO " + TABLE_MESSAGES + "(" 
			+ MESSAGE_MESSAGE + ", " + MESSAGE_CREATED_AT + ") VALUES(?,?)";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(insertQuery, new String[] {
				message.getMessage(),
				message.getCreatedAt()
		});
	}

	public void deleteMessage(int id)
	{
		String deleteQuery = "DELETE FROM " + TABLE_MESSAGES
				+ " WHERE " + MESSAGE_ID + " = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleteQuery, new Integer[] {id});
	}

    public boolean messageExists(String createdAt)
    {
        // Returns true when at least one stored message has exactly this created_at text.
        String selectQuery = "SELECT * FROM " + TABLE_MESSAGES
                + " WHERE " + MESSAGE_CREATED_AT + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {createdAt});
        int total = cursor.getCount();
        cursor.close();
        return total != 0;
    }

	public List<Message> getMessages()
	{
		// SELECT * returns id, message and created_at in table order, which the positional reads
		// below depend on. Descending id puts the latest insert first.
		String selectQuery = "SELECT * FROM " + TABLE_MESSAGES
				+ " ORDER BY " + MESSAGE_ID + " DESC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		List<Message> resultList = new ArrayList<Message>();

		if(cursor.moveToFirst())
		{
			do
			{
				Message message = new Message();
				message.setId(cursor.getInt(0));
				message.setMessage(cursor.getString(1));
				message.setCreatedAt(cursor.getString(2));
				resultList.add(message);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return resultList;
	}
	/**
	 * Removes event-artist pairs whose event no longer exists, and artists that
	 * are no longer linked to any event.
	 */
	public void validateEventsArtists() 
	{
		// The two deletes must run in this order, because pruning pairs first lets the second
		// query see artists whose only links pointed at removed events. For example, artist 5
		// linked only to deleted event 9 loses pair (9,5) in step one and is then deleted in step
		// two. Swapped, artist 5 would survive until the next run.
		SQLiteDatabase db = this.getWritableDatabase();
		//Delete all EVENT_ARTIST pairs where the event is no longer mentioned in the database
		String deleteEventArtistQuery = "DELETE FROM " + TABLE_EVENT_ARTIST
		+ " WHERE " + EVENT_ARTIST_EID + " NOT IN ( SELECT " + EVENT_ID + " FROM "
		+ TABLE_EVENT + " GROUP BY " + EVENT_ID + ")";
		
		String deleteArtistQuery = "DELETE FROM " + TABLE_ARTIST + " WHERE " + ARTIST_ID
		+ " NOT IN ( SELECT " + EVENT_ARTIST_AID + " FROM " + TABLE_EVENT_ARTIST + " GROUP BY " + EVENT_ARTIST_AID + ")";
		db.execSQL(deleteEventArtistQuery);
		db.execSQL(deleteArtistQuery);
	}

	private List<String> getDatesForEvents(boolean favouriteOnly, int[] locations)
	{
    	StringBuilder selectQuery = new StringBuilder();

    	// Grouping makes each start_date appear once however many events share it; no ORDER BY is
    	// given.
    	selectQuery.append("SELECT e." + EVENT_START_DATE + " FROM " + TABLE_EVENT + " e");
        
        if (favouriteOnly)
        {
	        selectQuery.append(" INNER JOIN " + TABLE_FAVOURITE_EVENT + " fe ON");
	        selectQuery.append(" fe." + FAVOURITE_EVENT_ID + " = e." + EVENT_ID);
        }
        
        // A null or empty array means no location filter. Ids are ints appended as literals, so
        // {3, 7} gives " WHERE e.location_id IN(3,7)", and the first flag puts commas only between
        // ids.
        if (locations != null && locations.length > 0)
        {
			selectQuery.append(" WHERE e." + EVENT_LOCATION_ID + " IN(");
			boolean first = true;
			for (int locationId : locations)
			{
				if (!first)
					selectQuery.append(",");
				else
					first = false;

				selectQuery.append(locationId);
			}
			selectQuery.append(")");
        }

        selectQuery.append(" GROUP BY e." + EVENT_START_DATE);
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery.toString(), null);

        List<String> dates = new ArrayList<String>();
        if(cursor.moveToFirst())
        {
            do
            {
                dates.add(cursor.getString(0));
            }while(cursor.moveToNext());
        }
        cursor.close();

        return dates;
	}
	
	private List<Event> getEventsForDate(String date, boolean favouriteOnly, int[] locations)
	{
    	SQLiteDatabase db = this.getReadableDatabase();
        List<Event> eventList = new ArrayList<Event>();

        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT e.* FROM " + TABLE_EVENT + " e");
        
        if (favouriteOnly)
        {
	        selectQuery.append(" INNER JOIN " + TABLE_FAVOURITE_EVENT + " fe ON");
	        selectQuery.append(" fe." + FAVOURITE_EVENT_ID + " = e." + EVENT_ID);
        }
        
        // The date is bound as a parameter and must equal the stored start_date text exactly. Any
        // location filter is then added with AND because WHERE is already present.
        selectQuery.append(" WHERE e." + EVENT_START_DATE + " =?");

        if (locations != null && locations.length > 0)
        {
			selectQuery.append(" AND e." + EVENT_LOCATION_ID + " IN(");
			boolean first = true;
			for (int locationId : locations)
			{
				if (!first)
					selectQuery.append(",");
				else
					first = false;
				selectQuery.append(locationId);
			}
			selectQuery.append(")");
        }

        // Sorted by start hour, then by end time, so events in the same hour come out by their
        // finishing time.
        selectQuery.append(" ORDER BY " + EVENT_START_HOUR + ", " + EVENT_TIME_TO);

        Cursor cursor = db.rawQuery(selectQuery.toString(), new String[] { date });
        if (cursor.moveToFirst())
        {
			do
			{
				// SELECT e.* keeps only event columns even with the favourites join, so the
				// positional indices match the table layout. The image column is looked up by name
				// instead.
				Event e = new Event();

				e.setId(cursor.getInt(0));
				e.setTitle(cursor.getString(2));
				e.setLocation(cursor.getString(5));
				e.setLongitude(cursor.getString(3));
				e.setLatitude(cursor.getString(4));
				e.setTimeFrom(cursor.getString(6));
				e.setTimeTo(cursor.getString(7));
				e.setDescription(cursor.getString(1));
				e.setStartEnd(cursor.getString(8));
				e.setStartDate(cursor.getString(9));
				e.setLocationId(cursor.getInt(10));
				e.setImage(cursor.getString(cursor.getColumnIndex(EVENT_IMAGE)));

				// Each event triggers two more queries, one for its artists and one for its
				// genres, so cost grows with the number of rows returned.
				Artist[] artists = getArtistsForEvent(e);
				e.setArtist(artists);
                
                Genre[] genres = getGenresForEvent(e);
                e.setGenres(genres);

				eventList.add(e);
			}while(cursor.moveToNext());
		}
		cursor.close();

		return eventList;
	}
	
	private List<Event> getEvents(boolean favouritesOnly, int[] locations)
	{
		List<Event> eventList = new ArrayList<Event>();
		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder selectQuery = new StringBuilder();
		selectQuery.append("SELECT e.* FROM " + TABLE_EVENT + " e");
		// No alias is used for the favourites table here; the bare event_id resolves to it because
		// the events table has no such column.
		if (favouritesOnly)
		{
			selectQuery.append(" INNER JOIN " + TABLE_FAVOURITE_EVENT + " ON");
			selectQuery.append(" e." + EVENT_ID + " = " + FAVOURITE_EVENT_ID);
		}

        if (locations != null && locations.length > 0)
        {
			selectQuery.append(" WHERE " + "e." + EVENT_LOCATION_ID + " IN(");
			boolean first = true;
			for (int locationId : locations)
			{
				if (!first)
					selectQuery.append(",");
				else
					first = false;
				selectQuery.append(locationId);
			}
			selectQuery.append(")");
        }

		selectQuery.append(" ORDER BY " + EVENT_START_HOUR + ", " + EVENT_TIME_TO);

		// Nothing is bound, since location ids are written into the SQL as integer literals.
		Cursor cursor = db.rawQuery(selectQuery.toString(), null);
		if(cursor.moveToFirst())
		{
			do
			{
				Event e = new Event();

				e.setId(cursor.getInt(0));
				e.setTitle(cursor.getString(2));
				e.setLocation(cursor.getString(5));
				e.setLongitude(cursor.getString(3));
				e.setLatitude(cursor.getString(4));
				e.setTimeFrom(cursor.getString(6));
				e.setTimeTo(cursor.getString(7));
				e.setDescription(cursor.getString(1));
				e.setStartEnd(cursor.getString(8));
				e.setStartDate(cursor.getString(9));
				e.setLocationId(cursor.getInt(10));
				// Index 12 is image_url, the last column in the onCreate layout.
				e.setImage(cursor.getString(12));

				Artist[] artists = getArtistsForEvent(e);
				e.setArtist(artists);
                
                Genre[] genres = getGenresForEvent(e);
                e.setGenres(genres);

				eventList.add(e);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return eventList;
	}
}
