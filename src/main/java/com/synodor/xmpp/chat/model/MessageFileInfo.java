/*
 * Holds the metadata of a file attached to a chat message, filled from either a File model or a
 * string map through the two updateValuesFromFileData overloads, which the matching constructors
 * call. Both paths fill in missing values: fileId becomes -1, thumbnailURL falls back to fileURL,
 * and format falls back to a second source. Once the upload status means success and an item id is
 * present, both paths rebuild the file and thumbnail paths through FileUtils. Transient state such
 * as the local flag and the cached thumbnail Bitmap is not kept by Java serialization;
 * getThumbnailImage regenerates the bitmap lazily for local files and copies its size into width
 * and height. getUploadProgress blends upload and conversion progress into one value and advances
 * the conversion counter on each call.
 */
package com.synodor.xmpp.chat.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.model.file.File;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.ThumbnailUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public class MessageFileInfo implements Serializable{

	private String name;
	private String type;
	private String originalName;
	private String thumbnailName;
	private String fileNameId;
	private long fileId;
	private String thumbnailURL;
	private String fileURL;
	private String format;
	private double size;
	private float width;
	private float height;
	private float uploadProgress;
	private FileUploadManager.Status status;
	private String fileDisplayName = null;
	private String numberOfPages;
	private String preview_name;

	public class DisplayProperties {
		private int [] positionData;

		public int[] getPositionData() {
			return positionData;
		}
		public void setPositionData(int[] positionData) {
			this.positionData = positionData;
		}
	}
	/**
	 * Transient, so it is null after deserialization; reach it through getDisplayProperties, which
	 * creates it on demand.
	 */
	public transient DisplayProperties displayProperties;
	private float conversionProgress;

	public DisplayProperties getDisplayProperties(){
		if(displayProperties==null){
			displayProperties = new DisplayProperties();
		}
		return displayProperties;
	}

	public String getFileDisplayName(){
		return fileDisplayName;
	}
	public void setFileDisplayName(String displayName){
		this.fileDisplayName = displayName;
	}

	public MessageFileInfo(File file){
		updateValuesFromFileData(file);
	}

	/**
	 * Copies every argument as given, without the defaults and URL rebuilding done by the update
	 * methods, and starts conversion progress at 0.
	 */
	public MessageFileInfo(String name, String type, String originalName, String thumbnailName, String fileNameId, long fileId, String thumbnailURL, String fileURL,
						   String format, double size, float width, float height, float uploadProgress, FileUploadManager.Status status, boolean isLocal, String numberOfPages, int availablePreviews,
						   String preview_name, boolean is_voice, long duration) {
		this.name = name;
		this.type = type;
		this.originalName = originalName;
		this.thumbnailName = thumbnailName;
		this.fileNameId = fileNameId;
		this.fileId = fileId;
		this.thumbnailURL = thumbnailURL;
		this.fileURL = fileURL;
		this.format = format;
		this.size = size;
		this.width = width;
		this.height = height;
		this.uploadProgress = uploadProgress;
		this.status = status;
		this.isLocal = isLocal;
		conversionProgress = 0;
		this.numberOfPages = numberOfPages;
		this.availablePreviews = availablePreviews;
		this.preview_name = preview_name;
		this.is_voice = is_voice;
		this.duration = duration;
	}

	public MessageFileInfo(Map<String, String> fileData) {
		updateValuesFromFileData(fileData);
	}

	private int availablePreviews;
	public void updateValuesFromFileData(File file) {
		name = file.getName();
		type = file.getType();
		originalName = file.getOriginalName();
		thumbnailName = file.getThumbnailName();
		fileNameId = file.getFileNameId();
		thumbnailURL = file.getThumbnailURL();
		fileURL = file.getFileURL();
		availablePreviews = file.getAvailablePreviews();
		preview_name = file.getPreviewName();
		String fileIdString = file.getFileId();
		// A null or blank id becomes -1; a non-numeric one makes Long.valueOf throw.
		if(fileIdString != null && fileIdString.trim().length()>0) {
		     fileId = Long.valueOf(fileIdString);
		} else {
		     fileId = -1;
		}
		size = file.getSize();

		// Runs before the success rebuild below, so thumbnailURL keeps the old fileURL unless a
		// non-blank thumbnail name replaces it there.
		if(thumbnailURL==null) {
			thumbnailURL=fileURL;
		}

		format =file.getFileFormat();
		if (format == null || format.isEmpty()) {
			format = file.getFormat();
		}
		isLocal = file.isLocal();
		status = file.getLocalStatus();
		// Only a non-null bitmap is copied, so an already cached thumbnail survives when the File
		// has none.
		if (file.getThumbnailImage() != null) {
			Log.d("MessageFileInfo", "Copying thumbnail from file");
			thumbnailImage = file.getThumbnailImage();
		}

		String mFileId = file.getItemId();
		// After a successful upload with a known item id both URLs point at the stored item; a
		// non-blank thumbnail name also clears isLocal, which stops getThumbnailImage from
		// generating a bitmap from the device.
		if (status == FileUploadManager.Status.StatusSuccess && mFileId!=null) {
			if (name != null) {
				fileURL = FileUtils.getFilePath(mFileId, originalName, file.getAppInstanceId());
			}
			if (thumbnailName != null) {
				thumbnailName = thumbnailName.trim();
				if (thumbnailName.length() != 0) {
					thumbnailURL = FileUtils.getChatImageThumbnailPath(mFileId, thumbnailName, file.getAppInstanceId());
					isLocal = false;
				}
			}
		}


		width = file.getWidth();
		height = file.getHeight();
		uploadProgress = file.getUploadProgress();
		isUrlFile = file.isUrlFile();
		is_voice = file.isIs_voice();
		duration = file.getDuration();
	}

	/**
	 * Clearing the bitmap lets getThumbnailImage build it again on the next call while the file is
	 * still local.
	 */
	public void resetThumbnailImage(){
		thumbnailImage = null;
	}

	public void updateValuesFromFileData(Map<String, String> fileData){
		name = fileData.get("name");
		type = fileData.get("type");
		originalName = fileData.get("file_upload_name");
		thumbnailName = fileData.get("thumbnail_name");
		fileNameId = fileData.get("fileNameId");
		thumbnailURL = fileData.get("thumbnailURL");
		fileURL = fileData.get("uri");
		// Parsed unconditionally, so a missing or non-numeric available_previews entry throws
		// NumberFormatException.
		availablePreviews = Integer.parseInt(fileData.get("available_previews"));
		String fileIdString = fileData.get("fileId");
		if(fileIdString != null && fileIdString.trim().length()>0) {
			fileId = Long.valueOf(fileIdString);
		} else {
			fileId = -1;
		}
		// Unlike width and height, a missing size keeps the previous value rather than resetting
		// to 0.
		String sizeString = fileData.get("size");
		if(sizeString != null && sizeString.trim().length()>0) {
			size = Double.valueOf(sizeString);
		}

		if(thumbnailURL==null) {
			thumbnailURL=fileURL;
		}

		format =fileData.get("file_format");
		if (format == null || format.isEmpty()) {
			format = fileData.get("mimeType");
		}
		// Only the exact value LOCAL sets the flag; any other or missing value clears it.
		isLocal = "LOCAL".equals(fileData.get("file_source"));

		// An unknown or missing status string leaves the current status unchanged.
		String fileStatus = fileData.get("uploadStatus");
		updateStatus(fileStatus);

		String mFileId = fileData.get("itemId");

		// Same rebuild as the File path, but passes 6 where that path passes the file's app
		// instance id, and also drops the cached bitmap so the new thumbnail URL is used.
		if("uploadcomplete".equalsIgnoreCase(fileStatus) && mFileId!=null) {
			if (name != null) {
				fileURL = FileUtils.getFilePath(mFileId, originalName, 6);
			}
			if (thumbnailName != null) {
				thumbnailName= thumbnailName.trim();
				if (thumbnailName.length() != 0) {
					thumbnailURL = FileUtils.getChatImageThumbnailPath(mFileId, thumbnailName, 6);
					isLocal = false;
					thumbnailImage = null;
				}
			}
		}


		// Width, height and upload progress reset to 0 when their key is missing or blank; values
		// are trimmed before parsing.
		String widthString = fileData.get("width");
		if(widthString != null && widthString.trim().length()>0) {
			width = Float.valueOf(widthString.trim());   // parse String value to float
		} else {
			width = 0f;
		}

		String heightString = fileData.get("height");
		if(heightString != null && heightString.trim().length()>0) {
			height = Float.valueOf(heightString.trim()); // parse String value to float
		} else {
			height = 0f;
		}

		String uploadProgressString = fileData.get("uploadProgress");
		if(uploadProgressString != null && uploadProgressString.trim().length()>0) {
			uploadProgress = Float.valueOf(uploadProgressString.trim()); // parse String value to float
		} else{
			uploadProgress = 0f;
		}

		// is_voice and duration keep their previous values when the key is absent or empty.
		String isVoice = fileData.get("is_voice");
		if(isVoice != null && !isVoice.isEmpty()){
			is_voice = Boolean.parseBoolean(isVoice);
		}

		String duration = fileData.get("duration");
		if (duration != null && !duration.isEmpty()){
			this.duration = Long.valueOf(duration);
		}

		Log.d("MessageFileInfo:File-uploadProgress",fileData.get("uploadProgress"));
	}

	/**
	 * Matches case-insensitively; uploading and selected both map to StatusUploading,
	 * uploadcomplete and success both to StatusSuccess, and any other value, null included,
	 * changes nothing.
	 */
	public void updateStatus(String fileStatus){
		if("error".equalsIgnoreCase(fileStatus)) {
			status = FileUploadManager.Status.StatusError;
		} else if ("uploading".equalsIgnoreCase(fileStatus) || "selected".equalsIgnoreCase(fileStatus)) {
			status = FileUploadManager.Status.StatusUploading;
		} else if ("converting".equalsIgnoreCase(fileStatus)) {
			status = FileUploadManager.Status.StatusConverting;
		} else if("uploadcomplete".equalsIgnoreCase(fileStatus) || "success".equalsIgnoreCase(fileStatus)) {
			status = FileUploadManager.Status.StatusSuccess;
		}
	}

	public void updateStatus(FileUploadManager.Status status){
		this.status = status;
	}

	/**
	 * These transient fields are skipped by Java serialization and come back as false or null.
	 */
	private transient boolean isLocal;
	private transient Bitmap thumbnailImage;
	private transient ThumbnailUtils.Dimension thumbnailDimensions;
	private transient boolean isUrlFile;

	/**
	 * Generates a thumbnail only for a local, non-URL file with no cached bitmap, then overwrites
	 * width and height with the bitmap's size. Any failure is only logged, so the result can be
	 * null and callers must handle that.
	 */
	public Bitmap getThumbnailImage() {
		if (isLocal && thumbnailImage==null && !isUrlFile()) {
			try {
				thumbnailImage = ThumbnailUtils.generateThumbnail(Uri.parse(thumbnailURL));
				height = thumbnailImage.getHeight();
				width = thumbnailImage.getWidth();
			} catch (IOException e) {
				Log.w("ConvoChat:MessageFileInfo:getThumbnailImage", "File not found:" + thumbnailURL);
			} catch (Exception e) {
				Log.w("ConvoChat:MessageFileInfo:getThumbnailImage", "File not found:" + thumbnailURL);
			}
		}
		return thumbnailImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	public void setThumbnailName(String thumbnailName) {
		this.thumbnailName = thumbnailName;
	}

	public String getFileNameId() {
		return fileNameId;
	}

	public void setFileNameId(String fileNameId) {
		this.fileNameId = fileNameId;
	}

	public long getFileId() {
		return fileId;
	}

	/**
	 * A missing id gives the string -1.
	 */
	public String getFileIdString() {
		return fileId+"";
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getThumbnailURL() {
			return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	/**
	 * A zero width is taken from the cached bitmap, if one exists, and stored for later calls.
	 */
	public float getWidth() {
		if (width == 0 && thumbnailImage != null) {
			width = thumbnailImage.getWidth();
		}
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		if (height == 0 && thumbnailImage != null) {
			height = thumbnailImage.getHeight();
		}
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Upload counts for 70 percent, so 1.0 gives 0.7. While converting, a stepped bonus from
	 * conversionProgress is added, and that counter grows by 1 on every call, so the value moves
	 * as the UI polls: at 5 it adds 0.05, at 12 it adds 0.10 + 2/150, about 0.113, at 20 it adds
	 * 0.15 + 5/200 = 0.175, and from 27 on a flat 0.21, topping out near 0.91.
	 */
	public float getUploadProgress() {

		float progress = uploadProgress * 0.7f;
		if (status == FileUploadManager.Status.StatusConverting) {
			if (conversionProgress < 10) {
				progress = progress + conversionProgress / 100;
			}
			else if (conversionProgress < 17) {
				progress = (float) (progress +(0.10 + (conversionProgress - 10) / 150));
			}
			else if (conversionProgress < 27) {
				progress = (float) (progress +(0.15 + (conversionProgress - 15) / 200));
			}
			else{
				progress = (float) (progress +(0.21));
			}
			conversionProgress += 1;
		}
		return progress;
	}

	public void setUploadProgress(float uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public FileUploadManager.Status getStatus() {
		return status;
	}

	public void setStatus(FileUploadManager.Status status) {
		this.status = status;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * Blank input keeps the old size; non-numeric input makes Double.valueOf throw.
	 */
	public void updateSize(String sizeString){
		Log.d("MessageFileInfo:File-updateSize","String "+sizeString);
		if(sizeString != null && sizeString.trim().length()>0) {
			Log.d("MessageFileInfo:File-updateSize","Value of "+Double.valueOf(sizeString.trim()));
			size = Double.valueOf(sizeString.trim());
		}
	}

	/**
	 * Unlike updateSize, blank input resets progress to 0.
	 */
	public void updateUploadProgress(String uploadProgressString){
		Log.d("MessageFileInfo:File-uploadProgress","String "+uploadProgressString);
		if(uploadProgressString != null && uploadProgressString.trim().length()>0) {
			Log.d("MessageFileInfo:File-uploadProgress","Value of "+Float.valueOf(uploadProgressString.trim()));
			uploadProgress = Float.valueOf(uploadProgressString.trim()); // parse String value to float
		} else{
			uploadProgress = 0f;
		}
	}

	public void setThumbnailImage(Bitmap thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}

	public ThumbnailUtils.Dimension getThumbnailDimensions() {
		return thumbnailDimensions;
	}

	public void setThumbnailDimensions(ThumbnailUtils.Dimension thumbnailDimensions) {
		this.thumbnailDimensions = thumbnailDimensions;
	}

	/**
	 * Case-insensitive substring test on the format; format must be non-null.
	 */
	public boolean isImage() {
		return getFormat().toLowerCase().contains("image");
	}

	/**
	 * Only a case-sensitive .mp3 suffix on the original name counts.
	 */
	public boolean isAudio(){
		if(!TextUtils.isEmpty(originalName) && originalName.endsWith(".mp3")){
			return true;
		}
		return false;
	}

	/**
	 * Needs a thumbnail name as well as a playable type and format.
	 */
	public boolean isVideo() {
		return (getThumbnailName() != null && FileUtils.isPlayableVideo(type, format));
	}

	/**
	 * Decided purely by the substring com.box.android in the thumbnail URL.
	 */
	public boolean isBoxFile() {
		return thumbnailURL != null && thumbnailURL.contains("com.box.android");
	}

	public boolean isUrlFile() {
		return isUrlFile;
	}

	/**
	 * Package-private, so only classes in this package can change the flag.
	 */
	void setIsUrlFile(boolean isUrlFile) {
		this.isUrlFile = isUrlFile;
	}

	public int getAvailablePreviews() {
		return availablePreviews;
	}

	public String getPreview_name() {
		return preview_name;
	}

	public void setPreview_name(String preview_name) {
		this.preview_name = preview_name;
	}

	public void setAvailablePreviews(int availablePreviews) {
		this.availablePreviews = availablePreviews;
	}

	//availablePreviews is a bit mask; bit 0x100 is set when a converted preview exists
	public  boolean isConvertedToSupportedFormat() {
		// For example 257 passes and 255 fails, since only the 256 bit is tested.
		return (availablePreviews & 256) == 256;
	}

	public String getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(String numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	private boolean is_voice = false;
	/**
	 * Boxed Long, so setDuration can store null and getDuration then returns it.
	 */
	private Long duration = 0l;

	public boolean is_voice() {
		return is_voice;
	}

	public void setIs_voice(boolean is_voice) {
		this.is_voice = is_voice;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}
}
