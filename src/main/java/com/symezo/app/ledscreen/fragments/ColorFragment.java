/*
 * Edits the font and background colour of a LEDText shared with the editor's other tab. The host
 * must call setLEDText and setLEDScreenSurfaceView before the view is created. onCreateView then
 * binds the two colour rows and builds one swatch per preset pair. Every change writes into the
 * shared LEDText and the preview at once, and nothing is saved here. Free picks clear the preset
 * selection, while a preset tap sets both colours, both rows and the preview.
 */
package com.symezo.app.ledscreen.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symezo.app.ledscreen.R;
import com.symezo.app.ledscreen.models.LEDText;
import com.symezo.app.ledscreen.utils.ColorUtils;
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView;
import com.symezo.app.ledscreen.views.widget.ColorSelectionRow;

import io.github.pritavio.colorslider.ColorView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The colour tab of the LED text editor: the font and background colour of the same LEDText and
 * preview that the settings tab edits, and the preset pairs of ColorUtils.
 */
public class ColorFragment extends Fragment {
    private LEDText mLEDText;
    private LEDScreenSurfaceView mLEDScreenSurfaceView;
    private ColorSelectionRow mFontColorRow;
    private ColorSelectionRow mBgColorRow;
    private LinearLayout mPresetContainer;
    /**
     * Parallel with mPresetBgColors: index i of each array forms one pair, and the swatch loop
     * walks this array's length.
     */
    private int[] mPresetFontColors;
    private int[] mPresetBgColors;

    public void setLEDText(LEDText ledText) {
        this.mLEDText = ledText;
    }

    public void setLEDScreenSurfaceView(LEDScreenSurfaceView ledScreenSurfaceView) {
        this.mLEDScreenSurfaceView = ledScreenSurfaceView;
    }

    private void setupColorRows() {
        // Rows start on the text's current colours; a change writes to the text and the preview
        // and deselects every preset.
        mFontColorRow.setColor(mLEDText.getFontColor());
        mFontColorRow.setOnColorChanged(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer color) {
                mLEDText.setFontColor(color);
                mLEDScreenSurfaceView.setForegroundColor(color);
                clearPresetSelection();
                return Unit.INSTANCE;
            }
        });
        mBgColorRow.setColor(mLEDText.getBgColor());
        mBgColorRow.setOnColorChanged(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer color) {
                mLEDText.setBgColor(color);
                mLEDScreenSurfaceView.setBgColor(color);
                clearPresetSelection();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * A colour picked freely matches no preset pair.
     */
    private void clearPresetSelection() {
        // Every child is cast to ColorView, which holds because the container only receives the
        // swatches added in setupPresetColors.
        for (int i = 0; i < mPresetContainer.getChildCount(); i++) {
            ((ColorView) mPresetContainer.getChildAt(i)).setSelectedWithNoAnimation(false);
        }
    }

    private void setupPresetColors() {
        for (int i = 0; i < mPresetFontColors.length; i++) {
            ColorView colorView = (ColorView) LayoutInflater.from(getActivity()).inflate(R.layout.perset_color_view, mPresetContainer, false);
            // A swatch shows the font colour of its pair and is selected when the pair is the
            // text's.
            colorView.setColor(mPresetFontColors[i]);
            // A swatch is selected only when both colours of its pair match; a matching font
            // colour alone is not enough.
            if (mLEDText.getFontColor() == mPresetFontColors[i] && mLEDText.getBgColor() == mPresetBgColors[i]) {
                colorView.setSelectedWithNoAnimation(true);
            }
            mPresetContainer.addView(colorView);
            final int index = i;
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the pair already selected changes nothing.
                    if (v.isSelected()) {
                        return;
                    }
                    // Clearing first keeps at most one swatch selected.
                    clearPresetSelection();
                    v.setSelected(true);
                    mLEDText.setFontColor(mPresetFontColors[index]);
                    mLEDText.setBgColor(mPresetBgColors[index]);
                    // The rows are updated too, so their shown colours match the pair now in the
                    // text.
                    mFontColorRow.setColor(mPresetFontColors[index]);
                    mBgColorRow.setColor(mPresetBgColors[index]);
                    mLEDScreenSurfaceView.setForegroundColor(mPresetFontColors[index]);
                    mLEDScreenSurfaceView.setBgColor(mPresetBgColors[index]);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color, container, false);
        mFontColorRow = view.findViewById(R.id.fontColorRow);
        mBgColorRow = view.findViewById(R.id.bgColorRow);
        mPresetContainer = view.findViewById(R.id.preset_color_container);
        // Re-read on each view creation, so a recreated view gets a fresh set of swatches in its
        // new container.
        mPresetFontColors = ColorUtils.getPresetFontColors(getActivity());
        mPresetBgColors = ColorUtils.getPresetBgColors(getActivity());
        // Like the settings tab, the controls are bound only when the text was handed over first.
        if (mLEDText != null) {
            setupColorRows();
            setupPresetColors();
        }
        return view;
    }
}
