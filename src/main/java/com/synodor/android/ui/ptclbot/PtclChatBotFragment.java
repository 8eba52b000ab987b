/*
 * Hosts a web chat page in a WebView and lets that page upload files picked from storage or taken
 * with the camera. onCreateView configures the WebView and loads the page URL from resources. The
 * page's file input reaches onShowFileChooser, which saves the WebView callback in file_path,
 * prepares camera capture files behind a FileProvider and starts a system chooser.
 * onActivityResult turns the chooser result into URIs, falls back to the camera file in
 * cam_file_data when the result carries no data, delivers them once to the saved callback and
 * clears it. Camera and storage permissions are checked before each chooser opens.
 */
package com.synodor.android.ui.ptclbot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.synodor.android.R;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.ThemeUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PtclChatBotFragment extends ConvoBaseFragment {
    private static final String TAG = PtclChatBotFragment.class.getSimpleName();
    private static String webview_url = "file:///android_res/raw/index.html";
    private WebView chat_bot_webView;
    private View titleView = null;
    private View backBtn;
    private View loadingSpinner;
    /**
     * Both request codes are 1. The chooser is started with INPUT_FILE_REQUEST_CODE, and the
     * pre-Lollipop branch of onActivityResult compares against file_req_code.
     */
    private final static int file_req_code = 1;
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private static String file_type = "image/*";
    /**
     * Single-URI callback, read only by the pre-Lollipop branch of onActivityResult.
     */
    private ValueCallback<Uri> file_data;
    /**
     * The pending WebView callback. It is set when a chooser opens and nulled after its result is
     * delivered.
     */
    private ValueCallback<Uri[]> file_path;
    private boolean multiple_files = true;
    /**
     * The "file:" URI string of the most recent camera capture file, or null when no capture file
     * is ready.
     */
    private String cam_file_data = null;

    /**
     * Gives each instance overlay mode and the right-slide animation before it is shown.
     */
    public static PtclChatBotFragment newInstance() {
      PtclChatBotFragment ptclChatBotFragment = new PtclChatBotFragment();
      ptclChatBotFragment.setOverlay(true);
      ptclChatBotFragment.setAnimationType(FragmentAnimationType.RightSlide);
        return ptclChatBotFragment;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.ptcl_chatbot_layout_fragment, container, false);

      backBtn = view.findViewById(R.id.back_btn);
      titleView = view.findViewById(R.id.title_bar);
      titleView.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));

      chat_bot_webView = view.findViewById(R.id.features_view);
      chat_bot_webView.setWebViewClient(new Browser_Home());
      WebSettings settings = chat_bot_webView.getSettings();
      // The chat page runs with JavaScript, file access and app cache turned on.
      settings.setJavaScriptEnabled(true);
      settings.setAllowFileAccess(true);
      settings.setAppCacheEnabled(true);
      // Loading is asynchronous, so loadingSpinner is found on the next line before onPageFinished
      // can run on this thread.
      loadChatBotPage();
      loadingSpinner = view.findViewById(R.id.loading_indicator);
      return view;
    }

  private void loadChatBotPage() {
    chat_bot_webView.setWebChromeClient(new WebChromeClient() {
      // Returning true means this fragment will call file_path_temp later. Returning false leaves
      // the callback unused, and the request ends.
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> file_path_temp, WebChromeClient.FileChooserParams fileChooserParams) {
        // If a permission is missing, file_permission has just requested it and this returns
        // false, so the page must ask again once permission is granted.
        if (file_permission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          file_path = file_path_temp;
          cam_file_data = null;
          Intent take_pic_intent = null;
          Intent take_vid_intent = null;

          boolean img_take = false;
          boolean vid_take = false;

          for (String acceptedType : fileChooserParams.getAcceptTypes()) {
            String[] types = acceptedType.split(", ?+");
            for (String type : types) {
              switch (type) {
                case "*/*":
                  img_take = true;
                  vid_take = true;
                  break;
                case "image/*":
                  img_take = true;
                  break;
                case "video/*":
                  vid_take = true;
                  break;
              }
            }
          }

          if (fileChooserParams.getAcceptTypes().length == 0) {
            img_take = true;
            vid_take = true;
          }

          if (img_take) {
            take_pic_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (take_pic_intent.resolveActivity(getContext().getPackageManager()) != null) {
              File photoFile = null;
              try {
                photoFile = create_image();
                take_pic_intent.putExtra("PhotoPath", cam_file_data);
              } catch (IOException ex) {
                Log.e(TAG, "Image file creation failed", ex);
              }
              if (photoFile != null) {
                // The camera writes into this file through the app's FileProvider, with a grant. Its
                // "file:" URI is what gets returned when the result carries no data.
                cam_file_data = "file:" + photoFile.getAbsolutePath();
                // The authority is the package name plus ".fileprovider", and it must match the
                // provider that the app declares.
                take_pic_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", photoFile));
                take_pic_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              } else {
                cam_file_data = null;
                take_pic_intent = null;
              }
            }
          }

          if (vid_take) {
            take_vid_intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (take_vid_intent.resolveActivity(getContext().getPackageManager()) != null) {
              File videoFile = null;
              try {
                videoFile = create_video();
              } catch (IOException ex) {
                Log.e(TAG, "Video file creation failed", ex);
              }
              if (videoFile != null) {
                // When both image and video are requested, the photo path is kept, so a
                // data-less camera result is reported as the photo file.
                if (cam_file_data == null) {
                  cam_file_data = "file:" + videoFile.getAbsolutePath();
                }
                take_vid_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", videoFile));
                take_vid_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              } else {
                cam_file_data = null;
                take_vid_intent = null;
              }
            }
          }

          Intent i = new Intent(Intent.ACTION_GET_CONTENT);
          i.addCategory(Intent.CATEGORY_OPENABLE);
          i.setType(img_take && !vid_take ? file_type : vid_take && !img_take ? "video/*" : "*/*");

          // Several picks are allowed only when multiple_files is set and the page's input asks
          // for multiple mode.
          if (multiple_files && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
          }

          Intent[] chooserIntent = null;

          // The camera intents become initial intents, shown next to the apps that can handle the
          // GET_CONTENT picker.
          if (take_pic_intent != null && take_vid_intent != null) {
            chooserIntent = new Intent[]{take_pic_intent, take_vid_intent};
          } else if (take_pic_intent != null) {
            chooserIntent = new Intent[]{take_pic_intent};
          } else if (take_vid_intent != null) {
            chooserIntent = new Intent[]{take_vid_intent};
          } else {
            chooserIntent = new Intent[0];
          }

          Intent pickerIntent = new Intent(Intent.ACTION_CHOOSER);
          pickerIntent.putExtra(Intent.EXTRA_INTENT, i);
          pickerIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
          pickerIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntent);
          // The result comes back to onActivityResult with request code 1.
          startActivityForResult(pickerIntent, INPUT_FILE_REQUEST_CODE);
          return true;
        } else {
          return false;

        }
      }
    });
    chat_bot_webView.loadUrl(getString(R.string.ptcl_url));
  }


  public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backBtn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            finish();
          }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Results for other requests, or those that arrive with no pending callback, are ignored.
        if (requestCode != INPUT_FILE_REQUEST_CODE || file_path == null) {
          return;
        }

        // A cancel still delivers null, so the pending file request on the page ends.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
          file_path.onReceiveValue(null);
          return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
          if (file_path == null) {
            return;


          }
          ClipData clipData;
          String stringData;
          // A null data Intent throws here. It is caught and leaves both values null, which leads
          // to the camera-file fallback.
          try {
            clipData = data.getClipData();
            stringData = data.getDataString();
          } catch (Exception e) {
            clipData = null;
            stringData = null;
          }
          // A camera capture writes to EXTRA_OUTPUT and may return no data, so the saved "file:"
          // path becomes the only result.
          if (clipData == null && stringData == null && cam_file_data != null) {
            results = new Uri[]{Uri.parse(cam_file_data)};
          } else {
            // With several picks, ClipData holds one item per file. For example, three picks give
            // a three-element array.
            if (clipData != null) {
              results = new Uri[clipData.getItemCount()];
              for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                results[i] = item.getUri();
              }
            } else {
              results = new Uri[]{Uri.parse(stringData)};
            }
          }
        }


        // Any result code other than OK or cancel delivers null. The callback is cleared so it is
        // used only once.
        file_path.onReceiveValue(results);
        file_path = null;
      } else {
        // The pre-Lollipop branch gives the single data URI, or null when there is no data or the
        // result is not OK.
        if (requestCode == file_req_code) {
          if (file_data == null) {
            return;
          }
          Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
          file_data.onReceiveValue(result);
          file_data = null;
        }


      }
    }

    public boolean file_permission() {
      // Below Android M, permissions are granted at install, so this returns true. From M on, both
      // storage write and camera permissions are needed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
        // Both permissions are requested together with request code 1, and the method returns
        // false so that no chooser opens this time.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        return false;
      } else {
        return true;
      }
    }



  /**
   * Hides the loading spinner once the page has finished loading.
   */
  private class Browser_Home extends WebViewClient {
    @Override
    public void onPageStarted(WebView playerWebView, String url, Bitmap favicon) {
      super.onPageStarted(playerWebView, url, favicon);
    }
    public void onPageFinished(WebView playerWebView, String url) {
      super.onPageFinished(playerWebView, url);
      loadingSpinner.setVisibility(View.GONE);
    }
  }
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }

  private File create_image() throws IOException {
    // createTempFile inserts random characters between the prefix and ".jpg", so two files in the
    // same second get different names. The file lives in the app's internal files directory.
    @SuppressLint("SimpleDateFormat") String file_name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String new_name = "img_" + file_name + "_";
    File sd_directory = getActivity().getFilesDir();

    return File.createTempFile(new_name, ".jpg", sd_directory);
  }

  private File create_video() throws IOException {
    // In SimpleDateFormat, "mm" means minutes, so this pattern gives year, minutes and seconds.
    // createTempFile still keeps each name unique.
    @SuppressLint("SimpleDateFormat") String file_name = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
    String new_name = "file_" + file_name + "_";
    File sd_directory = getActivity().getFilesDir();
    return File.createTempFile(new_name, ".3gp", sd_directory);
  }
}
