/*
 * Progress dialog with an optional title and a message, both of which can be changed while it is
 * showing through setTitle and setMessage.
 */
package com.symezo.app.ledscreen.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.app.ledscreen.R;

public class MyProgressDialog extends BaseDialog{

    public static MyProgressDialog newInstance(){
        return new MyProgressDialog();
    }

    private TextView mTitleView;
    private TextView mMessageView;
    private String mTitle;
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle arguments = getArguments();

        // If arguments exist, they overwrite any values set earlier through setTitle or
        // setMessage; without arguments those values are kept.
        if(arguments!=null){
            mTitle = arguments.getString(KEY_TITLE, null);
            // A missing title gives null, which hides the title view; a missing message gives an
            // empty string.
            mMessage = arguments.getString(KEY_MESSAGE, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_dialog, null, false);

        mTitleView = view.findViewById(R.id.title);
        mMessageView = view.findViewById(R.id.message);

        if(mTitle == null){
            mTitleView.setVisibility(View.GONE);
        }else{
            mTitleView.setText(mTitle);
        }

        mMessageView.setText(mMessage);

        return view;
    }

    /**
     * Before the view exists only the field is stored, and onCreateView applies it later;
     * afterwards the text view is updated at once.
     */
    public void setMessage(String message) {
        this.mMessage = message;

        if(mMessageView!=null){
            mMessageView.setText(mMessage);
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;

        if(mTitleView!=null){
            mTitleView.setText(mTitle);
            // Made visible again because onCreateView hides the title when it started as null.
            mTitleView.setVisibility(View.VISIBLE);
        }

    }
}
