/*
 * Dialog that plays a saved GIF and offers share, cancel and delete. The path is given through
 * setGifPath before the view is built. onCreateView loads the GIF and puts its file size in the
 * title, and onClick routes the three buttons. Each button closes the dialog, except share when no
 * path is set.
 */
package com.symezo.app.ledscreen.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.symezo.app.ledscreen.Constants;
import com.symezo.app.ledscreen.R;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPreviewDialog extends BaseDialog implements View.OnClickListener{

    private TextView mTitleView;
    private GifImageView mGifImageView;
    private Button mShareButton;
    private Button mCancelButton;
    private Button mDeleteButton;

    /**
     * Held only in this field, not in the arguments or in saved state.
     */
    private String mGifPath;

    public String getGifPath() {
        return mGifPath;
    }

    @Override
    public void onClick(View v) {
        if(v == mShareButton){
            // With no path, share returns early and the dialog stays open.
            if(mGifPath==null){
                return;
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            // The file is shared through a content URI from Constants.getFileUri, sent as
            // ACTION_SEND with a generic image type inside a chooser.
            final Uri contentUri = Constants.getFileUri(getActivity(), new File(mGifPath));
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, ""));

            dismiss();
        }else if(v == mCancelButton){
            dismiss();
        }else if(v == mDeleteButton){
            // With no path there is nothing to delete. The result of delete is ignored, and the
            // dialog closes either way.
            if(mGifPath!=null){
                File f = new File(mGifPath);
                if(f.exists()){
                    f.delete();
                }
            }
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gif_preview, null, false);
        mTitleView = view.findViewById(R.id.title);
        mShareButton = view.findViewById(R.id.share);
        mCancelButton = view.findViewById(R.id.cancel);
        mDeleteButton = view.findViewById(R.id.delete);

        mShareButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);

        mGifImageView = view.findViewById(R.id.gif_iv);

        // If loading fails, the IOException is only printed, leaving the image empty and the title
        // as the layout set it.
        if(mGifPath!=null) {
            try {
                GifDrawable gifDrawable = new GifDrawable(mGifPath);
                mGifImageView.setImageDrawable(gifDrawable);

                String fileSize = Constants.getFileSize(new File(mGifPath));
                // The title reads as the preview string followed by the file size in parentheses.
                String title = getString(R.string.preview) + "(" + fileSize + ")";
                mTitleView.setText(title);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    public void setGifPath(String gifPath) {
        this.mGifPath = gifPath;
    }
}
