package com.synodor.android;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.DefaultViewLoginModel;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoLoginFragment;
import com.synodor.android.ui.InviteTeammatesFragment;
import com.synodor.android.ui.NoInternetConnectivityFragment;
import com.synodor.android.ui.fragments.DefaultViewSelectionFragment;
import com.synodor.android.util.Config;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.scrybelink.WelrelorLinkHandler;
import com.synodor.android.util.scrybelink.WelrelorLinkParser;
import com.synodor.android.workflow.models.FormProcess;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Main activity that hosts the tabbed fragment stack and receives callbacks for sessions, links,
 * feeds, permissions, notifications and default-view selection.
 */
public class ConvoMain extends ConvoBaseFragmentActivity implements
        OnChildHandlingScroll,
        FragmentCallback,
        ConvoSearchManagerCallback,
        AppSessionManagerCallback,
        ConvoLinkMovementMethodListener,
        FeedManagerListener,
        RTCNotificationManagerDelegate,
        PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    private static final String LOG_TAG = ConvoMain.class.getSimpleName();

    /**
     * The static helpers below call through this reference once isApplicationInValidState()
     * passes.
     */
    public static ConvoMain context = null;

    FeedItem SnippetFeedItem;

    private NoInternetConnectivityFragment mNoInternetConnectivityFragment = null;
    private ConvoLoginFragment mConvoLoginFragment = null;
    private boolean isSSoLoginRequire;


    @Override
    public void onDefaultViewImplementedSuccess(DefaultViewRequestModel rootView) {
        if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view() != null) {
            ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().setOption_value((rootView.getOption_name()));
        } else {
            ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().setDefault_view(new DefaultViewLoginModel(rootView));
        }
        // Only acts when the selection screen is the topmost fragment.
        if (getLastFragment() instanceof DefaultViewSelectionFragment) {
            DefaultViewSelectionFragment defaultViewSelectionFragment = (DefaultViewSelectionFragment) getLastFragment();
            removeFragmentFromCurrentTab(defaultViewSelectionFragment);
            // Opened from settings, the screen just closes. Otherwise the chosen view is switched
            // to and applied.
            if (!defaultViewSelectionFragment.isFromSettings()) {
                DefaultViewLoginModel defaultView = new DefaultViewLoginModel();
                defaultView.setOption_id(rootView.getOption_id());
                defaultView.setCustom_value(rootView.getCustom_value());
                defaultView.setCustom_value_type(rootView.getCustom_value_type());
                defaultView.setOption_value(rootView.getOption_value());
                swithtoSelectedView(defaultView);
                setDefaultView();
            }
            if (isPinPostActive()) {
                parseWelrelorLinkPinPost(ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager()
                        .getLoginData());
            }
        }
    }

    public void openNoInternetScreen() {
        if (mNoInternetConnectivityFragment != null &&
                mNoInternetConnectivityFragment.isAdded() &&
                mNoInternetConnectivityFragment.isVisible()) {
            return;
        }

        hideKeyboard();

        // Resets to the feed tab first, so the screen is pushed onto that tab's stack.
        setCurrentSelectedTabTag("VIEW_FEEDS");

        addAndShowFragmentInTab(new NoInternetConnectivityFragment());
        showBottomBar(false);
    }

    public void closeNoInternetScreen() {
        // Does nothing unless the no-internet screen is the top fragment.
        if (getLastFragment() == mNoInternetConnectivityFragment) {
            setCurrentSelectedTabTag("VIEW_FEEDS");
            mNoInternetConnectivityFragment.finish();

            // Saved credentials trigger a silent login. Otherwise the login screen opens unless it
            // is already visible.
            if (ConvoInstanceFactory.getInstance(context).getAppSessionManager()
                    .loginCredentialSaved()) {
                ConvoInstanceFactory.getInstance(context).getAppSessionManager().login();

                showBottomBar(true);
            } else if (mConvoLoginFragment == null ||
                    !mConvoLoginFragment.isVisible()) {
                openLoginFragment();
            }
        }
    }

    public void openLoginFragment() {
        openLoginFragment(false, false, false);
    }

    public void openLoginFragment(boolean showInviteCode, boolean isTenantSelectionEnabled,
                                  boolean isLogoutRequired) {
        // An already-added login fragment is not created a second time.
        if (mConvoLoginFragment != null
                && mConvoLoginFragment.isAdded()) {
            return;
        }

        createLoginFragment(showInviteCode, isTenantSelectionEnabled, isLogoutRequired);
        showFragmentWithoutTransaction(getLastFragment());
    }

    public void openLogin() {
        if (mConvoLoginFragment != null
                && mConvoLoginFragment.isAdded()) {
            return;
        }

        createLoginFragment(false, false, false);
        showFragmentWithoutTransaction(mConvoLoginFragment);
    }

    @Override
    public void handleIsWelrelorLink(TextView textView, String s) {
        try {
            handleIsWelrelorLink(textView, s, null, null, false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception while processing scrybelink: " + s, e);
        }
    }

    /**
     * Opens the target of a welrelor link: a tab, a user, group or hashtag filter, a form process,
     * or a resource (optionally one of its files or comments).
     *
     * @param textView
     * @param s
     * @param pinPost  open the resource as a pinned post
     */
    private void handleIsWelrelorLink(TextView textView, String s, final Runnable onDismiss, final String directToMessage, boolean pinPost) {
        // The uri is parsed once from the untouched link. Later rewrites of s do not change it.
        Uri uri = Uri.parse(s);
        String host = uri.getHost();

        // Read before any rewriting. When present, this value takes precedence over the extension
        // taken from the link text.
        String fileFormatFromQuery = uri.getQueryParameter("file_format");
        // Links with host "view" switch to the tab named by the path
        if ("view".equals(host)) {
            String tabTag = uri.getPath();
            openView(tabTag);
            return;
        }

        // Drop the ignore-at-mention marker before parsing
        if (s.contains("&ignoreatmention=1")) {
            s = s.replace("&ignoreatmention=1", "");
        }

        // A recognised link is handled entirely by the parser. The manual parsing below only runs
        // when it returns null.
        WelrelorLinkHandler welrelorLinkHandler = WelrelorLinkParser.parse(uri);
        if (welrelorLinkHandler != null) {
            welrelorLinkHandler.handleLink(this);
            return;
        }

        // For example "...#rae=1&x" becomes "...#x".
        String linkToDecode = s.replace("#rae=1&", "#");

        // Make sure the link contains a "#", the parsing below relies on it
        if (!linkToDecode.contains("#"))
            linkToDecode += "#";

        String link = UrlUtils.percentDecodeString(linkToDecode);
        if (link == null) {
            //Print log in case the NPE comes here
            Log.e(LOG_TAG, "UrlUtils.percentDecodeString returned null for link: " + linkToDecode, new NullPointerException());
            return;
        }

        int isForStart = link.indexOf("feed?q=from");
        if (isForStart != -1) {
            int index = link.indexOf("#", isForStart);
            String recipient = link.substring(isForStart + "feed?q=from".length() + 1, index);
            // Quotes are removed only when the value starts with one. In that case every quote in
            // it is removed.
            if (recipient.startsWith("\"")) {
                recipient = recipient.replaceAll("\"", "");
            }
            // The value is tried as an email first and then as a user id. With no match, nothing
            // is applied.
            User user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromEmail(recipient, true);
            if (user == null) {
                user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(recipient, true, true);
            }
            if (user != null) {
                applyFilter(user, onDismiss);
            }

        } else {

            isForStart = link.indexOf("feed?q=to");
            int index;
            if (isForStart != -1) {
                index = link.indexOf("#", isForStart);
                // Without a terminating "#" after the marker, a "to" link is ignored.
                if (index == -1) {
                    return;
                }
                String recipient = link.substring(isForStart + "feed?q=to".length() + 1, index);
                if (recipient.startsWith("\"")) {
                    recipient = recipient.replaceAll("\"", "");
                }
                // The value is tried as a group id first and then as a group name.
                Group group = ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromId(recipient, false);
                if (group == null) {
                    group = ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromName(recipient);
                }
                if (group != null) {
                    applyFilter(group, onDismiss);
                }
                return;
            }


            isForStart = link.indexOf("feed?q=tag:");
            if (isForStart != -1) {
                index = link.indexOf("#", isForStart);
                // No extra character is skipped here, because the colon is part of the marker.
                // "feed?q=tag:release#" gives "release".
                String recipient = link.substring(isForStart + "feed?q=tag:".length(), index);
                applyHashTagFilter(recipient, onDismiss);
                return;
            }

            // Resource link: skip the scheme and host, 8 is length of https://
            isForStart = 8;
            if (link.contains(Config.getConfig().welrelorLinkPrefix)) {
                // The second dot-separated label of host is used as a regex to split the prefix. A
                // host with fewer than two labels, or a prefix without that label, throws here.
                String perform = Config.getConfig().welrelorLinkPrefix.split(host.split("\\.")[1])[1];

                isForStart = link.indexOf(perform) + 5;
            }

            // After the host, the path is read as A/B/type/C/id. Each of the first four segments
            // must end in "/", otherwise indexOf returns -1 and substring throws.
            int startIndex = link.indexOf("/", isForStart) + 1;
            link = link.substring(startIndex);
            index = link.indexOf("/");
            // The first segment is not used, but it has to be followed by "/"
            link.substring(0, index);
            link = link.substring(index + 1);
            link = link.substring(link.indexOf("/") + 1);
            index = link.indexOf("/");
            String resourceType = link.substring(0, index);
            link = link.substring(link.indexOf("/", index + 1) + 1);

            // The resource id ends at the first "/", "?" or "#"
            index = link.indexOf("/");
            int queryIndex = link.indexOf("?");
            int hashIndex = link.indexOf("#");
            // When there is no "/", or the first "/" comes after "?" or "#", the id ends at
            // whichever of "?" or "#" comes first. A missing one is set just past the other so it
            // never wins. For example "123?comment=9#" gives "123".
            if (queryIndex != -1 && index > queryIndex || hashIndex != -1 && index > hashIndex || index == -1) {
                if (queryIndex == -1 && hashIndex == -1) {
                    index = link.length();
                } else {
                    if (queryIndex == -1) {
                        queryIndex = hashIndex + 1;
                    }
                    if (hashIndex == -1) {
                        hashIndex = queryIndex + 1;
                    }
                    index = queryIndex < hashIndex ? queryIndex : hashIndex;
                }
            }
            String id = link.substring(0, index);
            // Message links open as notes with a prefixed id, so "42" becomes "MSG_42".
            if (ResourceUtils.TYPE_MESSAGE.equals(resourceType)) {
                resourceType = ResourceUtils.TYPE_NOTE;
                id = "MSG_" + id;
            }
            // These copies are never reassigned, so the anonymous listener below can capture them.
            // id and resourceType are not effectively final.
            String id2 = id;
            String resourceType2 = resourceType;
            boolean isChatLink = link.contains("?resource_type=21");
            String comId = null;

            String path = null;
            String file_id = null;
            String processId = null;
            String processInstanceId = null;
            boolean isImage = false;
            index = link.indexOf("?comment=");
            if (index != -1) {
                // This branch expects the order ?comment=...&file=...&file_format=...#. The file
                // counts as an image when its format text contains "image".
                if (link.contains("&file=")) {
                    int startPosition = link.indexOf("&file_format=");
                    int endPosition = link.indexOf("#");
                    isImage = link.substring(startPosition + "&file_format=".length(), endPosition).contains("image");

                    startPosition = index + "?comment=".length();
                    endPosition = link.indexOf("&file=");
                    comId = link.substring(startPosition, endPosition);

                    startPosition = link.indexOf("&file=") + "&file=".length();
                    endPosition = link.indexOf("&file_format=");
                    file_id = link.substring(startPosition, endPosition);
                } else {
                    int startPosition = index + "?comment=".length();
                    int endPosition = link.indexOf("#");

                    // A comment id runs to the end of the link when there is no "#".
                    if (endPosition == -1) {
                        endPosition = link.length();
                    }

                    comId = link.substring(startPosition, endPosition);
                }
            } else if (ResourceUtils.TYPE_NOTE.equals(resourceType)) {
                // For notes, a file id comes from "/images/" (an image) or "/files/" (not an
                // image). It ends at "?" when that comes before "#".
                index = link.indexOf("/images/");
                if (index != -1) {
                    link = link.substring(index + "/images/".length());
                    int end = link.indexOf("#");
                    int queIndex = link.indexOf("?");
                    if (queIndex != -1 && queIndex < end) {
                        end = queIndex;
                    }
                    file_id = link.substring(0, end);
                    isImage = true;
                } else if (link.indexOf("/files/") > 0) {
                    index = link.indexOf("/files/");
                    if (index != -1) {
                        link = link.substring(index + "/files/".length());
                        int end = link.indexOf("#");
                        int queIndex = link.indexOf("?");
                        if (queIndex != -1 && queIndex < end) {
                            end = queIndex;
                        }
                        file_id = link.substring(0, end);
                    }
                    isImage = false;
                } else {
                    if (link.indexOf("/forms/") > 0) {
                        // Form process ids are taken from path segments 7 and 8 of the original
                        // uri. A shorter path throws IndexOutOfBoundsException.
                        processId = uri.getPathSegments().get(7);
                        processInstanceId = uri.getPathSegments().get(8);
                        isImage = false;
                    } else {
                        isImage = false;
                    }
                }
            }

            // When present, everything from the title onward is used. path is the text after the
            // first "." of what remains, or the whole remainder when there is no ".".
            index = link.indexOf("title=");
            if (index >= 0) {
                index = index + "title=".length();
                link = link.substring(index);
            }
            int endIndex = link.indexOf(".");
            path = link.substring(endIndex + 1);
            String format = fileFormatFromQuery == null ? path : fileFormatFromQuery;

            /**
             * Office, PDF and text formats are all opened as "doc".
             */
            if (format.equalsIgnoreCase("rtf") ||
                    format.equalsIgnoreCase("pdf") ||
                    format.equalsIgnoreCase("docx") ||
                    format.equalsIgnoreCase("xls") ||
                    format.equalsIgnoreCase("xlsx") ||
                    format.equalsIgnoreCase("ppt") ||
                    format.equalsIgnoreCase("pptx") ||
                    format.equalsIgnoreCase("pptm") ||
                    format.equalsIgnoreCase("ods") ||
                    format.equalsIgnoreCase("odt") ||
                    format.equalsIgnoreCase("txt") ||
                    format.equalsIgnoreCase("ppt") ||
                    format.equalsIgnoreCase("xlsm") ||
                    format.equalsIgnoreCase("xlsb")) {
                format = "doc";
            }

            // This is a fallback taken from the undecoded link. The id ends at the first "?" after
            // "files/". Without that "?", the end index is -1 and substring throws.
            if (file_id == null && linkToDecode.indexOf("files/") > 0) {
                file_id = linkToDecode.substring(linkToDecode.indexOf("files/") + "files/".length(), linkToDecode.indexOf("?", (linkToDecode.indexOf("files/") + "files/".length())));
            }
            String format2 = format;
            boolean isImage2 = isImage;
            String file_id2 = file_id;
            String comId2 = comId;

            // For pinned posts, a share intent is handled as a notification instead of opening the
            // resource.
            if (pinPost) {
                Intent intent = getIntent();
                if (isShareAction(intent)) {
                    handleNotificationIntent();
                } else {
                    openPinPost(id2, resourceType2, file_id2, comId2, isImage2, isChatLink, onDismiss, format2);
                }
            } else if (file_id != null && !file_id.isEmpty()) {
                /**
                 * Loads the resource detail to get the file's isImage flag and type
                 */
                ConvoFilteredWebViewFragment.FeedManagerListener feedManagerListener = new ConvoFilteredWebViewFragment.FeedManagerListener() {

                    @Override
                    public void onFeedItemDetailLoaded(DetailResponse feedResponse) {
                        super.onFeedItemDetailLoaded(feedResponse);
                        // The listener unregisters on its first delivery, so the resource is
                        // opened once.
                        ConvoInstanceFactory.getInstance().getFeedManager().unregisterListener(this);
                        ConvoFile convoFile = null;
                        if (feedResponse instanceof NoteResponse) {
                            // The file is looked up on the note itself first and then in each
                            // comment. The first match wins.
                            convoFile = ((NoteResponse) feedResponse).getFile(file_id2);
                        }
                        if (convoFile == null) {

                            /*
                                Build the comments from the snippet item in case the response has none.
                             */
                            if (feedResponse.getConversations() == null && ConvoMain.this.SnippetFeedItem != null) {
                                DetailConversationResponse detailComments = new DetailConversationResponse(ConvoMain.this.SnippetFeedItem);
                                feedResponse.setConversations(detailComments);
                            }

                            if (feedResponse.getConversations() != null) {
                                for (Conversation conversation : feedResponse.getConversations().getComments()) {
                                    ConvoFile convoFile1 = conversation.getFile(file_id2);
                                    if (convoFile1 != null) {
                                        convoFile = convoFile1;
                                        break;
                                    }
                                }
                            }
                        }
                        if (convoFile != null) {
                            ConvoMain.openResource(null, id2, resourceType2, file_id2, comId2, convoFile.isImage(), isChatLink, true, onDismiss, convoFile.getType());
                        } else {
                            // With no matching file, the resource opens as an image using the
                            // link-derived format.
                            ConvoMain.openResource(null, id2, resourceType2, file_id2, comId2, true, isChatLink, true, onDismiss, format2);
                        }
                    }

                    @Override
                    public void onNotificationUpdateSuccess(DetailResponse response) {
                    }

                };
                // The listener is registered before loadDetail, so a response delivered during the
                // call is not missed.
                ConvoInstanceFactory.getInstance().getFeedManager().registerListener(feedManagerListener);
                DetailResponse detailResponse = ConvoInstanceFactory.getInstance().getFeedManager().getItemDetail(id2);
                if (detailResponse == null) {
                    ConvoInstanceFactory.getInstance().getFeedManager().loadDetail(null, id2, resourceType2);
                } else {
                    feedManagerListener.onFeedItemDetailLoaded(detailResponse);
                }
            } else if (processId != null && processInstanceId != null) {
                FormProcess process = new FormProcess();
                process.setDisplayName(path);
                process.setProcessId(processId);
                process.setProcessInstanceId(processInstanceId);
                openWorkFlowFragment(process);
            } else {
                openResource(null, id2, resourceType2, file_id, comId, isImage, isChatLink, true, onDismiss, format2);
            }
        }

    }

    private void openView(String tabTag) {
        if (tabTag != null) {
            // A leading "/" is stripped, so "/feeds" becomes "feeds". A lone "/" is kept as is.
            if (tabTag.startsWith("/") && tabTag.length() > 1) {
                tabTag = tabTag.substring(1);
            }

            Tab tab = Tab.getTabFromTabTag(tabTag);
            changeActiveView(tab, true);
        }
    }

    @Override
    public void handleIsLikeLink(TextView textView, String s) {
        ConversationRenderUtils.ConversationLinkData data = ConversationRenderUtils.getConversationLinkDataFromConversationLink(s);
        if (ConvoInstanceFactory.getInstance(this).getFeedManager() != null) {
            ConvoInstanceFactory.getInstance(this).getFeedManager().toggleLikeConversation(data.resourceID, data.conversationID);
        }
    }

    @Override
    public void handleIsCountLink(TextView textView, String s) {
        openLikesFragment(null, null, true, null, null, null, s);
    }

    public void openInviteView() {
        openInviteView(false);
    }

    public void openInviteView(boolean isLoginFlow) {
        InviteTeammatesFragment f = new InviteTeammatesFragment();
        f.setFirstInstall(isLoginFlow);
        addAndShowFragmentInTab(f);
    }

    public static void addAndShowFragmentInCurrentTab(Fragment f) {
        // Does nothing when the application state check fails. Otherwise it goes through the
        // static context.
        if (!isApplicationInValidState()) return;

        context.addAndShowFragmentInTab(f, null);
    }

    public static void addAndShowFragmentInSelectedTab(Fragment f, Tab tab) {
        if (!isApplicationInValidState()) return;

        context.addAndShowFragmentInTab(f, tab);
    }

    public void addAndShowFragmentInTab(Fragment f) {
        // While SSO login is required, fragments always go to the NewsFeed tab, not the current
        // one.
        if (isSSoLoginRequire)
            addAndShowFragmentInTab(f, Tab.NewsFeed);
        else
            addAndShowFragmentInTab(f, null);
    }

    public void addAndShowFragmentInTab(Fragment f, Tab tab) {
        // A null tab means the currently selected tab.
        addFragmentInTab(f, tab == null ? getCurrentTab() : tab);
        showFragmentWithoutTransaction(f);
    }
}
