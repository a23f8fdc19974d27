/*
 * Dialog that lets the user pick a brush color with a color picker plus shade and opacity sliders.
 * onCreate reads the starting color from the arguments. onCreateView finds the views, initViews
 * applies the sliders and the color, and bindEvents then forwards color events to the listener.
 */
package com.symezo.app.ledscreen.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symezo.app.ledscreen.R;
import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.OnColorListener;
import com.larswerkman.lobsterpicker.sliders.LobsterOpacitySlider;
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;

public class BrushColorDialog extends BaseDialog{

    /**
     * Argument key for the starting color; without it the primary theme color is used.
     */
    public static final String COLOR = "color";

    public static BrushColorDialog newInstance(){
        return new BrushColorDialog();
    }

    private LobsterPicker mLobsterPicker;
    private LobsterShadeSlider mLobsterShadeSlider;
    private LobsterOpacitySlider mLobsterOpacitySlider;
    private BrushColorDialogListener mListener;

    private int mColor;

    /**
     * Both live changes and final selections go to the same onSelectColor, so the listener cannot
     * tell one from the other.
     */
    public void bindEvents(){
        mLobsterPicker.addOnColorListener(new OnColorListener() {
            @Override
            public void onColorChanged(@ColorInt int color) {
                if(mListener!=null){
                    mListener.onSelectColor(color);
                }
            }

            @Override
            public void onColorSelected(@ColorInt int color) {
                if(mListener!=null){
                    mListener.onSelectColor(color);
                }
            }
        });
    }

    public BrushColorDialogListener getListener() {
        return mListener;
    }

    /**
     * Needs the three views found in onCreateView and mColor from onCreate; the sliders are
     * attached as decorators before the color is set.
     */
    public void initViews(){
        mLobsterPicker.addDecorator(mLobsterShadeSlider);
        mLobsterPicker.addDecorator(mLobsterOpacitySlider);
        mLobsterPicker.setColor(mColor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle arguments = getArguments();
        // Arguments are read without a null check, and newInstance sets none, so callers must set
        // a Bundle before the dialog is created.
        mColor = arguments.getInt(COLOR, getResources().getColor(R.color.colorPrimary));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brush_color_dialog, null, false);

        mLobsterPicker = view.findViewById(R.id.lobsterpicker);
        mLobsterShadeSlider = view.findViewById(R.id.shadeslider);
        mLobsterOpacitySlider = view.findViewById(R.id.opacityslider);

        initViews();
        bindEvents();

        return view;
    }

    /**
     * The listener is read on each color event, so it can be set or replaced after the dialog is
     * shown.
     */
    public void setListener(BrushColorDialogListener listener) {
        this.mListener = listener;
    }

    public interface BrushColorDialogListener{
        public void onSelectColor(int color);
    }

}
