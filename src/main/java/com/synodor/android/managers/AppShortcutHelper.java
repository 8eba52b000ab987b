package com.synodor.android.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class AppShortcutHelper {

	//Enables the Chats shortcut
	public static void enableChatsShortcut(Context context) {
		// Uses the same id, shortcut0, that removeAllDynamicShortcuts leaves behind, so both paths
		// end with one chats shortcut under that id.
		buildChatsShortcut(context,"shortcut0");
	}

	private static void buildChatsShortcut(Context context, String key) {
		if (DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.N_MR1)) {
			return;
		}
		ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
		Intent chatsIntent = new Intent(context, ConvoMain.class);
		chatsIntent.setAction(Intent.ACTION_VIEW);
		Uri myUri = Uri.parse("convo://view/VIEW_CHATS");
		chatsIntent.setData(myUri);
		List<ShortcutInfo> shortcuts = Collections.singletonList(new ShortcutInfo.Builder(context, key)
				.setShortLabel(context.getString(R.string.chats_shortcut_short_label))
				.setLongLabel(context.getString(R.string.chats_shortcut_long_label))
				.setDisabledMessage(context.getString(R.string.chats_disabled_message))
				.setIcon(Icon.createWithResource(context, R.mipmap.ic_chats_shortcut))
				.setIntent(chatsIntent)
				.build());
		// Replaces every existing dynamic shortcut with this single one.
		shortcutManager.setDynamicShortcuts(shortcuts);
	}
	
	private static ShortcutInfo buildComposeNoteShortcut(Context context,String key)
	{
		if(DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.N_MR1))
		{
			return null;
		}
		ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

		Intent composeIntent=new Intent(context, ConvoMain.class);
		composeIntent.setAction(Intent.ACTION_VIEW);
        Uri myUri = Uri.parse("convo://view/" + "VIEW_COMPOSE");
		composeIntent.setData(myUri);
		// Returned rather than published; updateDynamicShortcuts adds it to its list under id
		// shortcut2.
		return new ShortcutInfo.Builder(context,key)
				.setShortLabel(context.getString(R.string.compose_shortcut_short_label))
				.setLongLabel(context.getString(R.string.compose_shortcut_long_label))
				.setDisabledMessage(context.getString(R.string.compose_disabled_message))
				.setIcon( Icon.createWithResource( context, R.mipmap.ic_compose_shortcut ) )
				.setIntent( composeIntent ).build();
	}
	
	public static ShortcutInfo buildNotificationShortcut(Context context , String key)
	{
		if(DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.N_MR1))
		{
			return null;
		}
		ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

		Intent composeIntent=new Intent(context, ConvoMain.class);
		composeIntent.setAction(Intent.ACTION_VIEW);
        Uri myUri = Uri.parse("convo://view/" + "VIEW_NOTIFICATIONS");
		composeIntent.setData(myUri);
		// Differs from the compose shortcut only in its view URI, strings and icon; it is
		// returned, not published.
		return new ShortcutInfo.Builder(context,key)
				.setShortLabel(context.getString(R.string.notification_shortcut_short_label))
				.setLongLabel(context.getString(R.string.notification_shortcut_long_label))
				.setDisabledMessage(context.getString(R.string.notification_disabled_message))
				.setIcon( Icon.createWithResource( context, R.drawable.ic_notifications_shortcut) )
				.setIntent( composeIntent ).build();
	}
	
	public static void updateDynamicShortcuts(Context context, List<ChooserTarget> shortcuts)
	{
		if(DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.N_MR1))
		{
			return;
		}
		// shortcuts must be non-null; an empty list leaves the current dynamic shortcuts
		// unchanged.
		int size=shortcuts.size();
		ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
		if(size>0)
		{
			List<ShortcutInfo> shortcutInfos=new ArrayList<>(2);
			for(int i=0;i<size ;i++)
			{
				// At most the first two targets are used, as shortcut0 and shortcut1; e.g. five
				// targets give shortcut0, shortcut1, then compose as shortcut2 and notifications
				// as shortcut3.
				if(i==2)
				{
					break;
				}
				ChooserTarget target= shortcuts.get(i);
				Bundle bundle=target.getIntentExtras();
				Intent intent=new Intent(context, ConvoMain.class);
				intent.setAction(Intent.ACTION_VIEW);
				// The intent carries no data URI; the conversation is identified only by the
				// extras copied from the chooser target.
				intent.putExtras(bundle);
				ShortcutInfo shortcutInfo=new ShortcutInfo.Builder(context,"shortcut"+i)
						.setShortLabel(target.getTitle())
						.setLongLabel(target.getTitle())
						.setIcon(target.getIcon())
						.setIntent(intent)
						.build();
				shortcutInfos.add(shortcutInfo);
			}
			// These cannot be null here, since the API-level guard above already returned on older
			// devices.
			shortcutInfos.add(buildComposeNoteShortcut(context,"shortcut2"));
			shortcutInfos.add(buildNotificationShortcut(context,"shortcut3"));
			shortcutManager.setDynamicShortcuts(shortcutInfos);
		}
	}

	public static void removeAllDynamicShortcuts(Context context){
		if (DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.N_MR1)) {
			return;
			}
		// Publishing chats under shortcut1, clearing every dynamic shortcut, then publishing chats
		// again under shortcut0 leaves exactly one dynamic shortcut: the chats one with id
		// shortcut0.
		buildChatsShortcut(context,"shortcut1");
		ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
		shortcutManager.removeAllDynamicShortcuts();
		buildChatsShortcut(context,"shortcut0");
	}
}
