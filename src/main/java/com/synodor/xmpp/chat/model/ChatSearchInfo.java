/*
 * Drives in-chat search and message browsing. It keeps a deduplicated window of fetched messages,
 * asks the data source for sequence-number ranges, and tells the delegate when pages or matches
 * arrive. In text-search mode the initial match is fetched once the chat is loaded, while the
 * sorted match list arrives separately through matchesReceived. The delegate hears of matches only
 * after both have happened, and then any match queued by moveToMatch is served. Each match fetch
 * returns a call id that addMessages uses to tell a match fetch from a plain page load, and
 * navigation commits a new match index only once that match's message is held.
 */
package com.synodor.xmpp.chat.model;

import android.os.Handler;

import com.synodor.xmpp.chat.manager.interfaces.ChatSearchInfoDataSource;
import com.synodor.xmpp.chat.manager.interfaces.ChatSearchInfoDelegate;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSearchInfo {
    private ChatSearchInfoDataSource dataSource;
    private ChatSearchInfoDelegate delegate;
    private final Handler handler;
    private boolean isTextSearch;
    
    private List<ChatMessage> messages;
    /**
     * Index into matchedMessagesInfo of the match being shown; -1 until a match index is known.
     */
    private int currentMatchIndex;
    private int matchCount;
    private String searchText;
    private List<Match> matchedMessagesInfo;
    private Comparator<Match> matchesSortComparator;
    /**
     * Messages fetched on each side of a match, so a match at 10 asks for 6 to 14.
     */
    private final int CHAT_SEARCH_SEQUENCE_CONTEXT_COUNT = 4;
    private final int MESSAGE_FETCH_PAGE_SIZE = 20;
    private long searchStartSeqNo;
    private Match initialMatch;
    private boolean chatNeedsLoad;
    private boolean searchMatchesReceived;
    /**
     * Sequence number the user is waiting to see; 0 means nothing is pending, as the checks in
     * addMessages show.
     */
    private long requestedSeqNo;
    /**
     * Match asked for by moveToMatch before the match list arrived; fetchRequestedMatchIfAny
     * consumes and clears it.
     */
    private Match requestedMatch;
    /**
     * Index being navigated to; it is copied into currentMatchIndex only when its message is held,
     * and it blocks repeated presses toward the same index.
     */
    private int requestedMatchIndex;
    
    /**
     * Every held message keyed by sequence number; addMessages uses it to drop duplicates, and
     * getSequenceNumbersOfMatch uses it to skip context already held.
     */
    private Map<Long, ChatMessage> fetchedMessagesSeqMap;
    /**
     * Sequence numbers of matches whose surrounding context is fully held, so they are not fetched
     * again.
     */
    private Map fetchedMatches;
    /**
     * Matches with a range request outstanding, so fetchMatch does not send a second one.
     */
    private Map<Long, Boolean> fetchingInProgressMap;
    /**
     * Maps the call id returned for each match fetch to that match's sequence number; a call id
     * not in this map is plain paging.
     */
    private Map<String, Long> callIdToMatchMap;
    
    /**
     * Browse mode: text search is off and start() pages forward from
     * seqNoOfMessageForSearchContext.
     */
    public ChatSearchInfo(long seqNoOfMessageForSearchContext, long chatTotalMessages, boolean chatNeedsLoad, Handler handler) {
        super();
        
        this.messages = new ArrayList<>();
        this.fetchedMessagesSeqMap = new HashMap<>();
        this.fetchedMatches = new HashMap<>();
        this.fetchingInProgressMap = new HashMap<>();
        this.callIdToMatchMap = new HashMap<>();
        
        this.searchStartSeqNo = seqNoOfMessageForSearchContext;
        this.handler = handler;
        
        this.isTextSearch = false;
        this.currentMatchIndex = -1;
        this.matchCount = 0;
        this.requestedMatchIndex = -1;
    }
    
    /**
     * Text-search mode: initialMatch must be non-null, since start, chatLoaded, matchesReceived
     * and isMessageCurrentMatch read its sequence number.
     */
    public ChatSearchInfo(String searchText, Match initialMatch, boolean chatNeedsLoad, boolean isTextSearch, Handler handler) {
        super();
        
        this.messages = new ArrayList<>();
        this.fetchedMessagesSeqMap = new HashMap<>();
        this.fetchedMatches = new HashMap<>();
        this.fetchingInProgressMap = new HashMap<>();
        this.callIdToMatchMap = new HashMap<>();
        this.currentMatchIndex = -1;
        this.matchCount = 0;
        
        this.initialMatch = initialMatch;
        this.handler = handler;
        this.chatNeedsLoad = chatNeedsLoad;
        this.searchText = searchText;
        this.isTextSearch = isTextSearch;
        
        this.requestedMatchIndex = -1;
    }
    
    // getters and setters
    
    public ChatSearchInfoDataSource getDataSource() {
        return dataSource;
    }
    
    public void setDataSource(ChatSearchInfoDataSource dataSource) {
        this.dataSource = dataSource;
    }
    
    public ChatSearchInfoDelegate getDelegate() {
        return delegate;
    }
    
    public void setDelegate(ChatSearchInfoDelegate delegate) {
        this.delegate = delegate;
    }
    
    public List<ChatMessage> getMessages() {
        return messages;
    }
    
    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }
    
    public int getCurrentMatchIndex() {
        return currentMatchIndex;
    }
    
    public void setCurrentMatchIndex(int currentMatchIndex) {
        this.currentMatchIndex = currentMatchIndex;
    }
    
    public int getMatchCount() {
        return matchCount;
    }
    
    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }
    
    public String getSearchText() {
        return searchText;
    }
    
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
    
    public boolean isTextSearch() {
        return isTextSearch;
    }
    
    public void setTextSearch(boolean textSearch) {
        isTextSearch = textSearch;
    }
    
    public Match getInitialMatch() {
        return initialMatch;
    }
    
    public void setInitialMatch(Match initialMatch) {
        this.initialMatch = initialMatch;
    }
    
    private Comparator matchesSortComparator() {
        if(matchesSortComparator == null) {
            matchesSortComparator = new Comparator<Match>() {
                @Override
                public int compare(Match first, Match second) {
                    return ((Long)first.sequenceNumber).compareTo(second.sequenceNumber);
                }
            };
        }
        return matchesSortComparator;
    }
    
    
    public void start() {
        // In text search with a chat still loading, nothing happens until chatLoaded; in browse
        // mode a start of 0 or below loads nothing.
        if(isTextSearch) {
            // Start the search with a search query
            if(!chatNeedsLoad) {
                requestedSeqNo = initialMatch.sequenceNumber;
                fetchMatch(initialMatch);
            }
        }else {
            // Start search with a given message
            if(searchStartSeqNo > 0) {
                // The span equals the page size, so loadMoreMessagesFromSeqNo sends this range
                // unchanged.
                loadMoreMessagesFromSeqNo(searchStartSeqNo, searchStartSeqNo + MESSAGE_FETCH_PAGE_SIZE);
            }
        }
    }
    
    /**
     * Fetches the initial match now that the chat is loaded, then notifies the delegate if the
     * match list already arrived.
     */
    public void chatLoaded() {
        this.chatNeedsLoad = false;
        if(isTextSearch) {
            requestedSeqNo = initialMatch.sequenceNumber;
            fetchMatch(initialMatch);
            
            syncWithMatchesReceived();
        }
    }
    
    /**
     * Returns the [start, end] range still needed around a match, or null when the mode, a prior
     * fetch, a missing data source or fully held context means there is nothing to request.
     */
    public List<Long> getSequenceNumbersOfMatch(Match match) {
        if(!isTextSearch) {
            return null;
        }
        
        long matchSeqNo = match.sequenceNumber;
        if (fetchedMatches.containsKey(matchSeqNo)) {
            return null;
        }
        
        // Skip context messages before the match that are already fetched
        long fetchStartingPoint = matchSeqNo - CHAT_SEARCH_SEQUENCE_CONTEXT_COUNT;
        // Example with a match at 10: the start is 6; if 6 and 7 are held, the loop stops at 8.
        // Values below 1 are skipped as well.
        while (fetchStartingPoint < matchSeqNo) {
            if (fetchStartingPoint < 1 || fetchedMessagesSeqMap.containsKey(fetchStartingPoint)) {
                fetchStartingPoint++;
            }else {
                break;
            }
        }
        
        long tempTo = 0;
        if(dataSource != null) {
            tempTo = dataSource.lastMessageSequenceNumber(this);
        }else {
            return null;
        }
        // Clamped to the chat's last sequence number, so a match at 10 in a chat ending at 12 gets
        // an end of 12.
        final long fetchEndingPoint = Math.min(matchSeqNo + CHAT_SEARCH_SEQUENCE_CONTEXT_COUNT, tempTo);
        
        // Skip context messages after the match that are already fetched
        long tempEnd = fetchEndingPoint;
        // If 12 is already held, the end drops to 11, giving the range [8, 11].
        while (tempEnd > matchSeqNo) {
            if (fetchedMessagesSeqMap.containsKey(tempEnd)) {
                tempEnd--;
            }else {
                break;
            }
        }
        
        // Nothing left to fetch and the match itself is held, so it is recorded and later calls
        // return null at once.
        if(fetchStartingPoint == matchSeqNo && tempEnd == matchSeqNo && fetchedMessagesSeqMap.containsKey(matchSeqNo)) {
            fetchedMatches.put(matchSeqNo, true);
            return null;
        }
        
        Long[] idArray = new Long[2];
        idArray[0] = fetchStartingPoint;
        idArray[1] = tempEnd;
        
        return Arrays.asList(idArray);
    }
    
    /**
     * Receives a page from the data source for the call id that the data source returned when the
     * range was requested.
     */
    public void addMessages(List<ChatMessage> messagesToInsert, String callId) {
        if(messagesToInsert.size() < 1) {
            Long emptyMatchSeqNo = callIdToMatchMap.remove(callId);
            if(emptyMatchSeqNo != null) {
                fetchingInProgressMap.remove(emptyMatchSeqNo);
                if(requestedSeqNo != 0 && requestedSeqNo == emptyMatchSeqNo) {
                    requestFetchedForSequenceNumber(emptyMatchSeqNo);
                    requestedSeqNo = 0;
                }
            }
            return;
        }
        
        // Empty input returns early; a pending match is released and its requester told only if
        // the match is already held, and the delegate is not told of paging.
        boolean inserted = false;
        boolean canFetchFurther = true;
        long oldSequence = 0;
        long latestSequence = 0;
        if(messages.size() > 0) {
            oldSequence = messages.get(0).getSequenceNumber();
        }
        
        // Attributes are parsed for the whole input before duplicates are dropped.
        XMPPUtils.parseMessagesAttributesForUi(messagesToInsert);
        
        for(ChatMessage message: messagesToInsert) {
            // Duplicates by sequence number are dropped; latestSequence ends as the last new
            // message in input order.
            if(!fetchedMessagesSeqMap.containsKey(message.getSequenceNumber())) {
                this.messages.add(message);
                this.fetchedMessagesSeqMap.put(message.getSequenceNumber(), message);
                inserted = true;
                latestSequence = message.getSequenceNumber();
            }
        }
        
        if(inserted) {
            XMPPUtils.sortMessages(this.messages);
            
            // Example: with 50 as the oldest held message, inserting 30 to 49 leaves
            // latestSequence at 49 and canFetchFurther true, while inserting 71 to 90 sets it
            // false.
            if(oldSequence > 0 && latestSequence > oldSequence) {
                canFetchFurther = false;
            }
        }
            
        // A mapped call id means a match fetch: the match is marked held, released, and shown if
        // it is the one awaited; the paging callback is not used.
        if(callIdToMatchMap.containsKey(callId)) {
            // on Search scenario
            long matchSeqNo = callIdToMatchMap.get(callId);
            fetchedMatches.put(matchSeqNo, true);
            fetchingInProgressMap.remove(matchSeqNo);
            callIdToMatchMap.remove(callId);
            
            if(requestedSeqNo != 0 && requestedSeqNo == matchSeqNo) {
                requestFetchedForSequenceNumber(matchSeqNo);
                requestedSeqNo = 0;
            }
        }else {
            // Plain paging: the delegate hears of it only when something new was added.
            if(delegate != null) {
                if(inserted) {
                    delegate.chatSearchInfoFetchedMessages(ChatSearchInfo.this, canFetchFurther);
                }
            }
        }
    }
    
    public String getSearchTermsText() {
        return searchText;
    }
    
    /**
     * True once a match index is set and a non-empty match list has set matchCount.
     */
    public boolean matchesInfoFetched() {
        return (currentMatchIndex > -1 && matchCount != 0);
    }
    
    public void moveToPreviousMatch() {
        if(isTextSearch) {
            if(currentMatchIndex > 0) {
                // Example: at index 3 the request is for index 2; a second press before index 2 is
                // shown returns here.
                if (requestedMatchIndex == (currentMatchIndex - 1)) {
                    // preventing requests to previous hit when already requested.
                    return;
                }
                
                requestedMatchIndex = currentMatchIndex - 1;
                Match match = matchedMessagesInfo.get(requestedMatchIndex);
                requestedSeqNo = match.sequenceNumber;
                fetchMatch(match);
            }
        }
    }
    
    public void moveToNextMatch() {
        if(isTextSearch) {
            // Needs a known index below the last one; with 5 matches, index 4 cannot move further.
            if(currentMatchIndex > -1 && currentMatchIndex < (matchCount - 1)) {
                if (requestedMatchIndex == (currentMatchIndex + 1)) {
                    // prevent multiple request to next hit when already requested.
                    return;
                }
                
                requestedMatchIndex = currentMatchIndex + 1;
                Match match = matchedMessagesInfo.get(requestedMatchIndex);
                requestedSeqNo = match.sequenceNumber;
                fetchMatch(match);
            }
        }
    }
    
    /**
     * Sorts the given list in place by sequence number and keeps it as the match list. If the
     * initial match is not in it, currentMatchIndex keeps its value. An empty list changes
     * nothing.
     */
    public void matchesReceived(List<Match> matches) {
        if(isTextSearch) {
            Collections.sort(matches);
            
            int _matchCount = matches.size();
            if (_matchCount > 0) {
                for(int i = 0; i < _matchCount; i++) {
                    Match matchObj = matches.get(i);
                    if (initialMatch.sequenceNumber == matchObj.sequenceNumber) {
                        currentMatchIndex = i;
                        break;
                    }
                }
                
                this.matchCount = _matchCount;
                matchedMessagesInfo = matches;
                searchMatchesReceived = true;
                
                syncWithMatchesReceived();
            }
        }
    }
    
    /**
     * Acts only when the chat is loaded and matches have arrived; it is called from both
     * chatLoaded and matchesReceived, so whichever comes second triggers it.
     */
    private void syncWithMatchesReceived() {
        if(isTextSearch) {
            if(chatNeedsLoad == false) {
                if(searchMatchesReceived) {
                    if(delegate != null) {
                        delegate.chatSearchInfoMatchesReceived(this);
                    }
    
                    fetchRequestedMatchIfAny();
                }
            }
        }
    }
    
    /**
     * Skips a match that is already being fetched. When there is no range to fetch or no data
     * source, and this is the awaited match, it is shown from held messages.
     */
    private void fetchMatch(Match match) {
        if(isTextSearch) {
            long matchSeqNo = match.sequenceNumber;
            if(fetchingInProgressMap.containsKey(matchSeqNo)) {
                return;
            }
    
            List<Long> matchIds = getSequenceNumbersOfMatch(match);
            if (matchIds != null && dataSource!= null) {
                fetchingInProgressMap.put(matchSeqNo, true);
                String callId = dataSource.fetchMessagesForChatSearchInfo(this, matchIds.get(0), matchIds.get(1));
                callIdToMatchMap.put(callId, matchSeqNo);
            }else if(requestedSeqNo == matchSeqNo) {
                requestFetchedForSequenceNumber(matchSeqNo);
            }
        }
    }
    
    /**
     * Does nothing if the message is not held. Moving to a lower match index sets
     * scrollDirectionUp to false; any other move leaves it true.
     */
    public void requestFetchedForSequenceNumber(long requestedSeqNo) {
        ChatMessage message = fetchedMessagesSeqMap.get(requestedSeqNo);
        if(message != null) {
            boolean scrollDirectionUp = true;
            if(requestedMatchIndex > -1) {
                if (requestedMatchIndex < currentMatchIndex) {
                    scrollDirectionUp = false;
                }
                
                currentMatchIndex = requestedMatchIndex;
            }
            
            if(delegate != null) {
                delegate.chatSearchInfoFetchedMessages(this, message, scrollDirectionUp);
            }
        }
    }
    
    /**
     * Before the match list arrives, the initial match counts as the current one.
     */
    public boolean isMessageCurrentMatch(ChatMessage message) {
        boolean status = false;
        if(isTextSearch) {
            if(matchCount == 0) {
                status = (message.getSequenceNumber() == initialMatch.sequenceNumber);
            }else {
                if (currentMatchIndex < 0) {
                    return status;
                }

                Match match = matchedMessagesInfo.get(currentMatchIndex);
                if (match != null)
                    status = (match.sequenceNumber == message.getSequenceNumber());

            }
        }
        
        return status;
    }
    
    /**
     * Posted to the handler, so it runs later on that handler's thread. Without a match list the
     * match is queued in requestedMatch; if it is missing from the list, requestedMatchIndex keeps
     * its old value.
     */
    public void moveToMatch(final Match match) {
        Runnable otpResendRunnable = new Runnable() {
            public void run() {
                if(isTextSearch) {
                    if(matchCount > 0) {
                        for(int i = 0; i < matchCount; i++) {
                            Match matchObj = matchedMessagesInfo.get(i);
                            if(matchObj.sequenceNumber == match.sequenceNumber) {
                                requestedMatchIndex = i;
                                break;
                            }
                        }
                
                        requestedSeqNo = match.sequenceNumber;
                        fetchMatch(match);
                    }else {
                        requestedMatch = match;
                    }
                }
            }
        };
    
        handler.post(otpResendRunnable);
    }
    
    /**
     * Returns null while the current match's message has not been fetched.
     */
    public ChatMessage getCurrentMatchedMessage() {
        if(isTextSearch) {
            if(currentMatchIndex >= 0 && matchedMessagesInfo.size() > currentMatchIndex) {
                Match match = matchedMessagesInfo.get(currentMatchIndex);
                return fetchedMessagesSeqMap.get(match.sequenceNumber);
            }
        }
        
        return null;
    }
    
    /**
     * Serves a match queued by moveToMatch before the matches arrived, then clears the queue.
     */
    private void fetchRequestedMatchIfAny() {
        if (isTextSearch ) {
            if(requestedMatch != null) {
                for(int i = 0; i < matchCount; i++) {
                    Match matchObj = matchedMessagesInfo.get(i);
                    if(requestedMatch.sequenceNumber == matchObj.sequenceNumber) {
                        requestedMatchIndex = i;
                        break;
                    }
                }
    
                requestedSeqNo = requestedMatch.sequenceNumber;
                fetchMatch(requestedMatch);
                requestedMatch = null;
            }
        }
    }
    
    /**
     * Caps the span at the page size, so 10 to 40 becomes 10 to 30; a reversed range is ignored.
     */
    public void loadMoreMessagesFromSeqNo(long startSeqNo, long endSeqNo) {
        if(endSeqNo < startSeqNo) {
            return;
        }
        
        if(endSeqNo - startSeqNo > MESSAGE_FETCH_PAGE_SIZE) {
            endSeqNo = startSeqNo + MESSAGE_FETCH_PAGE_SIZE;
        }
    
        if(dataSource != null) {
            dataSource.fetchMessagesForChatSearchInfo(this, startSeqNo, endSeqNo);
        }
    }
    
    
    /**
     * Example: with 50 as the oldest held message, fetchEnd is 49 and fetchStart is 30, which is
     * twenty messages; an oldest of 10 gives 1 to 9, and an oldest of 1 fetches nothing.
     */
    public void loadOlderMessages() {
        if(messages.size() > 0) {
            long oldSequence = messages.get(0).getSequenceNumber();
            long fetchEnd = oldSequence - 1;
            if(fetchEnd > 0) {
                long fetchStart = 1;
                if(fetchEnd > MESSAGE_FETCH_PAGE_SIZE) {
                    fetchStart = 1 + (fetchEnd - MESSAGE_FETCH_PAGE_SIZE);
                }
    
                if(dataSource != null) {
                    dataSource.fetchMessagesForChatSearchInfo(this, fetchStart, fetchEnd);
                }
            }
        }
    }
    
    /**
     * Example: with 50 as the newest held message, a chat ending at 100 requests 51 to 70, and a
     * chat ending at 60 requests 51 to 60.
     */
    public void loadNewerMessages() {
        if(dataSource != null && messages.size() > 0) {
            long latestSequence = messages.get(messages.size() - 1).getSequenceNumber();
            long chatTotalMessages = dataSource.lastMessageSequenceNumber(this);
            
            if(latestSequence < chatTotalMessages) {
                long seqStart = latestSequence + 1;
                long seqEnd = chatTotalMessages;
                if(seqEnd - seqStart > MESSAGE_FETCH_PAGE_SIZE) {
                    seqEnd = seqStart + MESSAGE_FETCH_PAGE_SIZE - 1;
                }
    
                dataSource.fetchMessagesForChatSearchInfo(this, seqStart, seqEnd);
            }
        }
    }
    
    /**
     * Returns the live map rather than a copy, so callers see later inserts.
     */
    public Map<Long, ChatMessage> getFetchedMessagesSeqMap() {
        return fetchedMessagesSeqMap;
    }
}
