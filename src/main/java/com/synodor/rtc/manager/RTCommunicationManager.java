package com.synodor.rtc.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.synodor.android.XMPPStatus;
import com.synodor.android.managers.UserManager;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.rtc.delegate.RTCommunicationManagerEventListener;
import com.synodor.rtc.delegate.SharedObjectEventListenerAdapter;
import com.synodor.rtc.model.Lock;
import com.synodor.rtc.model.MessageItem;
import com.synodor.rtc.model.NodeConfiguration;
import com.synodor.rtc.model.SharedObject;
import com.synodor.xmpp.chat.manager.TimestampManager;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;

public class RTCommunicationManager
{

   private static final String TAG = RTCommunicationManager.class.getSimpleName();
   private final Set<RTCommunicationManagerEventListener> listenerSet = new HashSet<>();

   /**
    * {@link SharedObject} for user resource locks. Keys are resourceIds, values are the lock
    * holder's JID with the client id appended.
    */
   private SharedObject locksModel;

   /**
    * {@link SharedObject} for user presence. Keys are user JIDs.
    */
   private SharedObject presence;

   private final Context context;

   private final boolean needsLocking;

   private final XMPPStatus xmppStatus;

   private final UserManager userManager;

   private PubsubManager pubsubManager;

   private TimestampManager timestampManager;

   private String resourceId;

   private boolean isEditing = false;

   public RTCommunicationManager(final Context context, final String resourceId,
      final PubsubManager pubsubManager, final TimestampManager timestampManager,
      final XMPPStatus xmppStatus, final UserManager userManager,
      final Handler listenerHandler, final boolean needsLocking)
   {
      this.context = context;
      this.pubsubManager = pubsubManager;
      this.timestampManager = timestampManager;
      this.xmppStatus = xmppStatus;
      this.userManager = userManager;
      this.needsLocking = needsLocking;

      // create presence model and resource locks model
      presence =
         new SharedObject(resourceId + "_presence_web", null, this.timestampManager,
            this.pubsubManager, listenerHandler, xmppStatus);

      // register sync event listener
      presence.addListener(new SharedObjectEventListenerAdapter()
      {

         @SuppressWarnings("javadoc")
         public void synchronizationChanged()
         {
            onPresenceSyncChange();
         }
      });

      NodeConfiguration configuration = new NodeConfiguration();
      configuration.setMaxPersistItems(2);
      locksModel =
         new SharedObject(resourceId + "_locks", configuration,
            this.timestampManager, this.pubsubManager, listenerHandler, xmppStatus);

      // register locks change listener and sync listener
      locksModel.addListener(new SharedObjectEventListenerAdapter()

      {

         @SuppressWarnings("javadoc")
         public void propertyAdded(final MessageItem mi)
         {
            onLocksPropertyAdd(mi);
         }

         @SuppressWarnings("javadoc")
         public void propertyChanged(final MessageItem mi)
         {
            onLocksPropertyChange(mi);
         }

         @SuppressWarnings("javadoc")
         public void propertyRemoved(final String key, final String object)
         {
            String jid = JSONParserUtils.fromJson(object, String.class);
            onLocksPropertyRemove(key, jid);
         }

         @SuppressWarnings("javadoc")
         public void synchronizationChanged()
         {
            onLocksSyncChange();
         }

         @Override
         public void connected()
         {
         }
      });
   }

   public RTCommunicationManager(final Context context, final String resourceId,
      final PubsubManager pubsubManager, final TimestampManager timestampManager,
      final XMPPStatus xmppStatus, final UserManager userManager, final Handler listenerHandler)
   {
      this(context, resourceId, pubsubManager, timestampManager, xmppStatus, userManager,
         listenerHandler, true);
   }

   public void connect()
   {
      subscribeAll();
   }

   public void addListener(final RTCommunicationManagerEventListener listener)
   {
      listenerSet.add(listener);
   }

   public void removeListener(final RTCommunicationManagerEventListener listener)
   {
      listenerSet.remove(listener);
   }

   public void disconnect()
   {
      // remove user from presence map
      String userId = XMPPUtils.getActiveUserJid(null);
      if (userId == null)
      {
         return;
      }

      if (presence.isSynchronized() && presence.hasProperty(userId))
      {
         presence.removeProperty(userId);
      }

      locksModel.close();
      presence.close();
   }

   public boolean isConnected()
   {
      return presence.isSynchronized() && locksModel.isSynchronized();
   }

   /** acquire lock. This call is non-blocking. When lock data synchronizes, resources is either
    * holding the lock until {@link #releaseLock(String, boolean)} is called, or fails the lock. The
    * result of this is reported via
    * {@link RTCommunicationManagerEventListener#acquireLockResult(Lock)} <br>
    * If the lock is already held, listeners are notified at once with success when it is our own
    * lock, otherwise with failure. */
   public void acquireLock(String resourceId)
   {
      if (!locksModel.isSynchronized())
      {
         return;
      }

      String thisUserJid = XMPPUtils.getActiveUserJid(null);

      if (locksModel.hasProperty(resourceId))
      {
         // already locked
         Lock lock = new Lock();
         lock.setAbsoluteItemID(resourceId);

         String lockHolderJid = getLockProperty(resourceId);
         // user Id of this user
         String thisUserId = userManager.getThisUserId();
         lock.setUserId(thisUserId);
         if (!XMPPUtils.getClientId(context).equals(
            XMPPUtils.parseClientIdFromJid(lockHolderJid)))
         {
            // lock is held by another client
            lock.setUserId(XMPPUtils.makeUserIdFromJid(lockHolderJid));
            lock.setStatus(Lock.FAILURE);
            isEditing = false;
         }
         else
         {
            // It is us who hold the lock.
            this.resourceId = resourceId;
            lock.setStatus(Lock.SUCCESS);
         }

         // notify result
         for (RTCommunicationManagerEventListener listener : listenerSet)
         {
            listener.acquireLockResult(lock);
         }
      }
      else
      {
         // is now locked by us. Still need to verify that a synchronized
         // model won't be coming.
         this.resourceId = resourceId;
         setLockProperty(resourceId, thisUserJid);
      }
   }

   /**
    * Called when the synchronization of the locks model changes; takes the lock again while
    * editing.
    */
   private void reacquireLockMaybe(String resourceId)
   {
      if (!locksModel.isSynchronized())
      {
         return;
      }

      // do this only if we are in an Editing Mode
      if (!isEditing)
      {
         return;
      }

      String thisUserJid = XMPPUtils.getActiveUserJid(null);
      if (locksModel.hasProperty(resourceId))
      {
         String lockHolderJid = getLockProperty(resourceId);
         if (XMPPUtils.getClientId(context)
            .equals(XMPPUtils.parseClientIdFromJid(lockHolderJid)))
         {
            setLockProperty(resourceId, thisUserJid);
         }

      }
      else
      {
         setLockProperty(resourceId, thisUserJid);
      }
   }

   private void setLockProperty(String propertyName, String propertyValue)
   {
      String value = XMPPUtils.appendClientId(context, propertyValue);
      locksModel.setProperty(propertyName, value);
   }

   /** Release the lock, in case there is one. */
   public void releaseLock(String resourceId, boolean force)
   {
      isEditing = false;
      if (!locksModel.isSynchronized())
      {
         return;
      }

      if (!locksModel.hasProperty(resourceId))
      {
         // It was neither locked nor requested
         return;
      }

      // check that we are holding the lock
      String jid = XMPPUtils.getActiveUserJid(null);
      String lockHolderJid = getLockProperty(resourceId);
      if (lockHolderJid.equals(XMPPUtils.appendClientId(context, jid)) || force)
      {
         // only the lock holder removes the lock, unless forced
         locksModel.removeProperty(resourceId);
      }
   }

   /** Inspect the lock. Return immediately whether the lock status can be synchronously assessed.
    * This not a convenience method for clients, since the result is not asynchronously retrieved in
    * case the lock data is not yet synchronized. */
   public Lock queryLock(String resourceId)
   {
      Lock result = null;
      if (locksModel.isSynchronized())
      {
         result = new Lock();
         String thisUserJid = XMPPUtils.getActiveUserJid(null);

         if (locksModel.hasProperty(resourceId))
         {
            String lockHolderJid = getLockProperty(resourceId);
            result.setAbsoluteItemID(resourceId);
            result.setUserId(XMPPUtils.makeUserIdFromJid(lockHolderJid));
            if (XMPPUtils.getClientId(context).equals(
               XMPPUtils.parseClientIdFromJid(lockHolderJid)))
            {
               // It is us who hold the lock.
               result.setStatus(Lock.SUCCESS);
            }
            else
            {
               // lock is held by another client
               result.setUserId(XMPPUtils.makeUserIdFromJid(lockHolderJid));
               result.setStatus(Lock.IN_USE);
            }
         }
         else
         {
            // lock is free

            result.setUserId(XMPPUtils.makeUserIdFromJid(thisUserJid));
            result.setStatus(Lock.FREE);

         }
         Log.d(TAG, "queryLock: lock.status = " + result.getStatus());
      }
      else
      {
         Log.d(TAG, "queryLock: lockModel is not synchronized");
      }

      return result;
   }

   private String getLockProperty(String resourceId)
   {
      String json = locksModel.getProperty(resourceId);
      return JSONParserUtils.fromJson(json, String.class);
   }

   public void subscribeAll()
   {
      presence.subscribe();
      locksModel.subscribe();
   }

   /**
    * Notifies the listeners that we are connected when both models are synchronized, otherwise
    * that we are disconnected.
    */
   public void onSyncChange()
   {
      boolean connected = notifyConnectedMayBe();
      if (!connected)
      {
         notifyDisconnected();
      }
   }

   private void notifyDisconnected()
   {
      for (RTCommunicationManagerEventListener listener : listenerSet)
      {
         listener.disconnected();
      }
   }

   public boolean checkAllSynced()
   {
      boolean allSynced = locksModel.isSynchronized() && presence.isSynchronized();

      return allSynced;
   }

   private void onPresenceSyncChange()
   {
      notifyConnectedMayBe();
      if (presence.isSynchronized())
      {
         String thisUserJid = XMPPUtils.getActiveUserJid(null);
         if (!presence.hasProperty(thisUserJid))
         {
            // register resource
            presence.setProperty(thisUserJid, "true");
         }
      }
   }

   /**
    * @return if something was notified.
    */
   private boolean notifyConnectedMayBe()
   {
      boolean alreadySynced = checkAllSynced();
      if (alreadySynced)
      {
         for (RTCommunicationManagerEventListener listener : listenerSet)
         {
            listener.connected();
         }
         return true;
      }
      else
      {
         return false;
      }
   }

   private void onLocksPropertyAdd(MessageItem messageItem)
   {
      onLocksPropertyChange(messageItem);
   }

   /** not all user data from this User is there. Just the user Id (JID) */
   private void onLocksPropertyChange(MessageItem messageItem)
      throws ConcurrentModificationException
   {
      Lock lock = new Lock();
      lock.setAbsoluteItemID(messageItem.getItemId());
      XMPPUtils.getActiveUserJid(context);
      String propertyValue = messageItem.getDeserializedItem(String.class);
      lock.setUserId(XMPPUtils.makeUserIdFromJid(propertyValue));
      if (XMPPUtils.getClientId(context)
         .equals(XMPPUtils.parseClientIdFromJid(propertyValue)))
      {
         // we own this lock
         lock.setStatus(Lock.SUCCESS);
         for (RTCommunicationManagerEventListener listener : new ArrayList<RTCommunicationManagerEventListener>(
            listenerSet))
         {
            listener.acquireLockResult(lock);
         }
      }
      else
      {
         // lock is being used by another
         lock.setStatus(Lock.IN_USE);
         for (RTCommunicationManagerEventListener listener : new ArrayList<RTCommunicationManagerEventListener>(
            listenerSet))
         {
            listener.resourceLocked(lock);
         }
      }
   }

   /**
    * not all user data from this User is there. Just the user Id.
    */
   private void onLocksPropertyRemove(String resourceId, String jid)
   {
      if (locksModel.isEmpty())
      {
         String userId = XMPPUtils.makeUserIdFromJid(jid);
         Lock lock = new Lock();
         lock.setAbsoluteItemID(resourceId);
         lock.setUserId(userId);
         lock.setStatus(Lock.FREE);
         for (RTCommunicationManagerEventListener listener : listenerSet)
         {
            listener.resourceReleased(lock);
         }
      }
   }

   private void onLocksSyncChange()
   {
      if (!TextUtils.isEmpty(resourceId))
      {
         reacquireLockMaybe(this.resourceId);
      }
      notifyConnectedMayBe();
   }

   public boolean isEditing()
   {
      return isEditing;
   }

   public void isEditing(boolean editing)
   {
      isEditing = editing;
   }

}
