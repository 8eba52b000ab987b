/*
 * Keeps track of note, poll and link posts that are waiting on attached file uploads or on a
 * server reply, and sends each one only once every file has uploaded. postNote and postLink store
 * the item in the notes map (String item id) or the links map (Integer item id), then start or
 * retry unfinished uploads through FileUploadManager. The upload events this object receives as
 * FileUploadManagerCallback call postNote or postLink again for the file's resource id, so the
 * last finished upload triggers the send. The server receivers remove the item on success and
 * report to every registered NoteManagerCallback; most failures leave it stored so retry or resume
 * can send it again. The paused flag makes postNote and postLink return at once until resume, an
 * abort or a successful reply clears it.
 */
package com.synodor.android.managers;

import android.content.Context;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.listeners.NoteManagerCallback;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.file.File;
import com.synodor.android.model.post.NextLinkIdResponse;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.pubsub.NotificationCreator;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.model.resource.link.LinkResponse;
import com.synodor.android.model.resource.link.LinkSummaryRequest;
import com.synodor.android.model.resource.link.LinkSummaryResponse;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.poll.model.PollOptions;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.rtc.manager.RTCNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Handles Note/Post related server comm */
public class NoteManager implements FileUploadManagerCallback {

  /**
   * Listener for getting link summary using link
   */
  public interface LinkSummaryListener {
    /**
     * Called with the parsed reply when the summary request succeeds; only the listener passed to
     * the latest requestLinkSummary call receives it.
     */
    void responseSuccess(LinkSummaryResponse linkSummaryResponse);

    /**
     * Receives the raw error string from the server layer, not the display string.
     */
    void responseFailed(String reason);
  }

  private static final String LOG_TAG = "NoteManager";
  public FeedManager feedManager;
  private Context context;
  private FileUploadManager fileUploadManager;
  private NoteManager instance;
  /**
   * Each registered callback hears about every post and upload event; the HashSet drops repeated
   * registrations of an equal callback.
   */
  private Set<NoteManagerCallback> noteManagerCallbacks;
  /**
   * Note and poll posts in flight, keyed by String item id. An entry stays until success, a
   * JSON-syntax failure or an abort, so retry and resume can resend it. A file's resource id is
   * looked up here to find its note.
   */
  private HashMap<String, PutNote> notes;
  /**
   * Link posts in flight, keyed by the numeric item id; file resource ids are parsed to int to
   * look them up here, and non-numeric ids never match.
   */
  private HashMap<Integer, PutLink> links;
  /**
   * When true, postNote and postLink return without doing anything; set only by pause and cleared
   * by resume, the abort methods and successful replies.
   */
  private boolean paused = false;
  private ServerResponseReceiver.Receiver<ConvoResponseBase> pollResponseReceiver;
  private ServerResponseReceiver.Receiver<NoteResponse> noteResponseReceiver;
  private ServerResponseReceiver.Receiver<LinkResponse> linkResponseReceiver;
  private ServerResponseReceiver.Receiver<LinkSummaryResponse> linkSummaryResponseReceiver;
  /**
   * Single slot overwritten by each requestLinkSummary call, so replies to earlier overlapping
   * requests reach the newest listener.
   */
  private LinkSummaryListener linkSummaryListener;

  /**
   * Registers itself with the upload manager so its upload callbacks drive the post flow, and
   * builds the four server receivers once for reuse by every request.
   */
  public NoteManager(
      Context context,
      FileUploadManager fileUploadManager,
      final RTCNotificationManager rtcNotificationManager,
      FeedManager feedManager,
      ServerManager serverManager) {
    notes = new HashMap<>();
    links = new HashMap<>();
    this.context = context;
    this.fileUploadManager = fileUploadManager;
    this.serverManager = serverManager;
    noteManagerCallbacks = new HashSet<>();
    this.fileUploadManager.registerListener(this);
    linkSummaryListener = null;
    this.feedManager = feedManager;

    // Handles replies to poll posts sent by postNote; on failure the note stays in notes so it can
    // be retried.
    pollResponseReceiver =
        new ServerResponseReceiver.Receiver<ConvoResponseBase>() {
          @Override
          public void onReceiveResultProgress(int resultCode, int progress) {}

          @Override
          public void onReceiveResultSuccess(
              ConvoResponseBase convoResponseBase, ConvoObject convoObject) {
            ConvoMain.pollPollPost("");
            PutNote putNote = (PutNote) convoObject;
            if (putNote != null) notes.remove(putNote.getItemId());
            paused = false;
            for (NoteManagerCallback cb : noteManagerCallbacks) {
                cb.onPollPostSuccess(convoObject);
            }
          }

          @Override
          public void onReceiveResultFailure(
              String errorString, String errorStringDisplay, ConvoObject convoObject, int errorCode) {
            PutNote putNote = (PutNote) convoObject;
            for (NoteManagerCallback callback : noteManagerCallbacks) {
              callback.onNotePostFailure(putNote);
            }
          }
        };



    // Handles replies to plain note posts sent by postNote.
    noteResponseReceiver =
        new ServerResponseReceiver.Receiver<NoteResponse>() {

          @Override
          public void onReceiveResultProgress(int resultCode, int progress) {}

          @Override
          public void onReceiveResultSuccess(
              NoteResponse noteResponse, ConvoObject convoObject) {
              ConvoMain.pollNotePost(noteResponse.getItemId());
              PutNote putNote = (PutNote) convoObject;
              notes.remove(putNote.getItemId());
              if (putNote != null) {
                // The result is discarded; note posts always report false for redirecting to the
                // feed, unlike link posts.
                hasUnhiddenMapping(putNote.getMappings());
              }
              for (NoteManagerCallback cb : noteManagerCallbacks) {
                  cb.onNotePostSuccess(putNote, false);
              }
              if(noteResponse.getItem().getIs_acknowledge_post()) {
                MixPanelEventSender.sendAckPostEvent();
              }
              paused = false;
              // The payload is broadcast over RTC only when it is non-null and non-empty.
              String payload = NotificationCreator.createNotificationObject(2, null);

              if(payload != null && !payload.isEmpty()) rtcNotificationManager.sendNotificationWithPayload(payload);

          }

          @Override
          public void onReceiveResultFailure(
              String errorString, String errorStringDisplay, ConvoObject convoObject, int errorCode) {
            PutNote putNote = (PutNote) convoObject;
            if (putNote != null) {
              // Called with false before any callback runs, matching what postNote does just
              // before sending.
              ConvoMain.pollNotePost(putNote.getItemId(), false);
            }

            for (NoteManagerCallback cb : noteManagerCallbacks) {
              boolean errorAllow = false;
              // A JSON syntax error in the reply is treated as a successful post: the note is
              // removed and callbacks get onNotePostSuccess.
              if (errorString != null && errorString.contains("JsonSyntaxException")) {
                errorAllow = true;
              }

              if(errorAllow) {
                if (putNote != null) notes.remove(putNote.getItemId());
                cb.onNotePostSuccess(putNote, false);
              }else if(putNote.getDraft() == 1) {
                abortAllPostingNote();
              }else {
                cb.onNotePostFailure(putNote);
              }
            }
          }
        };

    // Handles replies to link posts sent by postLink; on failure the link stays in links so it can
    // be retried.
    linkResponseReceiver =
        new ServerResponseReceiver.Receiver<LinkResponse>() {

          @Override
          public void onReceiveResultProgress(int resultCode, int progress) {}

          @Override
          public void onReceiveResultSuccess(
              LinkResponse linkResponse, ConvoObject convoObject) {
            ConvoMain.pollNotePost(linkResponse.getItemId());
            PutLink putLink = (PutLink) convoObject;
            links.remove(putLink.getItemId());
            // Starts as true; hasUnhiddenMapping makes it false only when the link was mapped to
            // hidden groups and to no user or visible group.
            boolean shouldRedirectToFeed = true;
            if (putLink != null) {
              shouldRedirectToFeed = hasUnhiddenMapping(putLink.getMappings());
            }

            for (NoteManagerCallback cb : noteManagerCallbacks) {
              cb.onNotePostSuccess(putLink, shouldRedirectToFeed);
            }
            paused = false;
            String payload = NotificationCreator.createNotificationObject(2, null);

            if(payload != null && !payload.isEmpty()) rtcNotificationManager.sendNotificationWithPayload(payload);
          }

          @Override
          public void onReceiveResultFailure(
              String errorString, String errorStringDisplay, ConvoObject convoObject, int errorCode) {
            PutLink putLink = (PutLink) convoObject;
            for (NoteManagerCallback cb : noteManagerCallbacks) {
              cb.onNotePostFailure(putLink);
            }
          }
        };


    // Forwards link summary replies to whichever listener requestLinkSummary stored last, doing
    // nothing if none is set.
    linkSummaryResponseReceiver =
        new ServerResponseReceiver.Receiver<LinkSummaryResponse>() {

          @Override
          public void onReceiveResultProgress(int resultCode, int progress) {}

          @Override
          public void onReceiveResultSuccess(
              LinkSummaryResponse summaryResponse, ConvoObject convoObject) {
            if (linkSummaryListener != null) {
              linkSummaryListener.responseSuccess(summaryResponse);
            }
          }

          @Override
          public void onReceiveResultFailure(
              String errorString, String errorStringDisplay, ConvoObject convoObject, int errorCode) {
            if (linkSummaryListener != null) {
              linkSummaryListener.responseFailed(errorString);
            }
          }
        };
  }

  /**
   * Package-visible check whether a note post with this id is still tracked.
   */
  boolean isNoteAvailable(String itemId) {
    return notes.containsKey(itemId);
  }
  /**
   * Link ids are numeric; a non-numeric id gives false instead of throwing.
   */
  boolean isLinkNoteAvailable(String itemId) {
    boolean present = false;
    try {
      int id = Integer.parseInt(itemId);
      present = links.containsKey(id);
    }catch (NumberFormatException ex) {
      //Nothing to do
    }
    return present;
  }

  /**
   * Returns true at the first user mapping, or at the first group mapping whose group is not
   * hidden or cannot be found; hidden groups only turn the default false. Example: [hidden group]
   * gives false, [hidden group, user] gives true, an empty list gives true. If the factory or
   * group manager is missing, group mappings leave the result unchanged.
   */
  private boolean hasUnhiddenMapping(List<Mapping> mappings){
    boolean isPublishedInFeed = true;
    for(Mapping mapping : mappings) {
      if (mapping.isUser()) {
        return true;
      }

          if(mapping.isGroup()) {
            ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
            if(convoInstanceFactory != null) {
              GroupManager groupManager = convoInstanceFactory.getGroupManager(false);
              if (groupManager != null) {
                Group group = groupManager.getGroupFromId(mapping.getPublishedTo());
                if (group != null && group.isHidden()) {
                  // hidden group
                  isPublishedInFeed = false;
                  continue;
                } else {
                  return true;
                }
              }
            }
          }
    }
    return isPublishedInFeed;
  }

  /**
   * Request new Link item Id from server
   *
   * @param callback - notify when we get response
   */
  public void requestLinkId(final Callback<NextLinkIdResponse> callback) {
    // Reports result code 0 with the response on success and -1 with null on failure.
    ServerCommunicator.fetchNextLinkId(new ServerResponseReceiver.ReceiverAdapter<NextLinkIdResponse>() {
      @Override
      public void onReceiveResultSuccess(NextLinkIdResponse responseBase, ConvoObject convoObject) {
        callback.call(responseBase, 0);
      }
      @Override
      public void onReceiveResultFailure(String errorString, String errorStringDisplay, ConvoObject convoObject, int errorCode) {
        callback.call(null, -1);
      }
    }, context, serverManager);
  }

  /**
   * Notify when we get a success/faliure response from server for link summary request
   *
   * @param linkSummaryListener - listener for getting the callback
   */
  public void requestLinkSummary(String url, LinkSummaryListener linkSummaryListener) {
    // Replaces any earlier listener before the request is sent.
    this.linkSummaryListener = linkSummaryListener;
    // sending link summary request
    LinkSummaryRequest linkSummaryRequest = new LinkSummaryRequest();
    linkSummaryRequest.setUrl(url);

    ServerCommunicator.SendLinkSummaryRequest(linkSummaryRequest, linkSummaryResponseReceiver, context, serverManager);
  }

  private final ServerManager serverManager;

  public void registerListener(NoteManagerCallback callback) {
    noteManagerCallbacks.add(callback);
  }

  public void unregisterListener(NoteManagerCallback callback) {
    noteManagerCallbacks.remove(callback);
  }

  /**
   * Averages the per-file upload progress; null or empty lists give 0. Example: three files at
   * 100, 50 and 0 give 150 / 3 = 50.
   */
  private float getUploadingProgress(List<File> files) {
    float totalProgress = 0;
    if(files != null && !files.isEmpty()) {
      float count = files.size();

      for (File file : files) {
        totalProgress += file.getUploadProgress();
      }

      totalProgress = totalProgress / count;
    }
    return  totalProgress;
  }

  /**
   * True while any note or link is tracked, that is, not yet succeeded or aborted.
   */
  public boolean isNoteOrLinkPosting() {
    return !notes.isEmpty() || !links.isEmpty();
  }

  /**
   * Check for file upload pending
   * @param files
   * @return file status
   */
  private boolean hasFilesUploadPending(List<File> files){
    // Any state other than StatusSuccess, including waiting and error states, counts as pending; a
    // null list means nothing is pending.
    boolean isFileUploadPending = false;
    if (files != null) {
      for (File file : files) {
        if (file.getLocalStatus() != FileUploadManager.Status.StatusSuccess) {
          isFileUploadPending = true;
          break;
        }
      }
    }else {
      isFileUploadPending = false;
    }
    return isFileUploadPending;
  }

  /**
   * get files whose upload is not yet successful
   * @param files
   * @return upload pending files
   */
  private List<File> getUploadPendingFiles(List<File> files){
    List<File> uploadFiles = new ArrayList<>();
    if(files != null) {
      for (File file : files) {
        if (file.getLocalStatus() != FileUploadManager.Status.StatusSuccess) {
          uploadFiles.add(file);
        }
      }
    }
    return uploadFiles;
  }

  /**
   * @param files
   * @return - if any of the file is still getting upload
   */
  private boolean isUploading(List<File> files) {
    // Only uploading and converting count, so waiting or failed files give false and tell postNote
    // and postLink to restart them.
    if(files != null) {
      for(File file : files) {
        if(file.getLocalStatus() == FileUploadManager.Status.StatusUploading || file.getLocalStatus() == FileUploadManager.Status.StatusConverting) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Post files attached to the note one by one to the server.
   *
   * @param noteData
   */
  public void postNote(PutNote noteData) {
    // Called first from the UI, and again from onFileUploaded, retry and resume with the same
    // object; the request is sent only on the call that finds no unfinished file.
    if (paused || noteData == null) {
      return;
    }

    PutNote oldNoteResource = null;
    if(notes.containsKey(noteData.getItemId())) {
      oldNoteResource = notes.get(noteData.getItemId());
    }else {
      notes.put(noteData.getItemId(), noteData);
    }

    // A different object already stored under the same id is rejected; the same object passed
    // again continues.
    if(oldNoteResource != null && oldNoteResource != noteData) {
      // old note already exist
      Log.e(LOG_TAG, oldNoteResource + " note post already in progress or " + noteData + " noteData is null.");
    }
    else {
      // Poll option files are appended to the list from getNewFiles so they are waited on together
      // with the note's own files.
      List<File> files = noteData.getNewFiles();
      if(noteData.getOptions() != null){
        for(PollOptions pollOption : noteData.getOptions()){
          if(pollOption.getFile() != null){
            files.add(pollOption.getFile());
          }
        }
      }

      if (hasFilesUploadPending(files)) {
        List<File> fileUploadPending = getUploadPendingFiles(files);
        // When nothing is actively uploading, waiting files are started and failed ones retried,
        // then progress is reported for the first pending file.
        if (fileUploadPending.size() > 0 && !isUploading(files)) {
          // Start file uploading but not yet uploaded
          retryFileUpload(files);
          onProgressUpdate(fileUploadPending.get(0));
        }
        else {
          // File uploded 100% so need to show 100% progress
          if(files.size() > 0) onProgressUpdate(files.get(0));
        }
      } else {
        // all files are uploaded, send post to server
        if(files !=null && files.size() > 0 && noteData != null) {
          for(NoteManagerCallback callback : noteManagerCallbacks) {
            callback.onFileUploadSuccess(files.get(0), noteData);
          }
        }

        // Called with false just before the request goes out.
        ConvoMain.pollNotePost(noteData.getItemId(), false);

        // A note with poll options goes to the poll request and its reply to pollResponseReceiver;
        // otherwise it is sent as a plain note.
        if(noteData.getOptions() != null){
          ServerCommunicator.sendPollRequest(noteData, pollResponseReceiver, context);
        }
        else {
          ServerCommunicator.sendNoteRequest(noteData, noteResponseReceiver, context);
        }
        for (NoteManagerCallback cb : noteManagerCallbacks) {
          // Drafts never trigger onNotePostStart.
          if (cb != null && noteData.getDraft() != 1) {
            cb.onNotePostStart(noteData);
          }
        }
      }
    }
  }

  /**
   * Posts a link to the server
   * If the associated comment has files, it will start uploading the files one by one.
   * and will post the link once all associated files are uploaded
   *
   * @param linkData link data to be posted
   */
  public void postLink(PutLink linkData) {
    // Same flow as postNote, but only files attached to the link's comment are waited on.
    if (paused || linkData == null) {
      return;
    }

    PutLink oldLinkResource  = null;
    if(links.containsKey(linkData.getItemId())) {
      oldLinkResource = links.get(linkData.getItemId());
    }else {
      links.put(linkData.getItemId(), linkData);
    }

    if(oldLinkResource != null && oldLinkResource != linkData) {
      // old link already exist
      Log.e(LOG_TAG, oldLinkResource + " link post already in progress or " + linkData + " linkData is null.");
    }
    else {
      // Link item related comment has files pending, so start uploading and then post
      final PostComment comment = linkData.getComment();
      // A link without a comment, or whose comment files are all uploaded, is sent at once.
      if (comment != null && hasFilesUploadPending(comment.getFiles())) {
        final List<File> files = comment.getFiles();
        List<File> fileUploadPending = getUploadPendingFiles(files);
        if (fileUploadPending.size() > 0 && !isUploading(files)) {
          // Start file uploading but not yet uploaded
          retryFileUpload(files);
          onProgressUpdate(fileUploadPending.get(0));
        }
        else {
          // File uploaded 100% so need to show 100% progress
          if(files.size() > 0) onProgressUpdate(files.get(0));
        }
      } else {
        // all associated files are uploaded, send link to server
        ServerCommunicator.sendLinkRequest(linkData, linkResponseReceiver, context);
        // Links report the start with null rather than the PutLink.
        for (NoteManagerCallback cb : noteManagerCallbacks) {
          cb.onNotePostStart(null);
        }
      }
    }
  }

  public void uploadFile(File file) {
    fileUploadManager.uploadFile(file);
  }

  /**
   * Queues every file through the upload manager without checking its state, unlike
   * retryFileUpload(List).
   */
  public void uploadFiles(List<File> files) {
      for (File file : files) {
        uploadFile(file);
      }
  }

  /**
   * Resends every tracked note and link and logs one retry event per item. A note with pending
   * files only restarts those uploads, each non-successful file passed to retry whatever its
   * state; postNote then runs from onFileUploaded as they finish.
   */
  public void retry() {
    if(notes != null) {
      for (String itemId : notes.keySet()) {
        MixPanelEventSender.sendRetryAFailedPostEvent();
        final PutNote data = notes.get(itemId);
        List<File> files = data.getNewFiles();
        if (hasFilesUploadPending(files)) {
          for (File file : files) {
            if (file.getLocalStatus() != FileUploadManager.Status.StatusSuccess) {
              retryFileUpload(file);
            }
          }
        } else {
          // all files are uploaded, post the note
          postNote(data);
        }
      }
    }
    if(links != null) {
      // Link post retry attempt
      for (Integer itemId : links.keySet()) {
        MixPanelEventSender.sendRetryAFailedPostEvent();
        final PutLink data = links.get(itemId);
        // Links go straight to postLink, which itself restarts any pending comment files.
        postLink(data);
      }
    }
  }


  /**
   * Removes file from upload-queue or stops immediate upload.
   * @param file File to be cancelled and removed.
   */
  public void abortFileUpload(File file, boolean removeNote) {
    // The note itself stays in notes; removeNote only decides whether callbacks get
    // onFileUploadAbort for the note found under the file's resource id.
    abortFileUpload(file);
    if (removeNote) {
      PutNote putNote = notes.get(file.getResourceId());
      if (putNote != null) {
        for(NoteManagerCallback callback : noteManagerCallbacks) {
          callback.onFileUploadAbort(file, putNote);
        }
      }
    }
  }

  /**
   * Removes file from upload-queue or stops immediate upload.
   * @param file File to be cancelled and removed.
   */
  public void abortFileUpload(File file) {
    fileUploadManager.abortFileUpload(file);
  }

  /**
   * Aborts all files in one call, then notifies for each file whose resource id matches a tracked
   * note.
   */
  public void abortAllFilesUpload(List<File> files) {
    fileUploadManager.abortFilesUpload(files);
    for (File file : files) {
      PutNote putNote = notes.get(file.getResourceId());
      if (putNote != null) {
        for(NoteManagerCallback callback : noteManagerCallbacks) {
          callback.onFileUploadAbort(file, putNote);
        }
      }
    }
  }

  /**
   * Stops the note's uploads, stops tracking it and unblocks posting; a reply arriving later finds
   * no entry to remove.
   */
  public void abortPostingNote(PutNote noteData) {
    if (noteData != null) {
        abortAllFilesUpload(noteData.getNewFiles());
      notes.remove(noteData.getItemId());
      paused = false;
    }
  }

  /**
   * Only stops tracking the link and unblocks posting; uploads of its comment files are not
   * aborted here.
   */
  public void abortPostingLink(PutLink linkData) {
    if (linkData != null) {
      links.remove(linkData.getItemId());
      paused = false;
    }
  }

  /**
   * @param obj Item to abort posting
   */
  public void abortCurrentPostingNote(ConvoObject obj) {
    if (obj == null) return;

    // Other ConvoObject types are ignored.
    if(obj instanceof PutLink) {
      abortPostingLink((PutLink) obj);
    }else if(obj instanceof PutNote) {
      abortPostingNote((PutNote) obj);
    }
  }

  /**
   * Used when a draft note fails and from destroy.
   */
  public void abortAllPostingNote() {
    // Abort Note posting; iterate over a copy since aborting removes entries
    if(notes != null) {
      for (String itemId : new ArrayList<>(notes.keySet())) {
        final PutNote data = notes.get(itemId);
        abortPostingNote(data);
      }
    }
    // Abort Link posting
    if(links != null) {
      for (Integer itemId : new ArrayList<>(links.keySet())) {
        final PutLink data = links.get(itemId);
        abortPostingLink(data);
      }
    }
  }


  public void retryFileUpload(File file) {
    fileUploadManager.retryFileUpload(file);
  }

  /**
   * Failed uploads or conversions are retried and waiting files are started; files already
   * uploaded, uploading or converting are left alone.
   */
  public void retryFileUpload(List<File> files) {
    if(files != null) {
      for(File file : files) {
        if (
                // If file local status is failed
                file.getLocalStatus() == FileUploadManager.Status.StatusUploadError
                        ||
                        file.getLocalStatus() == FileUploadManager.Status.StatusConversionError
                ){
          retryFileUpload(file);
        }
        else if(file.getLocalStatus() == FileUploadManager.Status.StatusWaiting){
          uploadFile(file);
        }
      }
    }
  }

  /**
   * Passes every file to retry regardless of its state.
   */
  public void retryFilesUpload(List<File> files) {
      for (File file : files) {
        retryFileUpload(file);
      }
  }

  @Override
  public void onUploadStart(File file) {
    // Only non-draft notes are reported; link uploads reach no callback here.
    PutNote putNote = notes.get(file.getResourceId());
    if (putNote != null && putNote.getDraft() != 1) {
      for (NoteManagerCallback callback : noteManagerCallbacks) {
        callback.onFileUploadStart(file, putNote);
      }
    }
  }

  @Override
  public void onProgressUpdate(File file) {
    // Reports progress for the note owning this file. When the file's item id equals the owning
    // note's or link's id, the progress is the average over all attached files; otherwise it is
    // this file's own progress. Example: two note files at 100 and 40 give 70.
    List<File> files = getAttachedFiles(file.getResourceId());
    float uploadProgress = 0;
    PutNote putNote = notes.get(file.getResourceId());
    String fileId = null;

    PutLink putLink = null;
    try {
       putLink = links.get(Integer.parseInt(file.getResourceId()));
    }
    catch (NumberFormatException ex) {
      ex.printStackTrace();
    }

    // Compare uploading file id with note or link id
    // Get uploading progress if file uploading for Note or link item
    // otherwise get upload progress for all item files for group/Profile share
    if(putNote != null) fileId = putNote.getItemId();
    else if(putLink != null) fileId = String.valueOf(putLink.getItemId());

    if(file.getItemId().equals(fileId)) {
      uploadProgress = getUploadingProgress(files);
    }
    else uploadProgress = file.getUploadProgress();

    // Only non-draft notes with attached files report progress; link progress reaches no callback.
    if(files != null && !files.isEmpty()) {
      if(putNote != null && putNote.getDraft() != 1) {
        for(NoteManagerCallback callback : noteManagerCallbacks) {
          callback.onFileProgressUpdate(file, uploadProgress, files, putNote);
        }
      }
    }
  }

  /**
   * Returns the note's new files, else the files of the link's comment, else an empty list; the
   * note is checked first, so a resource id found in both maps resolves to the note.
   */
  private List<File> getAttachedFiles(String resourceId) {
    List<File> files = new ArrayList<>();
    PutNote putNote = notes.get(resourceId);

    if(putNote != null) {
      files = putNote.getNewFiles();
    }
    else {
      PutLink putLink = null;
      try {
         putLink = links.get(Integer.parseInt(resourceId));
      }
      catch (NumberFormatException ex) {
        ex.printStackTrace();
      }

      if(putLink != null) {
        PostComment comment = putLink.getComment();
        if(comment != null) {
          files = comment.getFiles();
        }
      }
    }
    return files;
  }

  /**
   * Re-enters postNote or postLink for the file's owner, which re-checks pending files; when the
   * last one finishes the post is sent.
   */
  @Override
  public void onFileUploaded(File file) {
    // try to find the putNote from notes list, if it is there means container related to the resource id was Note.
    PutNote putNote = notes.get(file.getResourceId());
    if(putNote != null) {
      postNote(putNote);
    }
    else {
      // try to find the putLink from links list, if it is there means container related to the resource id was Link.
      if(links != null) {
        try {
          PutLink putLink = links.get(Integer.parseInt(file.getResourceId()));
          // postLink returns at once when no link is tracked under this id, since links.get then
          // gives null.
          postLink(putLink);
        }
        catch (NumberFormatException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Notifies failure for non-draft notes; otherwise, including draft notes, the file's resource id
   * is tried as a link id.
   */
  @Override
  public void onFileUploadFail(File file) {
    PutNote putNote = notes.get(file.getResourceId());
    if (putNote != null && putNote.getDraft() != 1) {
      for (NoteManagerCallback callback : noteManagerCallbacks) {
        callback.onFileUploadFailure(file, putNote);
      }
    }
    else {
      // try to find the putLink from links list, if it is there means it is Link item.
      if(links != null) {
        try {
          // The PutLink passed on is null when no link is tracked under this id, such as for a
          // draft note's file.
          PutLink putLink = links.get(Integer.parseInt(file.getResourceId()));
          for(NoteManagerCallback callback : noteManagerCallbacks) {
            callback.onFileUploadFailure(file, putLink);
          }
        }
        catch (NumberFormatException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Does nothing; abort notifications come from abortFileUpload(File, boolean) and
   * abortAllFilesUpload.
   */
  @Override
  public void onFileUploadAborted(File file) {
  }

  /**
   * Blocks postNote and postLink until resume, an abort or a successful reply clears the flag.
   */
  public void pause() {
    paused = true;
  }

  /**
   * Clears the pause and hands every tracked note and link back to postNote or postLink, which
   * restart uploads or send the request.
   */
  public void resume() {
    paused = false;

    // Resume Note posting
    if(notes != null) {
      for (String itemId : notes.keySet()) {
        final PutNote data = notes.get(itemId);
        if (data != null) postNote(data);
      }
    }
    // Resume Link posting
    if(links != null) {
      for (Integer itemId : links.keySet()) {
        final PutLink data = links.get(itemId);
        if (data != null) postLink(data);
      }
    }
  }

  /**
   * Callbacks are cleared first, so the aborts that follow notify no one.
   */
  public void destroy() {
    noteManagerCallbacks.clear();
    abortAllPostingNote();
  }
}
