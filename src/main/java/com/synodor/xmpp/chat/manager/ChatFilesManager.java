/*
 * Follows file messages in chats from the moment they are sent until their upload completes or
 * fails. onFilesLoaded sends a file message through MessagesLoader and registers it in
 * fileIdToChatMessageMap under its file name id. onFileDataChanged then receives upload status
 * updates: it copies progress, size and thumbnail into the message, tells the delegate, and on
 * completion hands the message back to MessagesLoader for sending or, on error, marks it failed.
 * Every write to the map and to entry timestamps is posted to backgroundHandler, which also runs a
 * watchdog every 15 seconds while entries exist and fails any entry that has been idle too long
 * with negative progress. Calls into MessagesLoader from the watchdog and from chat-wide
 * cancellation are posted to the main looper.
 */
package com.synodor.xmpp.chat.manager;

import android.os.Handler;
import android.os.Looper;

import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.FileUploadManager.Status;
import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.manager.interfaces.ChatFilesManagerDelegate;
import com.synodor.xmpp.chat.manager.messages.MessagesLoader;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.MessageFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages File Messages in Chat from their initial selection to completion/failure sending.
 */
public class ChatFilesManager {

    /**
     * Serves both as the watchdog period and as the idle threshold. An entry is failed at the
     * first check where more than 15,000 ms have passed since its last touch, so a stalled upload
     * fails roughly 15 to 30 seconds after its last update.
     */
    private static final long MONITORING_DELAY = 15000L;

    /**
     * One tracked upload; timestamp is the last time an update touched it, refreshed by
     * updateCallTime and by a repeated registration of the same file.
     */
    private class ChatFileMessage {

        public Chat chat;

        public ChatMessage chatMessage;

        public long timestamp;

        public ChatFileMessage(Chat chat, ChatMessage chatMessage, long timestamp) {
            this.chat = chat;
            this.chatMessage = chatMessage;
            this.timestamp = timestamp;
        }
    }

    private ChatFilesManagerDelegate delegate;

    private MessagesLoader messagesLoader;

    /**
     * The constructor replaces this empty map with the caller's map reference; files find their
     * chat in it by item id.
     */
    private Map<String, Chat> chatIdToChatMap = new HashMap<>();

    /**
     * Keyed by file name id; entries are added and removed only inside runnables on
     * backgroundHandler, which keeps those changes in one order.
     */
    private Map<String, ChatFileMessage> fileIdToChatMessageMap = new HashMap<>();

    /**
     * Runs map writes, timestamp refreshes and the watchdog on its own thread so they never
     * interleave with each other.
     */
    private Handler backgroundHandler;

    /**
     * Used for calls into MessagesLoader that the watchdog and chat-wide cancellation make.
     */
    private Handler mainHandler;

    /**
     * True while a monitorCallsJob run is pending; set and cleared only on the background thread,
     * so at most one watchdog chain runs at a time.
     */
    private boolean isHandlerMonitoringCalls;

    public ChatFilesManager(MessagesLoader messagesLoader,Map<String, Chat> chatIdToChatMap, Handler handler) {
        this.chatIdToChatMap = chatIdToChatMap;
        this.messagesLoader = messagesLoader;
        this.backgroundHandler = handler;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only puts a failed message back under the watchdog, and only if its status is StatusError
     * and its file name id is not already tracked; this method itself makes no upload call.
     */
    public void reTryUploadMessageFile(final ChatMessage message, final Chat chat){
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageFileInfo fileInfo=message.getFileInfo();
                if (fileInfo!=null && fileInfo.getStatus()== FileUploadManager.Status.StatusError
                        && !fileIdToChatMessageMap.containsKey(fileInfo.getFileNameId())){
                    ChatFileMessage chatFileMessage=new ChatFileMessage(chat,message,System.currentTimeMillis());
                    fileIdToChatMessageMap.put(fileInfo.getFileNameId(),chatFileMessage);

                    if (!isHandlerMonitoringCalls) {
                        isHandlerMonitoringCalls = true;
                        backgroundHandler.postDelayed(monitorCallsJob, MONITORING_DELAY);
                    }
                }
            }
        });
    }

    /**
     * Stops tracking the file; the message itself and the chat argument are left untouched here.
     */
    public void cancelMessage(final ChatMessage message, Chat chat){
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageFileInfo fileInfo=message.getFileInfo();
                if (fileInfo!=null){
                    fileIdToChatMessageMap.remove(fileInfo.getFileNameId());
                }
            }
        });
    }


    /**
     * Example: an entry touched at 1,000 ms, checked at 17,000 ms, is idle 16,000 ms, which is
     * over 15,000, so with progress -1 it is failed; with progress 0 or more it stays tracked
     * however long it idles. Keys are collected first and removed after the loop, because removing
     * from a HashMap while iterating its entrySet throws ConcurrentModificationException.
     */
    private void monitorCalls() {
        long currentTime = System.currentTimeMillis();
        List<String> keysToRemove = new ArrayList<>();
        for (final Map.Entry<String, ChatFileMessage> entry : fileIdToChatMessageMap.entrySet()) {
            if (currentTime - entry.getValue().timestamp > MONITORING_DELAY
                    && (entry.getValue().chatMessage.getFileInfo().getUploadProgress() < 0)) {
                keysToRemove.add(entry.getKey());
                // Setting the error status and marking the message failed happen on the main
                // thread, after this check has finished.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessage chatMessage = entry.getValue().chatMessage;
                        chatMessage.getFileInfo().updateStatus(FileUploadManager.Status.StatusError);
                        messagesLoader.markMessageFailedInChat(chatMessage, entry.getValue().chat);
                    }
                });
            }
        }

        for (String key : keysToRemove) {
            fileIdToChatMessageMap.remove(key);
        }
    }

    /**
     * File loaded; sends it as a file message in its chat and starts monitoring the upload
     */
    public void onFilesLoaded(com.synodor.android.model.file.File file,ChatMessage replyMessage) {
        // A null file or an item id with no known chat does nothing. Tracking starts only when the
        // sent message has file info whose status is neither error nor success, so already
        // finished or failed uploads are never watched.
        Log.d("ConvoChat:ChatFilesManager:onFilesLoaded", "Files selected" + file);
        if (file != null) {
            String chatId = file.getItemId();

            final Chat chat = chatIdToChatMap.get(chatId);
            if (chat != null) {
                MessageFileInfo messageFileInfo=new MessageFileInfo(file);
                final ChatMessage chatMessage = this.messagesLoader.sendMessage(messageFileInfo.getName(), null, chat, messageFileInfo, true, "0",replyMessage);
                if (chatMessage != null && chatMessage.getFileInfo() != null
                        && chatMessage.getFileInfo().getStatus() != FileUploadManager.Status.StatusError
                        && chatMessage.getFileInfo().getStatus() != FileUploadManager.Status.StatusSuccess) {
                    final String fileNameId = chatMessage.getFileInfo().getFileNameId();

                    backgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                    // A repeat registration of the same file name id does not add a second entry;
                    // it only restarts that entry's 15-second idle clock.
                    if (!fileIdToChatMessageMap.containsKey(fileNameId)) {
                        ChatFileMessage chatFileMessage = new ChatFileMessage(chat, chatMessage, System.currentTimeMillis());
                        fileIdToChatMessageMap.put(fileNameId, chatFileMessage);

                        if (!isHandlerMonitoringCalls) {
                            isHandlerMonitoringCalls = true;
                            backgroundHandler.postDelayed(monitorCallsJob, MONITORING_DELAY);
                        }
                    } else {
                        ChatFileMessage chatFileMessage = fileIdToChatMessageMap.get(fileNameId);
                        chatFileMessage.timestamp = System.currentTimeMillis();
                    }
                        }
                    });
                }
            }
        }
    }

    /**
     * Files loaded; sends each as a file message in its chat and starts monitoring the uploads
     */
    private void onFilesLoaded(final List<Map<String, String>> fileInfoList) {
        // Same flow as the File variant for maps carrying an "itemId" key; entries whose chat is
        // unknown are skipped, and no reply message is passed.
        Log.d("ConvoChat:ChatFilesManager:onFilesLoaded", "Files selected" + fileInfoList);

        if (fileInfoList != null && fileInfoList.size() > 0) {
            for (Map<String, String> fileInfo : fileInfoList) {
                String chatId = fileInfo.get("itemId");
                final Chat chat = chatIdToChatMap.get(chatId);

                if (chat != null) {
                    MessageFileInfo messageFileInfo=new MessageFileInfo(fileInfo);
                    final ChatMessage chatMessage = this.messagesLoader.sendMessage(messageFileInfo.getName(), null, chat, messageFileInfo, true, "0",null);
                    if (chatMessage != null && chatMessage.getFileInfo() != null
                            && chatMessage.getFileInfo().getStatus() != FileUploadManager.Status.StatusError
                            && chatMessage.getFileInfo().getStatus() != FileUploadManager.Status.StatusSuccess) {
                        final String fileNameId = chatMessage.getFileInfo().getFileNameId();
                        backgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!fileIdToChatMessageMap.containsKey(fileNameId)) {
                                    ChatFileMessage chatFileMessage = new ChatFileMessage(chat, chatMessage, System.currentTimeMillis());
                                    fileIdToChatMessageMap.put(fileNameId, chatFileMessage);

                                    if (!isHandlerMonitoringCalls) {
                                        isHandlerMonitoringCalls = true;
                                        backgroundHandler.postDelayed(monitorCallsJob, MONITORING_DELAY);
                                    }
                                } else {
                                    ChatFileMessage chatFileMessage = fileIdToChatMessageMap.get(fileNameId);
                                    chatFileMessage.timestamp = System.currentTimeMillis();
                                }
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Files not marked as chat files are ignored, and an unknown file name id only logs a warning.
     * getMessageText must be non-null, since its length is read before any status is checked.
     */
    public void onFileDataChanged(com.synodor.android.model.file.File parsedFileData) {
        Log.d("ConvoChat:ChatFilesManager:onFileDataChanged", "Files selected " + parsedFileData.getName());
        if(!parsedFileData.isChat())return;

        String fileNameId = parsedFileData.getFileNameId();
        ChatFileMessage chatFileMessage = fileIdToChatMessageMap.get(fileNameId);
        if (chatFileMessage != null) {
            ChatMessage chatMessage = chatFileMessage.chatMessage;
            Chat chat = chatFileMessage.chat;
            if (chatMessage != null && chat != null) {
                if (chatMessage.getMessageText().length() == 0) {
                    String name = parsedFileData.getName();
                    if (name != null && name.length() > 0) {
                        chatMessage.setMessageText(name);
                    }
                }
                Status status = parsedFileData.getLocalStatus();

                // A success without a non-blank file id changes nothing, so the entry stays
                // tracked.
                if(status == Status.StatusSuccess)
                {
                    String fileId = parsedFileData.getFileId();
                    if (fileId != null && fileId.trim().length() > 0) {
                        backgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.w("ChatFileManager:File-uploadProgress", "removing fileIdToChatMessageMap with ID on Success " + fileNameId);
                                ChatFilesManager.this.fileIdToChatMessageMap.remove(fileNameId);
                            }
                        });
                        //Removal of chatFileMessage from dictionary is performed after all changing message data and sending it
                        if (chatMessage.getFileInfo() != null) {
                            chatMessage.getFileInfo().updateValuesFromFileData(parsedFileData);
                            this.messagesLoader.sendMessageAfterFileUploadCompleteForChat(chatMessage, chat);
                        }
                    }
                }
                else if(status == Status.StatusWaiting)
                {
                    // The thumbnail is compared by reference, so any different object replaces it;
                    // the delegate hears of the change only when a file id is present.
                    if(parsedFileData.getFileId() != null)
                    {
                        if (chatMessage.getFileInfo().getThumbnailImage() != parsedFileData.getThumbnailImage()) {
                            chatMessage.getFileInfo().setThumbnailImage(parsedFileData.getThumbnailImage());
                        }

                        if (this.delegate != null) {
                            this.delegate.chatFileManagerChangedUploadProgressForFileMessage(this, chatMessage, chat);
                        }
                    }
                }
                else if(status == Status.StatusUploading)
                {
                    // Size is copied only when positive, and a full refresh from the file data
                    // runs only when it changed, e.g. 0 to 2048 refreshes, a second 2048 does not.
                    if(parsedFileData.getSize() > 0)
                    {
                        double oldSize = chatMessage.getFileInfo().getSize();

                        chatMessage.getFileInfo().setSize(parsedFileData.getSize());

                        if (chatMessage.getFileInfo().getSize() != oldSize) {
                            Log.d("ChatsFileManager", parsedFileData.toString());
                            chatMessage.getFileInfo().updateValuesFromFileData(parsedFileData);
                        }
                    }
                    chatMessage.getFileInfo().setUploadProgress(parsedFileData.getUploadProgress());

                    if (chatMessage.getFileInfo().getThumbnailImage() != parsedFileData.getThumbnailImage()) {
                        chatMessage.getFileInfo().setThumbnailImage(parsedFileData.getThumbnailImage());
                    }

                    // Restarts the watchdog's idle clock so an upload that is still making
                    // progress is not failed.
                    updateCallTime(fileNameId);

                    // Logs this object's progress next to the progress of the copy held by the
                    // chat manager, so the two can be compared.
                    Log.d("ChatFileManager:File-update", chatMessage.getFileInfo().getUploadProgress() + ", ChatManagerProgress" + com.synodor.android.ConvoInstanceFactory.getInstance(null).getChatManager().getChat(chatFileMessage.chat.getChatId()).messageForId(chatMessage.getMessageId()).getFileInfo().getUploadProgress());

                    if (this.delegate != null) {
                        this.delegate.chatFileManagerChangedUploadProgressForFileMessage(this, chatMessage, chat);
                    }
                }
                else if (status == Status.StatusError || status == Status.StatusUploadError || status == Status.StatusConversionError) {
                    chatMessage.getFileInfo().updateStatus(Status.StatusError);
                    backgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("ChatFileManager:File-uploadProgress", "removing fileIdToChatMessageMap with ID on Error " + fileNameId);
                            fileIdToChatMessageMap.remove(fileNameId);
                        }
                    });
                    this.messagesLoader.markMessageFailedInChat(chatMessage, chat);
                }
                else if(status == Status.StatusConverting)
                {
                    if (chatMessage.getFileInfo() != null) {
                        chatMessage.getFileInfo().setUploadProgress(parsedFileData.getUploadProgress());
                        updateCallTime(fileNameId);

                        Log.d("ChatFileManager:File-uploadProgress", chatMessage.getFileInfo().getUploadProgress() + ", ChatManagerProgress Conversion" + com.synodor.android.ConvoInstanceFactory.getInstance(null).getChatManager().getChat(chatFileMessage.chat.getChatId()).messageForId(chatMessage.getMessageId()).getFileInfo().getUploadProgress());
                    }
                    if (this.delegate != null) {
                        this.delegate.chatFileManagerChangedUploadProgressForFileMessage(this, chatMessage, chat);
                    }
                }
            } else {
                // An entry without a message or chat cannot be updated, so it is dropped.
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.w("ChatFileManager:File-uploadProgress", "removing fileIdToChatMessageMap with ID messageInfo Chat null" + fileNameId);
                        fileIdToChatMessageMap.remove(fileNameId);
                    }
                });
            }
        } else {
            Log.w("ChatFileManager:File-uploadProgress", "unable to look up Fileupload with ID " + fileNameId);
        }
    }

    /**
     * Map form of the update: reads "fileNameId", "name", "uploadStatus", "fileId", "size" and
     * "currentFilesPercent". An unrecognised or missing status changes at most the message text.
     */
    private void onFileDataChanged(Map<String, String> fileData) {
        Log.d("ConvoChat:ChatFilesManager:onFileDataChanged", "Files selected" + fileData);

        final String fileNameId = fileData.get("fileNameId");
        ChatFileMessage chatFileMessage = fileIdToChatMessageMap.get(fileNameId);
        if (chatFileMessage != null) {
            ChatMessage chatMessage = chatFileMessage.chatMessage;
            Chat chat = chatFileMessage.chat;
            if (chatMessage != null && chat != null) {
                if (chatMessage.getMessageText().length() == 0) {
                    String name = fileData.get("name");
                    if (name != null && name.length() > 0) {
                        chatMessage.setMessageText(name);
                    }
                }

                String uploadStatus = fileData.get("uploadStatus");
                // Comparing from the literal makes a null uploadStatus match no branch instead of
                // throwing.
                if ("uploadcomplete".equalsIgnoreCase(uploadStatus)) {

                    String fileId = fileData.get("fileId");
                    if (fileId != null && fileId.trim().length() > 0) {
                        backgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fileIdToChatMessageMap.remove(fileNameId);
                            }
                        });
                        //Removal of chatFileMessage from dictionary is performed after all changing message data and sending it
                        if (chatMessage.getFileInfo() != null) {
                            chatMessage.getFileInfo().updateValuesFromFileData(fileData);
                            this.messagesLoader.sendMessageAfterFileUploadCompleteForChat(chatMessage, chat);
                        }
                    }
                } else if ("updated".equalsIgnoreCase(uploadStatus)) {
                    // The size string goes through updateSize; a full refresh from the data runs
                    // only when the resulting size differs from before.
                    if (fileData.containsKey("size")) {
                        double oldSize = chatMessage.getFileInfo().getSize();

                        chatMessage.getFileInfo().updateSize(fileData.get("size"));

                        if (chatMessage.getFileInfo().getSize() != oldSize) {
                            Log.d("ChatsFileManager", fileData.toString());
                            chatMessage.getFileInfo().updateValuesFromFileData(fileData);
                        }
                    }


                    // A missing percentage only logs, but the idle clock is still refreshed below.
                    if (fileData.containsKey("currentFilesPercent")) {
                        chatMessage.getFileInfo().updateUploadProgress(fileData.get("currentFilesPercent"));
                    } else {
                        Log.d("ChatFileManager:File-update", "fileData does not contain currentFilesPercent");
                    }
                    updateCallTime(fileNameId);

                    Log.d("ChatFileManager:File-update", chatMessage.getFileInfo().getUploadProgress() + ", ChatManagerProgress" + com.synodor.android.ConvoInstanceFactory.getInstance(null).getChatManager().getChat(chatFileMessage.chat.getChatId()).messageForId(chatMessage.getMessageId()).getFileInfo().getUploadProgress());

                    if (this.delegate != null) {
                        this.delegate.chatFileManagerChangedUploadProgressForFileMessage(this, chatMessage, chat);
                    }
                } else if ("uploading".equalsIgnoreCase(uploadStatus)) {
                    if (fileData.containsKey("currentFilesPercent")) {
                        chatMessage.getFileInfo().updateUploadProgress(fileData.get("currentFilesPercent"));
                    } else {
                        Log.d("ChatFileManager:File-uploadProgress", "fileData does not contain currentFilesPercent");
                    }
                    updateCallTime(fileNameId);

                    Log.d("ChatFileManager:File-uploadProgress", chatMessage.getFileInfo().getUploadProgress() + ", ChatManagerProgress" + com.synodor.android.ConvoInstanceFactory.getInstance(null).getChatManager().getChat(chatFileMessage.chat.getChatId()).messageForId(chatMessage.getMessageId()).getFileInfo().getUploadProgress());

                    if (this.delegate != null) {
                        this.delegate.chatFileManagerChangedUploadProgressForFileMessage(this, chatMessage, chat);
                    }
                } else if ("error".equalsIgnoreCase(uploadStatus)) {
                    chatMessage.getFileInfo().updateStatus(Status.StatusError);
                    backgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fileIdToChatMessageMap.remove(fileNameId);
                        }
                    });
                    this.messagesLoader.markMessageFailedInChat(chatMessage, chat);
                } else if ("converting".equalsIgnoreCase(uploadStatus)) {
                    if (fileData.containsKey("currentFilesPercent")) {
                        chatMessage.getFileInfo().updateUploadProgress(fileData.get("currentFilesPercent"));
                    } else {
                        Log.d("ChatFileManager:File-uploadProgress", "fileData does not contain currentFilesPercent");
                    }
                    updateCallTime(fileNameId);

                    Log.d("ChatFileManager:File-uploadProgress", chatMessage.getFileInfo().getUploadProgress() + ", ChatManagerProgress" + com.synodor.android.ConvoInstanceFactory.getInstance(null).getChatManager().getChat(chatFileMessage.chat.getChatId()).messageForId(chatMessage.getMessageId()).getFileInfo().getUploadProgress());

                    if (this.delegate != null) {
                        this.delegate.chatFileManagerChangedUploadProgressForFileMessage(this, chatMessage, chat);
                    }
                }
            } else {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileIdToChatMessageMap.remove(fileNameId);
                    }
                });
            }
        } else {
            Log.w("ChatFileManager:File-uploadProgress", "unable to look up Fileupload with ID " + fileNameId);
        }
    }

    /**
     * Posted so the timestamp write happens on the background thread; if the entry was removed
     * before this runs, nothing changes.
     */
    private void updateCallTime(final String fileNameId) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatFileMessage chatFileMessage = fileIdToChatMessageMap.get(fileNameId);
                if (chatFileMessage != null) {
                    chatFileMessage.timestamp = System.currentTimeMillis();
                }
            }
        });
    }


    public void sendFilesInChat(Chat chat, String text) {
    }


    /**
     * Reschedules itself while any entry remains; once the map is empty it clears the flag so the
     * next registration starts a new chain.
     */
    private Runnable monitorCallsJob = new Runnable() {
        @Override
        public void run() {
            monitorCalls();
            if (fileIdToChatMessageMap.size() > 0) {
                backgroundHandler.postDelayed(this, MONITORING_DELAY);
            } else {
                isHandlerMonitoringCalls = false;
            }
        }
    };

    public ChatFilesManagerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(ChatFilesManagerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Entries are matched by Chat.equals. The matched messages are cancelled and then callback
     * runs, on the main thread, even when nothing matched, so callback must be non-null. The
     * tracked keys are removed on the background thread right after that post, which can happen
     * before the main-thread cancellations run.
     */
    public void cancelAllMessagesInChat(final Chat chatReceived, final Runnable callback) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {

                //Remove all files for chat
                List<ChatMessage> messagesToRemove = new ArrayList<>();
                List<String> keysToRemove = new ArrayList<>();
                for (Map.Entry<String, ChatFileMessage> entry : ChatFilesManager.this.fileIdToChatMessageMap.entrySet()) {
                    Chat chat = entry.getValue().chat;

                    if (chatReceived.equals(chat)) {
                        messagesToRemove.add(entry.getValue().chatMessage);
                        keysToRemove.add(entry.getKey());
                    }
                }

                // The runnable reads only the local list built above, not the map, so removing
                // keys afterwards does not affect which messages get cancelled.
                ChatFilesManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        for (ChatMessage message : messagesToRemove) {
                            ChatFilesManager.this.messagesLoader.cancelMessage(message, chatReceived);
                        }
                        callback.run();
                    }
                });

                for (String key : keysToRemove) {
                    ChatFilesManager.this.fileIdToChatMessageMap.remove(key);
                }
            }
        });
    }
}
