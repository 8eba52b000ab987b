/*
 * Shows the name and type of a file that cannot be previewed, on a black background, with an
 * options button. The options dialog can copy a web link for the file, built only when every id it
 * needs is present, or start a download of the original file through the file download manager.
 */
package com.synodor.android.ui.pinpost;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.ClipboardUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class UnsupportedFileFragment extends Fragment {
    public static final String ARG_FILE = "file";
    public static final String ARG_RESOURCE_TYPE = "resourceType";
    /**
     * The key string here differs from the one PinPostPdfFragment uses for the same argument, so
     * callers must use this class's constant.
     */
    public static final String ARG_RESOURCE_ID = "resourcesId";


    private ConvoFile mConvoFile;


    String resourceId = "";

    String resourceType = "";

    public UnsupportedFileFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.unsupported_file_layout, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mConvoFile = (ConvoFile) bundle.getSerializable(ARG_FILE);
            resourceId = bundle.getString(ARG_RESOURCE_ID);
            resourceType = bundle.getString(ARG_RESOURCE_TYPE);

            // The file name, type and options button are set up only when arguments were supplied.
            view.setVisibility(View.VISIBLE);
            view.setBackgroundColor(Color.BLACK);

            TextView fileNameTV = view.findViewById(R.id.file_name);
            fileNameTV.setText(mConvoFile.getName());

            TextView fileTypeTV = view.findViewById(R.id.file_type_tv);
            fileTypeTV.setText(mConvoFile.getType());
            view.findViewById(R.id.options_btn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.options_btn).setOnClickListener(v -> showOptions());
        }
    }

    private void showOptions() {
        // The link and the download path both use the file's original name. "images" or "files"
        // chooses the link's upload type.
        String uploadType = "images";
        if (!mConvoFile.isImage()) uploadType = "files";
        // The file id is preferred, with the record id used when the file id is empty.
        String fileId = TextUtils.isEmpty(mConvoFile.getFileId()) ? mConvoFile.getId() : mConvoFile.getFileId();
        String path = FileUtils.getFilePath(resourceId, mConvoFile.getOriginalName(), mConvoFile.getAppInstanceId().intValue());


        String fileUrl = null;
        // The link is built only when every part is non-empty; otherwise it stays null, and "Copy
        // link" puts null on the clipboard.
        if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType) && !TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(uploadType) && !TextUtils.isEmpty(mConvoFile.getOriginalName())) {
            fileUrl = UrlUtils.getWelrelorLinkForFile(mConvoFile.getOriginalName(), fileId, resourceId, resourceType, "", uploadType.toLowerCase(), true);
        }
        String finalFileUrl = fileUrl;

        List<String> extraOptions = new ArrayList<>();

        extraOptions.add("Copy link");
        extraOptions.add("Download");


        final ConvoOptionsDialog convoOptionsDialog = new ConvoOptionsDialog(getContext());

        convoOptionsDialog.setTypeface(FontsUtil.openSansReg);
        // Clicks are dispatched by the label at the clicked position, so these case strings must
        // match the labels added above.
        convoOptionsDialog.setItems(extraOptions.toArray(new String[extraOptions.size()]), position -> {
            switch (extraOptions.get(position)) {
                case "Copy link":
                    ClipboardUtils.toClipboard(getContext(), "fileLink", finalFileUrl);
                    DialogsUtil.showToast(getContext(), "Copied to clipboard");
                    break;

                case "Download":
                    // The download goes through the application-wide factory context rather than
                    // this fragment's context.
                    ConvoInstanceFactory.getInstance(ConvoMain.context).getFileDownloadManager().downloadFile(null, path, mConvoFile.getOriginalName());
                    break;

            }


        });
        convoOptionsDialog.show();
    }
}
