package com.synodor.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.synodor.android.listeners.ContactManagerCallback;
import com.synodor.android.model.base.AccountUserContactRequest;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.TimeUtils;
import com.synodor.xmpp.listeners.AbstractUserManagerCallback;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads email rows from the device contacts, reports them to registered callbacks, and uploads
 * addresses the user manager has not yet added or synced.
 */
public class ContactManager {
	
	private static final String LOG_TAG = "ContactManager";
	private final static String SHARED_PREFERENCES_ID = "ContactManagerSharedPreferences";
	private final static String LAST_SYNC_TIME = "LAST_SYNC_TIME";
	/**
	 * Minimum gap between sync-only uploads; shouldSyncContacts converts it to milliseconds.
	 */
	private static final int SYNC_INTERVAL_DAYS = 7;
	
	private Context context;
    
    /**
     * Upload payload serialized by Gson under the given keys. loadContacts fills only fName and
     * email, so lname and phone_no stay null.
     */
    public static class SyncContact {
		@SerializedName("fname")
	    private String fName = null;

		@SerializedName("lname")
	    private String lName = null;

		@SerializedName("email")
	    private String email = null;

		@SerializedName("phone_no")
	    private String phone = null;
		
		public String getfName() {
			return fName;
		}
		public void setfName(String fName) {
			this.fName = fName;
		}
		public String getlName() {
			return lName;
		}
		public void setlName(String lName) {
			this.lName = lName;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
	}

	private Set<ContactManagerCallback> callbacks;
    private Handler contactsManagerHandler;
    
    private UserManager userManager;

	private Set<String> invitedContactsEmails;

	public ContactManager(Context context, Handler contactsManagerHandler, UserManager userManager) {
        super();
        this.context = context;
        this.callbacks = new HashSet<ContactManagerCallback>();
        this.invitedContactsEmails = new HashSet<String>();
        this.contactsManagerHandler = contactsManagerHandler;
        this.userManager = userManager;
        
        // Sync starts from whichever event comes second: readiness with contacts already loaded,
        // or a contacts update once the manager is ready.
        this.userManager.registerListener(new AbstractUserManagerCallback() {
        	@Override
		    public void didReady(UserManager manager) {
		    	super.didReady(manager);
		    	
		    	if(UserManager.isContactsLoaded()) {
		    		syncNewContacts();
		    	}
		    }
        	
        	@Override
        	public void importedContactsUpdated(UserManager manager,
        			List<Contact> importedContacts,
        			List<Contact> currentNotWhitelistedContacts) {
        		super.importedContactsUpdated(manager, importedContacts, currentNotWhitelistedContacts);
        		if(manager.isReady()) {
			    	syncNewContacts();
        		}
        	}
        });
	}
	
	public void registerListener(ContactManagerCallback listener)
	{
		this.callbacks.add(listener);
	}
	
	public void unregisterListener(ContactManagerCallback listener)
	{
		this.callbacks.remove(listener);
	}
	
	public Set<String> getAlreadyInvitedContacts()
	{
		// Returns the live set, so callers see later changes and clear() in destroy.
		return this.invitedContactsEmails;
	}

    /**
     * With syncOnly false, contactsToHide must be non-null because contains() is called on it for
     * every row. A non-null domain keeps only addresses in that exact domain. A non-empty domain
     * forces an upload regardless of the interval.
     */
    public void loadContacts(final String domain, final Set<String> contactsToHide, final boolean syncOnly) {
    	// Without login data the invite checks are skipped and loading continues.
    	if(LoginInformation.getCurrentLoginData() != null) {
    		if(!LoginInformation.getCurrentLoginData().canMemberInvite() || !LoginInformation.getCurrentLoginData().getNetwork_settings().canImportContacts()) {
    			return;
    		}
    	}
    	// Returning here notifies no callback, so listeners never get onContactsLoaded.
    	if (!PermissionUtils.hasContactsPermission(this.context)) {
    		return;
    	}
    	
    	// Sync when a domain is given, or on a sync-only run once the sync interval has passed
    	final boolean shouldSync = !TextUtils.isEmpty(domain) || (syncOnly && shouldSyncContacts(context));
    	// A sync-only run with the interval not yet passed has nothing to do.
    	if(syncOnly && !shouldSync) {
    		return;
    	}
    		// The query, the loop, the callbacks and the upload all run on
    		// contactsManagerHandler's thread.
    		this.contactsManagerHandler.post(new Runnable() {
                @Override
                public void run() {
                	List<Contact> contacts = new ArrayList<Contact>();
                	Set<String> emailsSeen = new HashSet<String>();
            		
            		boolean includeContact = false;
            		String name = null;
            		String email = null;
            		
            		long openCursorTimeBefore =System.currentTimeMillis();
        			// Email rows of all contacts, sorted by display name
        			Cursor phones = ContactManager.this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,null,null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        			long openCursorTimeAfter =System.currentTimeMillis();
        			long diffOpenCursor = openCursorTimeAfter - openCursorTimeBefore;
        			
        			long time_loop_contacts_before = System.currentTimeMillis();
        			List<SyncContact> syncContacts = new ArrayList<SyncContact>();
        			
        			if(phones != null) {
        				while (phones.moveToNext()) 
        				{
        					name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
        					// Lowercased so duplicate detection and the domain match ignore case.
        					email = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)).trim().toLowerCase();
        					// Upload candidates are collected on every run that syncs, including
        					// runs that also load contacts for callbacks.
        					if(shouldSync && !TextUtils.isEmpty(email) && !ContactManager.this.userManager.isAlreadyAddedOrSynced(email)) {
        						SyncContact syncContact = new SyncContact();
        						syncContact.setfName(name);
        						syncContact.setEmail(email);
        						syncContacts.add(syncContact);
        					}
        					if(!syncOnly) {
        						includeContact = true;
        						
        						//skip already added
        						if(contactsToHide.contains(email)) {
        							includeContact = false;
        						}
        						else {
        							if(domain != null) {
        								includeContact = false;
        								if(email != null) {
        		        					String[] split = email.split("@");
        		        					if(split.length>1) {
        		        						if(split[1].equals(domain)) {
        		        							includeContact = true;
        		        						}
        		        					}
        								}
        							}
        						}
        						
        						//skip already seen emails
        						if(includeContact && !emailsSeen.contains(email))
        						{
        							emailsSeen.add(email);
        							Contact contact = new Contact();
        							contact.setStatus(null);
        							contact.setName(name);
        							String pemail = email;
        							contact.setEmail(pemail);
        							contacts.add(contact);
        						}
        					}
        				}
        			}
        			if(!syncOnly) {
        				long time_loop_contacts_after =System.currentTimeMillis();
        				long time_loop_contacts_diff = time_loop_contacts_after - time_loop_contacts_before;
        				// getCount must be read before the cursor is closed below.
        				int totalContacts = phones != null ? phones.getCount() : 0;
        				if (phones != null) {
        					phones.close();
        				}
        				
        				// Reports the row count plus the cursor open time and loop time, both in
        				// milliseconds.
        				MixPanelEventSender.sendReadDeviceContactsEvent(totalContacts, diffOpenCursor, time_loop_contacts_diff);
        				
        				for(ContactManagerCallback callback : ContactManager.this.callbacks) {
        					callback.onContactsLoaded(contacts);
            			}
        			}
        			else if (phones != null) {
        				phones.close();
        			}
        			if(shouldSync) {
        				// With nothing new to upload, LAST_SYNC_TIME is left unchanged, so the
        				// next sync-only run checks again.
        				if(syncContacts.size()>0) {
        					syncContacts(syncContacts);
        				}
        			}
                }
            });
	}
    
    public void syncNewContacts() {
    	if(!this.userManager.isReady())
    	{
    		return;
    	}
    	if(!UserManager.isContactsLoaded()) 
    	{
    		return;
    	}
    	
    	// A null contactsToHide is fine here because syncOnly skips the filtering code.
    	loadContacts(null, null, true);
	}
    
    /**
     * The sync time is stored before the request is sent and whatever its outcome. A failed upload
     * still postpones the next sync-only run by the full interval.
     */
    public void syncContacts(List<SyncContact> syncContacts) {
    	SharedPreferences sharedPreferences = this.context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(LAST_SYNC_TIME, System.currentTimeMillis());
		editor.apply();
    	
		AccountUserContactRequest request = new AccountUserContactRequest();
        request.setMethod("addUserContacts");
        request.setContacts(syncContacts);
        request.setSrc("android");
        
        ServerCommunicator.syncAccountUserContacts(request, new ServerResponseReceiver.ReceiverAdapter<ConvoResponseBase>(){
        	
            @Override
            public void onReceiveResultSuccess(ConvoResponseBase object, ConvoObject refferer) {
                Log.d(LOG_TAG, "syncContacts - onReceiveResultSuccess");
            }
        }, 
        this.context);
    	
    }
    
    public static boolean shouldSyncContacts(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
    	long periodMiliseconds = TimeUtils.getMilisecondsForDays(SYNC_INTERVAL_DAYS, context);
    	// With no stored time, 0 is used, so the first check always reports a sync as due.
    	long lastSyncTime = sharedPreferences.getLong(LAST_SYNC_TIME, 0);
    	long now = System.currentTimeMillis();
    	long passedTime = now - lastSyncTime;
    	
    	// If the clock moves back past the stored time, passedTime goes negative and no sync is
    	// due until the clock catches up.
    	if(passedTime >= periodMiliseconds) {
			return true;
		}
    	else {
    		return false;
    	}
    }
    
    /**
     * Passing true deletes the stored sync time, so the next sync-only run uploads. commit()
     * writes it synchronously.
     */
    public void destroy(boolean removeLastSync) {
    	this.invitedContactsEmails.clear();
		this.callbacks.clear();
		
		if(removeLastSync) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(LAST_SYNC_TIME).commit();
		}
	}
}
