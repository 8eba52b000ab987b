package com.synodor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.AudioCallInterface;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Objects;

public class AudioCallActivity extends AppCompatActivity implements AudioCallInterface {


    TextView user_name,call_type_single_or_group,incoming_outgoing_info_tv;
    private RelativeLayout topBar;
    ImageView back_btn,reject_button,accept_button;
    public Handler handler;
    private Handler dotsHandler;
    Vibrator vibrator;
    Ringtone ringtone;
    private Chat chat;
    TextView  threedots;

    private SimpleDraweeView user_circular_dp;
    private String userId;
    private ChatMessage chatMessage;
    private String callUrl;
    public static final String CHAT_MESSAGE = "chat_message";

    public static final String CHAT_OBJ = "chat_object";
    private String chatId;
    public static final String USER_ID_CALL = "user_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UIUtils.isTablet(this)) {
            setContentView(R.layout.audio_call_layout_for_tablet);
        } else {
            setContentView(R.layout.audio_call_layout);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ConvoMain.setAudeioListener(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            userId = Objects.requireNonNull(getIntent().getExtras()).getString(USER_ID_CALL);
            chatId = Objects.requireNonNull(getIntent().getExtras()).getString(CHAT_OBJ);
            chatMessage = (ChatMessage) getIntent().getExtras().getSerializable(CHAT_MESSAGE);
        }
        inflateResources();
        applyStyling();
        addDataInViews();
        applyClickListener();
        playRinger();


        // Unanswered calls are reported as missed after 30 seconds
         handler = new Handler();
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ringtone != null) {
                    ringtone.stop();
                }

                if (vibrator != null) {
                    vibrator.cancel();
                }
                if (chat != null && ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getChatManager() != null) {
                    ConvoInstanceFactory.getInstance().getChatManager().callRejected("You missed the call", chat, "105");
                }
                handler.removeCallbacksAndMessages(null);
                finish();
            }
        }, 30000);

    }

    private void applyClickListener() {



        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        reject_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ringtone != null) {
                    ringtone.stop();
                }
                if (vibrator != null) {
                    vibrator.cancel();
                }
                if (chat != null) {
                    ConvoInstanceFactory.getInstance().getChatManager().callRejected("You declined the call", chat, "104");
                }
                handler.removeCallbacksAndMessages(null);
                finish();

            }
        });


        accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ringtone != null) {
                    ringtone.stop();
                }
                if (vibrator != null) {
                    vibrator.cancel();
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(callUrl));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setComponent(null);
                i.setSelector(null);
                    startActivity(i);
                    handler.removeCallbacksAndMessages(null);
                finish();

            }
        });
    }


    private void addDataInViews() {

        User user = ConvoInstanceFactory.getInstance(this).getUserManager().getUserFromId(userId);
        ChatManager chatManager = ConvoInstanceFactory.getInstance(this).getChatManager();
        if (chatManager != null) {
            chat = chatManager.getChat(chatId);
        }

        if (user != null) {
            user_name.setText(user.getDisplayName());
        } else {
            user_name.setText("Unknown User");
        }

        if (chat != null && !chat.isP2PChat()) {
            call_type_single_or_group.setText("Group Voice Call");

            FrescoLoader.setHierarchy(user_circular_dp, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);

            if (chat.getChatIcon() <= 0) {
                user_circular_dp.setImageResource(R.drawable.no_group_icon);
            } else {
                String chatIconPath = FileUtils.getChatIconThumbnailPath(chat.getChatId(), chat.getChatIcon());
                FrescoLoader.setImages(user_circular_dp, chatIconPath, null);
            }
        } else {
            if (chat != null && user_name.getText().toString().equalsIgnoreCase("Unknown User")) {
                user_name.setText(chat.getTitle());
            }

            FrescoLoader.setHierarchy(user_circular_dp, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);

            if (user != null && user.getProfileImageUrl() != null && !user.getProfileImageUrl().equalsIgnoreCase("")) {
                FrescoLoader.setImages(user_circular_dp, UserUtils.getUserImageUrl(user, null), ImageUtil.getDrawableWithNameInitials(this, user));
            } else {
                user_circular_dp.setImageResource(R.drawable.ic_single_user_image);
            }
        }



       // The call link is the quoted href of the anchor in the message text. A message without
       // one has no call to join, so only declining is offered.
       String callMessage = chatMessage != null ? chatMessage.getMessageText() : null;
       String [] words = callMessage != null ? callMessage.split("<a href = ") : new String[0];
       String href = words.length > 1 ? words[1].split(">", 2)[0] : "";
       if (href.length() > 1) {
           callUrl = href.substring(1,href.length()-1);
       }
       if (TextUtils.isEmpty(callUrl)) {
           accept_button.setVisibility(View.GONE);
       }

    }


    private void inflateResources() {
        user_circular_dp = findViewById(R.id.user_circular_dp);
        reject_button = findViewById(R.id.reject_button);
        accept_button = findViewById(R.id.accept_button);
        user_name = findViewById(R.id.user_name);
        call_type_single_or_group= findViewById(R.id.call_type_single_or_group);
        incoming_outgoing_info_tv = findViewById(R.id.incoming_outgoing_info_tv);
        topBar = findViewById(R.id.top_bar);
        back_btn = findViewById(R.id.back_btn);
        threedots = findViewById(R.id.threedots);
        back_btn.setVisibility(View.GONE);


        dotsHandler = new Handler();
        final int delay = 500; //milliseconds

        final int[] count = {0};

        dotsHandler.postDelayed(new Runnable(){
            public void run(){

                count[0]++;
                if (count[0] == 1){
                    threedots.setText("");
                }
                else if (count[0] == 2){
                    threedots.setText(".");
                }

                else if (count[0] == 3){
                    threedots.setText("..");
                }

                else if (count[0] == 4){
                    threedots.setText("...");
                }

                if (count[0] == 4 ){
                    count[0]=0;
                }


                dotsHandler.postDelayed(this, delay);
            }
        }, delay);


    }

    private void applyStyling() {
        ThemeUtil.setStatusBarColor(this, true, R.color.night_mode_top_color);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        ConvoMain.context.getXmppSession().resumed(true);
        if (ringtone != null) {
            ringtone.play();
            startVibration();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ringtone != null) {
            ringtone.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dotsHandler.removeCallbacksAndMessages(null);
    }

    private void playRinger() {
        AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mode = audiomanager.getRingerMode();
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern = {1500, 800, 800, 800};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    final VibrationEffect vibe = VibrationEffect.createWaveform(pattern, 0);
                    vibrator.vibrate(vibe);
                } else {
                    vibrator.vibrate(pattern, 0);
                }
                break;
            default:
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern_2 = {1500, 800, 800, 800};

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    final VibrationEffect vibe = VibrationEffect.createWaveform(pattern_2, 0);
                    vibrator.vibrate(vibe);
                } else {
                    vibrator.vibrate(pattern_2, 0);
                }
                Uri notification = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(this, notification);
                if (ringtone != null) {
                    ringtone.play();
                }
                break;
        }
    }

    public void startVibration() {
        AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mode = audiomanager.getRingerMode();
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern = {1500, 800, 800, 800};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    final VibrationEffect vibe = VibrationEffect.createWaveform(pattern, 0);
                    vibrator.vibrate(vibe);
                } else {
                    vibrator.vibrate(pattern, 0);
                }
                break;
            default:
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern_2 = {1500, 800, 800, 800};

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    final VibrationEffect vibe = VibrationEffect.createWaveform(pattern_2, 0);
                    vibrator.vibrate(vibe);
                } else {
                    vibrator.vibrate(pattern_2, 0);
                }
                break;
        }
    }

    @Override
    public void closeAudioActivity(Chat chat) {
        if( this.chat != null && chat.getChatId().equalsIgnoreCase(this.chat.getChatId())){
            handler.removeCallbacksAndMessages(null);
            finish();
        }



    }
}
