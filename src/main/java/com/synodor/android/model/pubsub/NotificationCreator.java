/*
 * Turns a notification type and payload into the JSON string of a notification message, and offers
 * Base64 and Deflate helpers for string payloads. createNotificationObject puts the payload, its
 * type and the format "json" into a NotificationWrapper, then serializes it with the special Gson
 * parser from JSONParserUtils.
 */
package com.synodor.android.model.pubsub;

import android.content.Context;
import android.util.Base64;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

public class NotificationCreator {

	/**
	 * Type codes written to the wrapper's type field; createNotificationObject builds a wrapper
	 * only for these values.
	 */
	public static final int NOTIFICATION_TYPE_ADD_COMMENT = 1;
	public static final int NOTIFICATION_TYPE_UPDATE_FEED = 2;
	public static final int NOTIFICATION_TYPE_UPDATE_COMMENT = 8;
	public static final int NOTIFICATION_TYPE_DELETE_COMMENT = 128;
	public static final int NOTIFICATION_TYPE_LIKE_COMMENT = 256;
	public static final int NOTIFICATION_TYPE_UNLIKE_COMMENT = 512;
	public static final int NOTIFICATION_TYPE_LIKE_RESOURCE_DETAIL = 1024;
	public static final int NOTIFICATION_TYPE_UNLIKE_RESOURCE_DETAIL = 2048;
	public static final int NOTIFICATION_TYPE_UPDATE_PERMSSION = 2050;

	private Context context;
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private NotificationCreator(Context context) {
		this.context = context;
	}
	
	/**
	 * The feed update type carries no payload, so its data is dropped even when one is passed. A
	 * type that is not one of the constants, e.g. 3, produces no wrapper, and the method returns
	 * null.
	 */
	public static String createNotificationObject(int type, NotificationBase data) {
		NotificationWrapper wrapper;
		switch (type) {
		case NOTIFICATION_TYPE_UPDATE_FEED:
			 wrapper = new NotificationWrapper(type, "json", null);
			 break;
		case NOTIFICATION_TYPE_UNLIKE_RESOURCE_DETAIL:
		case NOTIFICATION_TYPE_LIKE_RESOURCE_DETAIL:
		case NOTIFICATION_TYPE_ADD_COMMENT:
		case NOTIFICATION_TYPE_DELETE_COMMENT:
		case NOTIFICATION_TYPE_UPDATE_COMMENT:
		case NOTIFICATION_TYPE_LIKE_COMMENT:
		case NOTIFICATION_TYPE_UNLIKE_COMMENT:
		case NOTIFICATION_TYPE_UPDATE_PERMSSION:
			wrapper = new NotificationWrapper(type, "json", data);
			break;
		default:
			wrapper = null;
			break;
		}
		if (wrapper != null) {
			return JSONParserUtils.getSpecialGsonParser().toJson(wrapper);
		} else {
			return null;
		}
		
	}
	
	/**
	 * Turns each character into one ISO-8859-1 byte, then Base64-encodes the bytes with NO_WRAP so
	 * the result has no line breaks.
	 */
	public static String getBase64(String inputString) throws UnsupportedEncodingException {
		return Base64.encodeToString(inputString.getBytes("ISO-8859-1"), Base64.NO_WRAP);
	}
	
	/**
	 * Deflates the ISO-8859-1 bytes and returns the compressed bytes as an ISO-8859-1 string,
	 * which maps each byte to exactly one char so the bytes can be recovered. Any exception yields
	 * an empty string.
	 */
	private static String compressString(String inputString) {
		Log.d("NotificationCreator", "Compressing String " + inputString);
		String encodedString = "";
		try {
			byte[] input = inputString.getBytes("ISO-8859-1");

			// Compress the bytes
			Deflater compresser = new Deflater();
			compresser.setInput(input);
			compresser.finish();

			ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
			byte[] compressed = new byte[1024];
			// One deflate call fills at most the 1024-byte buffer, so the loop runs until the
			// deflater reports that all output has been written.
			while (!compresser.finished()) {
				int bytesCompressed = compresser.deflate(compressed);
				bos.write(compressed, 0, bytesCompressed);
		    }

			try {
				bos.close();
			} catch (IOException e) {}
			byte[] compressedBytes = bos.toByteArray();
			Log.d("NotificationCreator", "Finished to compress string " + inputString);
			encodedString = new String(compressedBytes, "ISO-8859-1");
		} catch (Exception e) {
		}
		return encodedString;
	}
	
	public static class NotificationWrapper extends ConvoObject {
		int type;
		String format;
		NotificationBase data;
		public NotificationWrapper(int type, String format, NotificationBase data) {
			this.type = type;
			this.format = format;
			this.data = data;
		}
	}
}
