/*
 * Decides when to ask the signed-in user to rate the app and shows the two-step rating dialogs.
 * Usage counters live in a per-user SharedPreferences file: launch times, comment, snippet and
 * note counts, the last time the prompt was shown, and a permanent opt-out flag. The appLaunched,
 * commentPublished and notePublished methods feed those counters. showRateDialog reads them
 * through the eligibility checks, shows the first dialog and then wipes the counters so that each
 * new prompt must be earned again. The user's answer leads to a follow-up dialog that either opens
 * the store listing or the contact composer, and each tap is reported as an analytics event.
 */
package com.synodor.android.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;

public class RateAppHandler {

  /**
   * Minimum span between the first and last recorded launch for the frequent-use criterion, used
   * together with FREQUENT_LAUNCHES.
   */
  private static final int FREQUENT_LAUNCH_DAYS = 3;

  /**
   * The comment, snippet and note criteria compare with ==, so each one only holds while its
   * counter sits exactly on this value.
   */
  private static final int COMMENTS_COUNT = 5;
  private static final int COMMENTS_SNIPPETS_COUNT = 3;

  /**
   * Also the minimum number of stored launches before either usage criterion is examined at all.
   */
  private static final int UNIQUE_LAUNCH_DAYS = 7;
  private static final int FREQUENT_LAUNCHES = 25;

  /**
   * Days that must pass after LAST_SHOWN_TIME before the prompt can be shown again without force.
   */
  private static final int BREAK_DAYS = 30;

  // Shared preferences keys
  private static final String SHARED_PREFERENCES_ID = "RateAppHandlerSharedPreferences";
  /**
   * Stored value is a comma-separated list of launch times in epoch milliseconds, appended by
   * appLaunched and only emptied by flush.
   */
  private static final String LOGIN_TIMES = "LOGIN_TIMES";
  private static final String COMMENT_PUBLISHED_COUNT = "COMMENT_PUBLISHED_COUNT";
  private static final String COMMENT_SNIPPET_PUBLISHED_COUNT = "COMMENT_SNIPPET_PUBLISHED_COUNT";
  private static final String NOTE_POSTED_COUNT = "NOTE_POSTED_COUNT";
  private static final String LAST_SHOWN_TIME = "LAST_SHOWN_TIME";
  private static final String FOREVER_DISMISSED = "FOREVER_DISMISSED";

  /**
   * With force set, the email and timing checks are skipped, for example when the prompt is opened
   * on request. Otherwise it needs a non-skipped account, no permanent opt-out, the break period
   * elapsed, and both usage criteria. fromView must not be null, because sendMixpanelEvent
   * switches on it.
   */
  public static void showRateDialog(final Context context, boolean force, final FromView fromView) {

    if (force || (canShowRateDialog(context) && shouldShowRateDialog(context))){

      final Dialog dialog = new Dialog(context, R.style.RateAppDialogStyle);
      dialog.setContentView(R.layout.layout_rate_app_dialog);

      View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int viewId = v.getId();
          int delay;
          // Closing dismisses at once. Happy or sad keeps the first dialog up for another 300 ms
          // while the follow-up dialog is already being shown on top.
          switch (viewId) {
            case R.id.cross_btn:
              delay = 0;
              sendMixpanelEvent(context, "Tap On Close On First Dialog", fromView);
              break;
            case R.id.happy_btn:
            case R.id.sad_btn:
              delay = 300;
              // A sad answer sets the permanent opt-out straight away. A happy answer only does so
              // later, if the user actually taps the rate button. Closing sets nothing, so the
              // prompt can return after the break.
              if (viewId == R.id.sad_btn) {
                foreverDismissed(context);
              }
              showFeelingDialog(context, viewId == R.id.happy_btn, fromView);
              sendMixpanelEvent(context, viewId == R.id.happy_btn ? "Tap On Happy" : "Tap On Sad", fromView);
              break;
            default:
              delay = 300;
          }

          v.postDelayed(new Runnable() {
            @Override
            public void run() {
              DialogsUtil.dismissDialog(dialog);
            }
          }, delay);
        }
      };

      dialog.findViewById(R.id.cross_btn).setOnClickListener(onClickListener);
      dialog.findViewById(R.id.happy_btn).setOnClickListener(onClickListener);
      dialog.findViewById(R.id.sad_btn).setOnClickListener(onClickListener);

      DialogsUtil.showDialog(dialog);

      // Runs after the dialog is shown. It clears every counter and stamps LAST_SHOWN_TIME, which
      // starts the BREAK_DAYS wait and forces the launch and comment history to build up again
      // from zero.
      flush(context);
    }

  }

  /**
   * Shows the second dialog, whose image, texts and action icon depend on the first answer. Its
   * action button either opens the store (happy) or the message composer (sad).
   */
  private static void showFeelingDialog(final Context context, final boolean isHappy, final FromView fromView) {

    Dialog dialog = new Dialog(context, R.style.RateAppDialogStyle);
    dialog.setContentView(R.layout.layout_rate_app_feeling_dialog);

    Resources resources = context.getResources();

    int imageId;
    String desc1, desc2, btnText;
    int drawableId;
    if (isHappy) {
      imageId = R.drawable.happy;
      desc1 = resources.getString(R.string.rate_dialog_2_desc_1_happy);
      desc2 = resources.getString(R.string.rate_dialog_2_desc_2_happy);
      btnText = resources.getString(R.string.rate_convo);
      drawableId = R.drawable.darkgrey_star;
    } else {
      imageId = R.drawable.sad;
      desc1 = resources.getString(R.string.rate_dialog_2_desc_1_sad);
      desc2 = resources.getString(R.string.rate_dialog_2_desc_2_sad);
      btnText = resources.getString(R.string.contact_us);
      drawableId = R.drawable.navbar_chats_selected;
    }

    ImageView reactionImg = dialog.findViewById(R.id.reaction_img);
    reactionImg.setImageDrawable(ContextCompat.getDrawable(context, imageId));

    TextView dialogDesc = dialog.findViewById(R.id.dialog_desc);
    dialogDesc.setText(desc1);

    TextView dialogDesc2 = dialog.findViewById(R.id.dialog_desc2);
    dialogDesc2.setText(desc2);

    TextView rateBtn = dialog.findViewById(R.id.action_btn);
    rateBtn.setText(btnText);

    LinearLayout rateBtnContainer = dialog.findViewById(R.id.action_btn_container);
    rateBtnContainer.setBackground(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.rounded_corners_blue)));

    ImageView rateIcon = dialog.findViewById(R.id.action_btn_img);
    rateIcon.setColorFilter(Color.WHITE);
    rateIcon.setImageDrawable(ContextCompat.getDrawable(context, drawableId));

    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int viewId = v.getId();
        int delay = 300;
        switch (viewId) {
          case R.id.cross_btn:
            delay = 0;
            sendMixpanelEvent(context, isHappy ? "Tap On Close On Happy Dialog" : "Tap On Close On Sad Dialog", fromView);
            break;

          // The listener sits on the button's container view, not on the action_btn text itself.
          case R.id.action_btn_container:
            if (isHappy) {
              // The opt-out is recorded before leaving for the store, so the implicit prompt never
              // appears again for this user.
              foreverDismissed(context);
              rateApp(context);
              sendMixpanelEvent(context, "Tap On Rate Convo", fromView);
            } else {
              IntercomUtils.displayMessageComposer();
              sendMixpanelEvent(context, "Tap On Contact Us", fromView);
            }
            break;
          default:
            break;
        }

        v.postDelayed(new Runnable() {
          @Override
          public void run() {
            DialogsUtil.dismissDialog(dialog);
          }
        }, delay);
      }
    };

    dialog.findViewById(R.id.cross_btn).setOnClickListener(onClickListener);
    dialog.findViewById(R.id.action_btn_container).setOnClickListener(onClickListener);

    DialogsUtil.showDialog(dialog);
  }

  /**
   * Builds the store URI from the package-name resource and tries an app that handles it first. If
   * no activity can handle that URI, it opens the web prefix with the same package name instead.
   */
  public static void rateApp(Context context){
    String packageName = context
        .getResources()
        .getString(R.string.prod_package_name);

    Uri marketUri = Uri
        .parse(context.getResources().getString(R.string.play_app_uri_prefix) +
               packageName);

    Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    try {
      context.startActivity(goToMarket);
    } catch (ActivityNotFoundException exception) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse(context.getResources().getString(R.string.play_web_uri_prefix) +
                    packageName)));
    }

  }

  private static void flush(Context context) {
    // reset all shared preferences
    SharedPreferences prefs = context.getSharedPreferences(getSharedPreferencesId(context), Context.MODE_PRIVATE);
    // The clear and the timestamp write are two separate edits applied in this order, so the new
    // LAST_SHOWN_TIME survives the clear.
    prefs.edit().clear().apply();
    prefs.edit().putLong(LAST_SHOWN_TIME, System.currentTimeMillis()).apply();
  }

  /**
   * Prefixing the user id gives every account its own preferences file, so counters and the
   * opt-out do not carry over between users.
   */
  private static String getSharedPreferencesId(Context context) {
    return ConvoInstanceFactory.getInstance(context).getAppSessionManager().getLoginData().getUser().getUserId() + SHARED_PREFERENCES_ID;
  }

  /**
   * Records a launch only for accounts not on the skip list. Each call adds one timestamp to the
   * CSV, with a comma after any existing entry.
   */
  public static void appLaunched(Context context) {
    if (canShowRateDialog(context)) {
      SharedPreferences prefs = context.getSharedPreferences(getSharedPreferencesId(context), Context.MODE_PRIVATE);
      String launchedTimesCsv = prefs.getString(LOGIN_TIMES, "");
      Long time = System.currentTimeMillis();
      if (!TextUtils.isEmpty(launchedTimesCsv)) {
        launchedTimesCsv += ",";
      }
      launchedTimesCsv += time.toString();
      prefs.edit().putString(LOGIN_TIMES, launchedTimesCsv).apply();
    }
  }

  /**
   * Every published comment increments the total, while snippet comments also increment the
   * snippet counter, so one snippet comment counts toward both.
   */
  public static void commentPublished(Context context, boolean hasSnippet) {
    if (canShowRateDialog(context)) {
      SharedPreferences prefs = context.getSharedPreferences(getSharedPreferencesId(context), Context.MODE_PRIVATE);
      int currentCommentsCount = prefs.getInt(COMMENT_PUBLISHED_COUNT, 0);
      int currentCommentsSnippetsCount = prefs.getInt(COMMENT_SNIPPET_PUBLISHED_COUNT, 0);

      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(COMMENT_PUBLISHED_COUNT, currentCommentsCount + 1);

      if (hasSnippet) {
        editor.putInt(COMMENT_SNIPPET_PUBLISHED_COUNT, currentCommentsSnippetsCount + 1);
      }

      editor.apply();
    }
  }

  /**
   * Unlike the other recorders, this is gated by the opt-out and break check rather than the email
   * skip list.
   */
  public static void notePublished(Context context) {
    if (canShowImplicitRateDialog(context)) {
      SharedPreferences prefs = context.getSharedPreferences(getSharedPreferencesId(context), Context.MODE_PRIVATE);
      int currentNotesCount = prefs.getInt(NOTE_POSTED_COUNT, 0);
      prefs.edit().putInt(NOTE_POSTED_COUNT, currentNotesCount + 1).apply();
    }
  }

  /**
   * Requires a usage criterion (frequent or unique days) and an activity criterion (exact comment,
   * snippet or note count) together. It returns false early when the user opted out or the break
   * has not elapsed.
   */
  public static boolean shouldShowRateDialog(Context context) {
    if (!canShowImplicitRateDialog(context)) {
      return false;
    }

    SharedPreferences prefs = context.getSharedPreferences(getSharedPreferencesId(context), Context.MODE_PRIVATE);
    // Check frequent and unique criteria
    boolean frequentAndUniqueCriteria = false;
    String launchedTimesCsv = prefs.getString(LOGIN_TIMES, "");

    if (!TextUtils.isEmpty(launchedTimesCsv)) {
      String[] launchedTimesCsvArray = launchedTimesCsv.split(",");

      // Fewer than UNIQUE_LAUNCH_DAYS entries makes both usage criteria fail immediately.
      if (launchedTimesCsvArray.length >= UNIQUE_LAUNCH_DAYS) { // at least UNIQUE_LAUNCH_DAYS number of login
        long[] loginTimestamps = convertStringArrayToLongArray(launchedTimesCsvArray);

        // check if the first login and last login are at least FREQUENT_LAUNCH_DAYS far and with 25 logins

        if (loginTimestamps == null ||
            loginTimestamps.length < FREQUENT_LAUNCHES ||
            loginTimestamps[launchedTimesCsvArray.length - 1] - loginTimestamps[0] < TimeUtils.getMilisecondsForDays(FREQUENT_LAUNCH_DAYS, context)) {

          // if above criteria failed then check for unique criteria
          Long lastLoginTimeStamp = 0l;
          Long launchTimeStamp;
          int days = 0;
          // lastLoginTimeStamp starts at 0, so the first launch always counts as day 1. Example
          // with launches at day 0, 0.5, 1.2 and 2.5: days are counted at 0, 1.2 and 2.5, giving
          // 3, because each counted launch must be strictly more than a day after the previous
          // counted one.
          for (long _launchTimeStamp : loginTimestamps) {
            launchTimeStamp = _launchTimeStamp;
            // count a new day when this launch is more than one day after the last counted one
            if (launchTimeStamp - lastLoginTimeStamp > TimeUtils.getMilisecondsForDays(1, context)) {
              lastLoginTimeStamp = launchTimeStamp;
              days++;
            }
            if (days >= UNIQUE_LAUNCH_DAYS) { // and if the days are UNIQUE_LAUNCH_DAYS number of logins
              frequentAndUniqueCriteria = true;
              break;
            }
          }

        } else {
          // frequent criteria satisfied
          frequentAndUniqueCriteria = true;
        }
      }
    }

    // Check comment criteria
    boolean commentCriteria = prefs.getInt(COMMENT_PUBLISHED_COUNT, 0) == COMMENTS_COUNT ||
                              prefs.getInt(COMMENT_SNIPPET_PUBLISHED_COUNT, 0) == COMMENTS_SNIPPETS_COUNT ||
                              prefs.getInt(NOTE_POSTED_COUNT, 0) == 1;

    // Example: 30 launches spanning 4 days with exactly 5 comments returns true, while the same
    // launches with 6 comments and no other matching counter returns false.
    return frequentAndUniqueCriteria && commentCriteria;
  }

  private static boolean canShowImplicitRateDialog(Context context) {
    if (isForeverDismissed(context)) {
      return false;
    }

    SharedPreferences prefs = context.getSharedPreferences(getSharedPreferencesId(context), Context.MODE_PRIVATE);

    // Check break criteria
    long lastShownTime = prefs.getLong(LAST_SHOWN_TIME, 0);
    long currentTime = System.currentTimeMillis();
    // With no stored LAST_SHOWN_TIME the default 0 makes the elapsed time the whole epoch, so a
    // new user passes this check.
    return currentTime - lastShownTime >= TimeUtils.getMilisecondsForDays(BREAK_DAYS, context);

  }

  /**
   * Returns false when the signed-in email ends with "@" plus any domain listed in the
   * rate_app_skip_emails array. Any exception thrown while reading the resources or session data
   * also yields false.
   */
  private static boolean canShowRateDialog(Context context) {

    try {

      ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
      String[] skipEmails = context.getResources().getStringArray(R.array.rate_app_skip_emails);
      if (skipEmails != null && skipEmails.length > 0) {
        String loggedInUserEmail = convoInstanceFactory.getAppSessionManager().getLoginData().getUser().getEmail();
        for (String email : skipEmails) {
          if (loggedInUserEmail.endsWith("@" + email)) {
            return false;
          }
        }
      }

      return true;

    } catch (Exception ex) {
    }
    return false;
  }



  private static boolean isForeverDismissed(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(getSharedPreferencesId(context), Context.MODE_PRIVATE);
    return prefs.getBoolean(FOREVER_DISMISSED, false);
  }

  private static void foreverDismissed(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(getSharedPreferencesId(context), Context.MODE_PRIVATE);
    prefs.edit().putBoolean(FOREVER_DISMISSED, true).apply();
  }

  // Returns null for a null or empty array or when any entry is not a number
  private static long[] convertStringArrayToLongArray(String[] strings) {
    try {
      if (strings != null && strings.length > 0) {
        long[] longs = new long[strings.length];
        for (int i = 0; i < strings.length; i++) {
          longs[i] = Long.parseLong(strings[i]);
        }
        return longs;
      }
    } catch (Exception ex) {
    }
    return null;
  }

  /**
   * Screen the prompt was opened from, reported with every analytics event.
   */
  public enum FromView {
    Settings,
    Detail,
    Compose,
    Notifications
  }

  /**
   * Translates the enum into the label sent to the analytics sender; for example Notifications is
   * sent as "Notification Center".
   */
  private static void sendMixpanelEvent(Context context, String eventName, FromView fromView) {
    String fromViewStr = null;
    switch (fromView) {
      case Settings:
        fromViewStr = "Settings";
        break;
      case Detail:
        fromViewStr = "Detail View";
        break;
      case Compose:
        fromViewStr = "Compose";
        break;
      case Notifications:
        fromViewStr = "Notification Center";
        break;
    }

    MixPanelEventSender.sendRateAppDialogShown(eventName, fromViewStr);
  }
}
