/*
 * Keeps polls, their answer options and deals in a local SQLite file, through a SQLiteOpenHelper
 * subclass that creates three tables the first time the file is opened. The add methods turn each
 * item into ContentValues and insert a whole batch in one transaction. The get methods run a fixed
 * SELECT and map cursor columns back into entity objects by position. Polls are read by first
 * loading every option into a map keyed by poll_id and then attaching each poll's list. Each
 * public method is synchronized on the instance and closes the helper in its finally block, so the
 * next call opens the database again.
 */
package com.selvibex.core.deals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  Saves, gets polls, deals from DB */

public class HostDBStorage {
	private static final String DATABASE_NAME = "ifan_host_data.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file: it calls onCreate
	 * for a new file and onUpgrade when this number is higher.
	 */
	private static final int DB_VERSION = 1;
	private static final String POLLS_TABLE = "polls";
    private static final String POLL_OPTIONS_TABLE = "polloptions";
    private static final String DEALS_TABLE = "deals";
    
	/**
	 * Set once by the constructor through createDB, and left null if building the helper threw. It
	 * is closed after every public call and reopened by the next getReadableDatabase or
	 * getWritableDatabase.
	 */
	private DbHelper _base;
		
	/**
	 * id is AUTOINCREMENT, but addPolls always supplies an id, so stored rows keep the ids carried
	 * by the items. The timestamps are kept as TEXT.
	 */
	private static final String REQUEST_CREATE_POLLS_TABLE = "CREATE TABLE \"polls\" (" +
            "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
            "\"createdAt\" TEXT," +
            "\"endsAt\" TEXT," +
            "\"views\" INTEGER," +
            "\"live\" BOOLEAN DEFAULT '0'," +
            "\"question\" TEXT," +
            "\"startsAt\" TEXT," +
            "\"updatedAt\" TEXT" +
            ")";
	
	private static final String COLUMN_POLLS_ID = "id";  
	private static final String COLUMN_POLLS_CREATED_AT = "createdAt";  
	private static final String COLUMN_POLLS_ENDS_AT = "endsAt";  
	private static final String COLUMN_POLLS_VIEWS = "views";  
	private static final String COLUMN_POLLS_LIVE = "live";  
	private static final String COLUMN_POLLS_QUESTION = "question";  
	private static final String COLUMN_POLLS_STARTS_AT = "startsAt";  
	private static final String COLUMN_POLLS_UPDATED_AT = "updatedAt";  
		
	/**
	 * poll_id is a plain INTEGER with no foreign key, so options are tied to their poll only in
	 * memory, by getPollOptionsMap and requestAllPolls.
	 */
	private static final String REQUEST_CREATE_POLL_OPTIONS_TABLE = "CREATE TABLE \"polloptions\" (" +
            "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
            "\"answer\" TEXT," +
            "\"poll_id\" INTEGER," +
            "\"votes\" INTEGER," +
            "\"createdAt\" TEXT," +
            "\"updatedAt\" TEXT" +
            ")";
	
	private static final String COLUMN_POLL_OPTIONS_ID = "id";  
	private static final String COLUMN_POLL_OPTIONS_POLL_ID = "poll_id";  
	private static final String COLUMN_POLL_OPTIONS_ANSWER = "answer";  
	private static final String COLUMN_POLL_OPTIONS_CREATED_AT = "createdAt";  
	private static final String COLUMN_POLL_OPTIONS_UPDATED_AT = "updatedAt";  
	private static final String COLUMN_POLL_OPTIONS_VOTES = "votes";  
	
	/**
	 * expiredAt is filled from DealItem.getExpiresAt. updatedAt and expiredAt hold text in the
	 * pattern the add and read methods share.
	 */
	private static final String REQUEST_CREATE_DEALS_TABLE = "CREATE TABLE \"deals\" (" +
            "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
            "\"name\" TEXT," +
            "\"company\" TEXT," +
            "\"targetUrl\" TEXT," +
            "\"bannerImageName\" TEXT," +
            "\"shortDetails\" TEXT," +
            "\"price\" TEXT," +
            "\"live\" BOOLEAN DEFAULT '0'," +
            "\"headline\" TEXT," +
            "\"details\" TEXT," +
            "\"offerImageUrl\" TEXT," +
            "\"createdAt\" TEXT," +
            "\"updatedAt\" TEXT," +
            "\"expiredAt\" TEXT" +
            ")";
	
	private static final String COLUMN_DEALS_ID = "id";  
	private static final String COLUMN_DEALS_NAME = "name";  
	private static final String COLUMN_DEALS_COMPANY = "company";  
	private static final String COLUMN_DEALS_TARGET_URL = "targetUrl";  
	private static final String COLUMN_DEALS_BANNER_IMAGE_FILENAME = "bannerImageName";  
	private static final String COLUMN_DEALS_SHORT_DETAILS = "shortDetails";  
	private static final String COLUMN_DEALS_PRICE = "price";  
	private static final String COLUMN_DEALS_LIVE = "live";  
	private static final String COLUMN_DEALS_HEADLINE = "headline";  
	private static final String COLUMN_DEALS_DETAILS = "details";  
	private static final String COLUMN_DEALS_OFFER_IMAGE_URL = "offerImageUrl";  
	private static final String COLUMN_DEALS_CREATED_AT = "createdAt";  
	private static final String COLUMN_DEALS_UPDATED_AT = "updatedAt";  
	private static final String COLUMN_DEALS_EXPIRED_AT = "expiredAt";  

	/**
	 * The column order here sets the cursor indices requestAllPolls reads: id 0, createdAt 1,
	 * endsAt 2, live 3, question 4, startsAt 5, updatedAt 6, views 7. Views comes last here
	 * although the table declares it fourth, so any reordering must be mirrored in the reader.
	 */
	private static final String REQUEST_GET_ALL_POLLS() {
		String requestStr = "SELECT "
			+ COLUMN_POLLS_ID + ", "
			+ COLUMN_POLLS_CREATED_AT + ", "
			+ COLUMN_POLLS_ENDS_AT + ", "
			+ COLUMN_POLLS_LIVE + ", "
			+ COLUMN_POLLS_QUESTION + ", "
			+ COLUMN_POLLS_STARTS_AT + ", "
			+ COLUMN_POLLS_UPDATED_AT + ", "
			+ COLUMN_POLLS_VIEWS
			+ " FROM " + POLLS_TABLE;
		
		return requestStr;
	}

	/**
	 * Fixes the indices getPollOptionsMap reads: id 0, poll_id 1, answer 2, createdAt 3, updatedAt
	 * 4, votes 5.
	 */
	private static final String REQUEST_GET_ALL_POLL_OPTIONS() {
		String requestStr = "SELECT "
			+ COLUMN_POLL_OPTIONS_ID + ", "
			+ COLUMN_POLL_OPTIONS_POLL_ID + ", "
			+ COLUMN_POLL_OPTIONS_ANSWER + ", "
			+ COLUMN_POLL_OPTIONS_CREATED_AT + ", "
			+ COLUMN_POLL_OPTIONS_UPDATED_AT + ", "
			+ COLUMN_POLL_OPTIONS_VOTES
			+ " FROM " + POLL_OPTIONS_TABLE;
		
		return requestStr;
	}

	/**
	 * The fourteen columns map to indices 0 to 13 in requestAllDeals, in this exact order.
	 */
	private static final String REQUEST_GET_ALL_DEALS() {
		String requestStr = "SELECT " 
			+ COLUMN_DEALS_ID + ", "
			+ COLUMN_DEALS_NAME + ", "
			+ COLUMN_DEALS_COMPANY + ", "
			+ COLUMN_DEALS_TARGET_URL + ", "
			+ COLUMN_DEALS_BANNER_IMAGE_FILENAME + ", "
			+ COLUMN_DEALS_SHORT_DETAILS + ", "
			+ COLUMN_DEALS_PRICE + ", "
			+ COLUMN_DEALS_LIVE + ", "
			+ COLUMN_DEALS_HEADLINE + ", "
			+ COLUMN_DEALS_DETAILS + ", " 
			+ COLUMN_DEALS_OFFER_IMAGE_URL + ", "
			+ COLUMN_DEALS_CREATED_AT + ", "
			+ COLUMN_DEALS_UPDATED_AT + ", "
			+ COLUMN_DEALS_EXPIRED_AT
			+ " FROM " + DEALS_TABLE;
		
		return requestStr;
	}
	
	/**
	 * SQLiteOpenHelper opens nothing in its constructor, so the file is created or opened only on
	 * the first read or write.
	 */
	public HostDBStorage(Context context) {
		createDB(context);
	}

    /**
     * Any exception thrown while reading, including runtime ones, comes back as a HostException
     * with a fixed message and no cause. The helper is closed whether the read succeeds or fails.
     */
    public synchronized List<PollItem> getPolls() throws HostException {
		try {
			return requestAllPolls();
		} catch (Exception e) {
			throw new HostException("Error with getting polls data ");
		} finally {
			closeDB();
		}
	}

    public synchronized List<DealItem> getDeals() throws HostException {
		try {
			return requestAllDeals();
		} catch (Exception e) {
			throw new HostException("Error with getting deals data ");
		} finally {
			closeDB();
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context, String fileName) {
			super(context, fileName, null, DB_VERSION);
		}
		
		/**
		 * Runs only when the file has no stored version, and creates all three tables inside one
		 * transaction.
		 */
		public void onCreate(SQLiteDatabase db) {
			Log.d("DbHelper", String.format("creating base"));
			
			db.beginTransaction();			
			db.execSQL(HostDBStorage.REQUEST_CREATE_POLLS_TABLE);
            db.execSQL(HostDBStorage.REQUEST_CREATE_POLL_OPTIONS_TABLE);
            db.execSQL(HostDBStorage.REQUEST_CREATE_DEALS_TABLE);
			try {
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			
			Log.d("DbHelper", String.format("initialized"));
		}
		
		/**
		 * Empty, so raising DB_VERSION would leave the tables of an existing file unchanged.
		 */
		public void onUpgrade(SQLiteDatabase db, int prevVersion, int newVersion) {};
	}  
	    
	/**
	 * Returns null only if rawQuery gives a null cursor. An empty table yields an empty list.
	 */
	private List<PollItem> requestAllPolls() {
		List<PollItem> resultList = null;
		
		// The options are loaded in their own transaction and their cursor is closed before the
		// polls query opens.
		Map<Integer, List<PollOptionItem>> pollOptionsMap = getPollOptionsMap();

        SQLiteDatabase db = _base.getReadableDatabase();
		
		// The transaction is committed only after the cursor has been closed.
		db.beginTransaction();  
		  
		String sqlQuery = HostDBStorage.REQUEST_GET_ALL_POLLS();
		Cursor cursor = db.rawQuery(sqlQuery, null); 	 
		 
		if (cursor == null) {
			Log.d("DbHelper", String.format("cursor = null"));
		} else {
			boolean hasRow;		
			// moveToFirst returns false on an empty result, so the loop below is skipped and the
			// list stays empty.
			hasRow = cursor.moveToFirst();
					
			int count = cursor.getCount();
			resultList = new ArrayList<PollItem>(count);
	
			if(hasRow && count > 0) {	  
				while (hasRow) {  
					PollItem item = new PollItem();

					item.setId(cursor.getInt(0));
					item.setCreatedAt(cursor.getString(1));
					item.setEndsAt(cursor.getString(2));
					// Only a stored 1 counts as live; 0 or any other value gives false.
					item.setLive((cursor.getInt(3) == 1) ? true : false);
					item.setQuestion(cursor.getString(4));
					item.setStartsAt(cursor.getString(5));
                    try {
                        // The quoted 'Z' is matched as literal text, so the time is read in the
                        // default time zone. Text that does not fit the pattern sets updatedAt to
                        // null instead of failing the whole read.
                        item.setUpdatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(cursor.getString(6)));
                    } catch (ParseException e) {
                        item.setUpdatedAt(null);
                    }
					item.setViews(cursor.getInt(7));
					
					// Attach the answer options stored for this poll
					List<PollOptionItem> pollOptions = pollOptionsMap.get(item.getId());
					// A poll with no matching options never gets setPollOptions called, so it
					// keeps whatever PollItem starts with.
					if(pollOptions != null && pollOptions.size() > 0)	{
						item.setPollOptions(pollOptions);
					}
					
					resultList.add(item);
					hasRow = cursor.moveToNext();
				}
			}
			
			cursor.close();
			
			try {
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		return resultList;
	}
	
	/**
	 * Returns null when the cursor is null; otherwise a map from poll_id to that poll's options,
	 * which is empty for an empty table.
	 */
	private Map<Integer, List<PollOptionItem>> getPollOptionsMap()	{
		Map<Integer, List<PollOptionItem>> pollOptionsMap = new HashMap<Integer, List<PollOptionItem>>();
		
        SQLiteDatabase db = _base.getReadableDatabase();
		
		db.beginTransaction();  
		  
		String sqlQuery = HostDBStorage.REQUEST_GET_ALL_POLL_OPTIONS();
		Cursor cursor = db.rawQuery(sqlQuery, null); 	 
		 
		if (cursor == null) {
			Log.d("DbHelper", String.format("cursor = null"));
			pollOptionsMap = null;
		} else {
			boolean hasRow;		
			hasRow = cursor.moveToFirst();
					
			int count = cursor.getCount();
			List<PollOptionItem> items = new ArrayList<PollOptionItem>(count);
	
			if(hasRow && count > 0) {	  
				while (hasRow) {  
					PollOptionItem item = new PollOptionItem();

					item.setId(cursor.getInt(0));
					item.setPollId(cursor.getInt(1));
					item.setAnswer(cursor.getString(2));
					item.setCreatedAt(cursor.getString(3));
					item.setUpdatedAt(cursor.getString(4));
					item.setVotes(cursor.getInt(5));
					
					items.add(item);
					hasRow = cursor.moveToNext();
				}
			}
			
			cursor.close();
			
			// The commit comes before the grouping loop, because grouping touches only the
			// in-memory list.
			try {
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			
			// Group the options by the poll they belong to
			for (PollOptionItem item : items) {
				// Example: options with poll_id 5, 5 and 7 give {5: [first, second], 7: [third]}.
				// A list is created only the first time its poll_id is seen.
				List<PollOptionItem> pollOptions = pollOptionsMap.get(item.getPollId());
				if (pollOptions == null) {
					pollOptions = new ArrayList<PollOptionItem>();
				}
				pollOptions.add(item);
				pollOptionsMap.put(item.getPollId(), pollOptions);
			}
		}
		
		return pollOptionsMap;
	}
	
	/**
	 * Uses the same cursor walk as requestAllPolls: null only for a null cursor, an empty list for
	 * an empty table.
	 */
	private List<DealItem> requestAllDeals(){
		List<DealItem> resultList = null;

        SQLiteDatabase db = _base.getReadableDatabase();
		
		db.beginTransaction();  
		  
		String sqlQuery = HostDBStorage.REQUEST_GET_ALL_DEALS();
		Cursor cursor = db.rawQuery(sqlQuery, null); 	 
		 
		if (cursor == null) {
			Log.d("DbHelper", String.format("cursor = null"));
		} else {
			boolean hasRow;		
			hasRow = cursor.moveToFirst();
					
			int count = cursor.getCount();
			resultList = new ArrayList<DealItem>(count);
	
			if(hasRow && count > 0) {	  
				while (hasRow) {  
					DealItem item = new DealItem();

					item.setId(cursor.getInt(0));
					item.setName(cursor.getString(1));
					item.setCompany(cursor.getString(2));
					item.setTargetUrl(cursor.getString(3));
					item.setBannerImageFileName(cursor.getString(4));
					item.setShortDetails(cursor.getString(5));
					item.setPrice(cursor.getString(6));
					item.setLive((cursor.getInt(7) == 1 ? true : false) );
					item.setHeadline(cursor.getString(8));
					item.setDetails(cursor.getString(9));
					item.setOfferImageUrl(cursor.getString(10));
					item.setCreatedAt(cursor.getString(11));
                    try {
                        // updatedAt and expiresAt are parsed separately, so bad text in one sets
                        // only that field to null.
                        item.setUpdatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(cursor.getString(12)));
                    } catch (ParseException e) {
                        item.setUpdatedAt(null);
                    }
                    try {
                        item.setExpiresAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(cursor.getString(13)));
                    } catch (ParseException e) {
                        item.setExpiresAt(null);
                    }
					
					resultList.add(item);
					hasRow = cursor.moveToNext();
				}
			}
			
			cursor.close();
			
			try {
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		return resultList;
	}

	/**
	 * Inserts each poll and then its options inside one transaction. A null or empty list does
	 * nothing, but the finally block still closes the helper. getUpdatedAt must not be null,
	 * because format throws, the transaction is rolled back and the call ends in HostException.
	 * db.insert returns -1 rather than throwing for an id that already exists, so that row is
	 * skipped and the rest commit.
	 */
	public synchronized void addPolls(List<PollItem> pollList) throws HostException {
		try {
			// Returning here still runs the outer finally, so closeDB runs even for an empty
			// batch.
			if (pollList == null || pollList.size() == 0) return;
			
	        SQLiteDatabase db = _base.getWritableDatabase();
			db.beginTransaction();
			try {
			
				for (PollItem item : pollList) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_POLLS_ID, item.getId());
					values.put(COLUMN_POLLS_CREATED_AT, item.getCreatedAt());
					values.put(COLUMN_POLLS_ENDS_AT, item.getEndsAt());
					// ContentValues stores the boolean as 1 or 0, which matches the reader's test
					// for 1.
					values.put(COLUMN_POLLS_LIVE, item.isLive());
					values.put(COLUMN_POLLS_QUESTION, item.getQuestion());
					values.put(COLUMN_POLLS_STARTS_AT, item.getStartsAt());
					// This pattern must stay identical to the one requestAllPolls parses, or every
					// updatedAt would read back as null.
					values.put(COLUMN_POLLS_UPDATED_AT, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(item.getUpdatedAt()));
					values.put(COLUMN_POLLS_VIEWS, item.getViews());
				
					db.insert(POLLS_TABLE, null, values);
					values.clear();
				
					List<PollOptionItem> pollOptions = item.getPollOptions();
					if(pollOptions != null && pollOptions.size() > 0)	{
						for (PollOptionItem optionItem : pollOptions) {
							// The option's own getPollId is stored, not the id of the enclosing
							// poll. An option whose pollId differs from its poll is attached to
							// that other poll when read back.
							values.put(COLUMN_POLL_OPTIONS_ID, optionItem.getId());
							values.put(COLUMN_POLL_OPTIONS_POLL_ID, optionItem.getPollId());
							values.put(COLUMN_POLL_OPTIONS_ANSWER, optionItem.getAnswer());
							values.put(COLUMN_POLL_OPTIONS_CREATED_AT, optionItem.getCreatedAt());
							values.put(COLUMN_POLL_OPTIONS_UPDATED_AT, optionItem.getUpdatedAt());
							values.put(COLUMN_POLL_OPTIONS_VOTES, optionItem.getVotes());
						
							db.insert(POLL_OPTIONS_TABLE, null, values);
							values.clear();
						}
					}
				}
			
				// This line is reached only if every row was built without throwing. Otherwise
				// endTransaction rolls back the whole batch, polls and options together.
				db.setTransactionSuccessful();
			} finally { db.endTransaction(); }
		} catch (Exception e) {
			throw new HostException("Error with adding data to the storage");		
		} finally {
			closeDB();
		}
	}
	
	/**
	 * Works like addPolls in one transaction. getUpdatedAt and getExpiresAt must both be non-null,
	 * because format throws on null, which rolls back the batch and ends in HostException. An
	 * insert that fails returns -1 and only that deal is skipped.
	 */
	public synchronized void addDeals(List<DealItem> dealsList) throws HostException {
		try {
			if (dealsList == null || dealsList.size() == 0) return;
			
	        SQLiteDatabase db = _base.getWritableDatabase();
			db.beginTransaction();
			try {
			
				for (DealItem item : dealsList) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_DEALS_ID, item.getId());
					values.put(COLUMN_DEALS_NAME, item.getName());
					values.put(COLUMN_DEALS_COMPANY, item.getCompany());
					values.put(COLUMN_DEALS_TARGET_URL, item.getTargetUrl());
					values.put(COLUMN_DEALS_BANNER_IMAGE_FILENAME, item.getBannerImageFileName());
					values.put(COLUMN_DEALS_SHORT_DETAILS, item.getShortDetails());
					values.put(COLUMN_DEALS_PRICE, item.getPrice());
					values.put(COLUMN_DEALS_LIVE, item.isLive());
					values.put(COLUMN_DEALS_HEADLINE, item.getHeadline());
					values.put(COLUMN_DEALS_DETAILS, item.getDetails());
					values.put(COLUMN_DEALS_OFFER_IMAGE_URL, item.getOfferImageUrl());
					values.put(COLUMN_DEALS_CREATED_AT, item.getCreatedAt());
					values.put(COLUMN_DEALS_UPDATED_AT, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(item.getUpdatedAt()));
					// The value comes from getExpiresAt but goes into the expiredAt column, which
					// requestAllDeals reads back through setExpiresAt.
					values.put(COLUMN_DEALS_EXPIRED_AT, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(item.getExpiresAt()));
				
					db.insert(DEALS_TABLE, null, values);
					values.clear();
				}
			
				db.setTransactionSuccessful();
			} finally { db.endTransaction(); }
		} catch (Exception e) {
			throw new HostException("error with adding data to the storage");		
		} finally {
			closeDB();
		}
	}

	/**
	 * If building the helper throws SQLiteException, the failure is only logged and _base stays
	 * null. Later public calls then fail inside their try blocks and surface as HostException.
	 */
	private void createDB(Context context) {
		try {
            _base = new DbHelper(context, DATABASE_NAME);
		} catch (SQLiteException e) {
			Log.e("DB", "Failed to open/create database!");
		} 
	}
	
	/**
	 * The null check covers a failed createDB. Closing only closes the open database, and the
	 * helper can still open it again.
	 */
	private synchronized void closeDB() {
		if (_base != null) {
			_base.close();
		}
	}
}
