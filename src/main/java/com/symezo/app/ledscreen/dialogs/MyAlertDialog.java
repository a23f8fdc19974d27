/*
 * General alert dialog with an optional title, message, OK button and cancel button. onCreate
 * copies the four strings from the arguments. onCreateView hides each part whose string is null
 * and routes button clicks to the ButtonsListener.
 */
package com.symezo.app.ledscreen.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.symezo.app.ledscreen.R;

public class MyAlertDialog extends BaseDialog{

    /**
     * Each callback gets the dialog itself; the buttons never dismiss it, so the listener must
     * call dismiss when it wants the dialog closed.
     */
    public interface ButtonsListener{
        public void onCancelButtonClicked(MyAlertDialog myAlertDialog);
        public void onOkButtonClicked(MyAlertDialog myAlertDialog);
    }

    public static MyAlertDialog newInstance(){
        return new MyAlertDialog();
    }

    private TextView mTitleView;
    private TextView mMessageView;
    private Button mOKButton;
    private Button mCancelButton;

    private String mTitle;
    private String mMessage;
    private String mOKTitle;
    private String mCancelTitle;
    private ButtonsListener mButtonsListener;

    public ButtonsListener getButtonsListener() {
        return mButtonsListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle arguments = getArguments();
        // Without arguments all four strings stay null, so the dialog opens with every part
        // hidden.
        if(arguments!=null){
            // A missing key gives null, which hides the matching view.
            mTitle = arguments.getString(KEY_TITLE, null);
            mMessage = arguments.getString(KEY_MESSAGE, null);
            mOKTitle = arguments.getString(KEY_OK_BUTTON_TITLE, null);
            mCancelTitle = arguments.getString(KEY_CANCEL_BUTTON_TITLE, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog, null, false);
        mTitleView = view.findViewById(R.id.title);
        mMessageView = view.findViewById(R.id.message);
        mOKButton = view.findViewById(R.id.ok);
        mCancelButton = view.findViewById(R.id.cancel);

        // Each string either fills its view or, when null, removes the view with GONE so that it
        // takes no space.
        if(mTitle!=null){
            mTitleView.setText(mTitle);
        }else{
            mTitleView.setVisibility(View.GONE);
        }

        if(mMessage!=null){
            mMessageView.setText(mMessage);
        }else{
            mMessageView.setVisibility(View.GONE);
        }

        if(mOKTitle!=null){
            mOKButton.setText(mOKTitle);
        }else{
            mOKButton.setVisibility(View.GONE);
        }

        if(mCancelTitle != null){
            mCancelButton.setText(mCancelTitle);
        }else{
            mCancelButton.setVisibility(View.GONE);
        }

        // Listeners are attached whether or not the button is shown; a click with no
        // ButtonsListener set does nothing.
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mButtonsListener != null){
                    mButtonsListener.onOkButtonClicked(MyAlertDialog.this);
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mButtonsListener != null){
                    mButtonsListener.onCancelButtonClicked(MyAlertDialog.this);
                }
            }
        });

        return view;
    }

    /**
     * Read on each click, so it can be set before or after showing.
     */
    public void setButtonsListener(ButtonsListener buttonsListener) {
        this.mButtonsListener = buttonsListener;
    }
}
