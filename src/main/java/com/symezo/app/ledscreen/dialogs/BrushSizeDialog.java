/*
 * Dialog for choosing a brush size with a seek bar, a numeric label and a live preview. onCreate
 * reads the range and starting size from the arguments, and initViews maps them onto the seek bar.
 * bindEvents turns each user drag into a size that updates the label, the preview and the
 * listener.
 */
package com.symezo.app.ledscreen.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symezo.app.ledscreen.R;
import com.symezo.app.ledscreen.models.brush.Brush;
import com.symezo.app.ledscreen.models.brush.BrushFactory;
import com.symezo.app.ledscreen.views.BrushPreviewView;

public class BrushSizeDialog extends BaseDialog{

    public static final String MAX_SIZE = "max_size";
    public static final String MIN_SIZE = "min_size";
    public static final String CURRENT_SIZE = "current_size";

    public interface BrushSizeDialogListener{
        public void onSelectBrushSize(int size);
    }

    private SeekBar mSeekBar;
    private TextView mTextView;
    private BrushPreviewView mBrushView;
    private BrushSizeDialogListener mListener;

    private int mMaxSize;
    private int mMinSize;
    private int mCurrentSize;


    private void bindEvents(){
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user count; progress changes made in code are ignored.
                if(fromUser){
                    // Progress runs from 0 to max minus min, so adding min gives the size; with
                    // min 1 and max 100, progress 49 gives size 50.
                    int size = progress+mMinSize;
                    mTextView.setText(""+size);
                    mBrushView.getBrush().setBrushSize(size);
                    mBrushView.invalidate();

                    if(mListener != null){
                        mListener.onSelectBrushSize(size);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initViews(){
        // With the defaults 1 and 100 the bar spans 0 to 99; a starting size of 20 sets progress
        // 19.
        mSeekBar.setMax(mMaxSize - mMinSize);
        // seek bar progress is offset by the minimum size
        mSeekBar.setProgress(mCurrentSize - mMinSize);
        mTextView.setText(""+mCurrentSize);

        // The preview always uses a normal brush in the primary color, whatever brush the caller
        // is using; only its size follows the seek bar.
        Brush brush = BrushFactory.createBrushWithType(BrushFactory.TYPE_NORMAL);
        brush.setColor(getResources().getColor(R.color.colorPrimary));
        brush.setBrushSize(mCurrentSize);
        mBrushView.setBrush(brush);
    }

    public static BrushSizeDialog newInstance(){
        return new BrushSizeDialog();
    }

    public BrushSizeDialogListener getListener() {
        return mListener;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Arguments are read without a null check, and newInstance sets none, so callers must set
        // a Bundle before the dialog is created.
        Bundle arguments = getArguments();
        mMaxSize = arguments.getInt(MAX_SIZE, 100);
        mMinSize = arguments.getInt(MIN_SIZE, 1);
        // Defaults: a range of 1 to 100, and the starting size falls back to the minimum.
        mCurrentSize = arguments.getInt(CURRENT_SIZE, mMinSize);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brush_size_dialog, null, false);

        mSeekBar = view.findViewById(R.id.seekbar);
        mTextView = view.findViewById(R.id.brush_size_text);
        mBrushView = view.findViewById(R.id.brush_view);

        initViews();
        bindEvents();

        return view;
    }

    public void setListener(BrushSizeDialogListener listener) {
        this.mListener = listener;
    }
}
