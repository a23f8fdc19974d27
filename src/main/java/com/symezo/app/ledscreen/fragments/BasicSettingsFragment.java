/*
 * Binds a settings screen to one LEDText model and one LEDScreenSurfaceView, which the host hands
 * in through the setters before the view is created. onCreateView looks up every control and
 * builds six preset font/background color pairs. When a model is present, it then runs one setup
 * method per setting. Most of these seed their control from the model and attach a listener that
 * pushes user changes to both the surface view, for a live preview, and the model. Brightness and
 * lock-screen state go to shared preferences and Constants instead, while the preset arrays and
 * color swatches are shared by the preset, picker and color-change code.
 */
package com.symezo.app.ledscreen.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symezo.app.ledscreen.Constants;
import com.symezo.app.ledscreen.R;
import com.symezo.app.ledscreen.models.Constant;
import com.symezo.app.ledscreen.models.LEDText;
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView;
import com.sevenheaven.iosswitch.ShSwitchView;

import io.github.pritavio.colorslider.ColorPickerDialog;
import io.github.pritavio.colorslider.ColorSelector;
import io.github.pritavio.colorslider.ColorView;

public class BasicSettingsFragment extends Fragment {

    private SeekBar mResolutionSeekbar;
    private TextView mResolutionText;
    private SeekBar mTextSizeSeekbar;
    /**
     * Smallest resolution; the seek bar holds resolution minus this value, so progress 0 means 16.
     */
    private int mMinResolution = 16;
    /**
     * Same offset scheme for text size: progress 0 means size 11.
     */
    private int mMinTextSize = 11;
    private LEDScreenSurfaceView mLEDScreenSurfaceView;
    private LEDText mLEDText;
    private TextView mSpeedText;
    private SeekBar mSpeedSeekbar;
    private RadioGroup mOrientationGroup;
    private TextView mTextSizeTv;
    private RadioGroup mShapeGroup;
    private RadioGroup mBrightnessGroup;
    /**
     * Brightness read from preferences during setup; it only decides which radio button starts
     * checked.
     */
    private int mBrightness;
    private ColorView mLedBgColorView;
    private ColorView mLedFontColorView;
    private TextView mBlurRadiusTv;
    private SeekBar mBlurRadiusSeekBar;
    private View mBgColorContainer;
    private View mFontColorContainer;
    private ShSwitchView mChangeColorSwitch;
    private View mChangeColorIntervalContainer;
    private TextView mChangeColorIntervalTv;
    private SeekBar mChangeColorIntervalSeekBar;
    /**
     * Six preset font colors loaded in onCreateView; index i pairs with mPersetBgColors[i].
     */
    private int[] mPersetFontColors;
    /**
     * Background half of each preset pair, derived from the font color at the same index; also
     * passed to the surface view as the color-cycling palette.
     */
    private int[] mPersetBgColors;
    private LinearLayout mPresetContainer;
    /**
     * Root of the inflated layout, assigned at the end of onCreateView and used as the scene root
     * for the visibility transition in setupChangeColor.
     */
    private ViewGroup mRoot;
    private ShSwitchView mAnitAliasSwitch;
    private ShSwitchView mFlashSwitch;
    private ShSwitchView mLockScreenSwitch;

    private ShSwitchView mSwitchNeon;

    /**
     * Maps the stored orientation code to a radio button, then listens for changes. A stored value
     * outside 0..2 leaves no button checked. The button is checked before the listener is
     * attached, so restoring state does not call back into the view or model.
     */
    private void setUpOrientation() {
        // stored orientation: 0 = left, 1 = right, 2 = center
        int orientation = mLEDText.getOrientation();
        if (orientation == 0) {
            mOrientationGroup.check(R.id.radioLeft);
        } else if (orientation == 1) {
            mOrientationGroup.check(R.id.radioRight);
        } else if (orientation == 2) {
            mOrientationGroup.check(R.id.radioCenter);
        }

        mOrientationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioLeft:
                        mLEDScreenSurfaceView.setOrientation(LEDScreenSurfaceView.Orientation.LEFT);
                        mLEDText.setOrientation(0);
                        break;
                    case R.id.radioRight:
                        mLEDScreenSurfaceView.setOrientation(LEDScreenSurfaceView.Orientation.RIGHT);
                        mLEDText.setOrientation(1);
                        break;
                    case R.id.radioCenter:
                        mLEDScreenSurfaceView.setOrientation(LEDScreenSurfaceView.Orientation.CNETER);
                        mLEDText.setOrientation(2);
                        break;
                    // An unknown id falls back to right-aligned, code 1.
                    default:
                        mLEDScreenSurfaceView.setOrientation(LEDScreenSurfaceView.Orientation.RIGHT);
                        mLEDText.setOrientation(1);
                }
            }
        });
    }

    /**
     * Seek bar position is resolution minus mMinResolution: a saved resolution of 24 gives
     * progress 8, and dragging to 10 sets resolution 26 on the view, label and model.
     */
    private void setUpResolution() {
        if (mLEDText.getResolution() - mMinResolution >= 0) {
            mResolutionSeekbar.setProgress(mLEDText.getResolution() - mMinResolution);
        } else {
            mResolutionSeekbar.setProgress(mMinResolution);
        }
        mResolutionText.setText(String.format("%s %d", getString(R.string.resolution), mLEDText.getResolution()));
        mResolutionSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied; progress set from code during setup does not reach
                // the view or model.
                if (fromUser) {
                    mLEDScreenSurfaceView.setResolution(mMinResolution + progress);
                    mResolutionText.setText(String.format("%s %d", getString(R.string.resolution), mMinResolution + progress));
                    mLEDText.setResolution(mMinResolution + progress);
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

    /**
     * Same offset mapping as resolution with a base of 11: text size 20 shows as progress 9, and
     * progress 0 means size 11.
     */
    private void setUpTextSize() {
        if (mLEDText.getTextSize() - mMinTextSize >= 0) {
            mTextSizeSeekbar.setProgress(mLEDText.getTextSize() - mMinTextSize);
        } else {
            mTextSizeSeekbar.setProgress(mMinTextSize);
        }
        mTextSizeTv.setText(String.format("%s %d", getString(R.string.text_size), mLEDText.getTextSize()));
        mTextSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mLEDScreenSurfaceView.setTextSize(mMinTextSize + progress);
                    mTextSizeTv.setText(String.format("%s %d", getString(R.string.text_size), mMinTextSize + progress));
                    mLEDText.setTextSize(mMinTextSize + progress);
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

    /**
     * Anti-aliasing switch starts from the model flag and applies each toggle to the view and
     * model together.
     */
    private void setupAnitAlias(){
        mAnitAliasSwitch.setOn(mLEDText.isAntiAlias());
        mAnitAliasSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                mLEDScreenSurfaceView.setAntiAlias(isOn);
                mLEDText.setAntiAlias(isOn);
            }
        });
    }

    /**
     * Blur radius maps one-to-one onto a seek bar capped at 10, so progress 3 means radius 3.
     */
    private void setupBlurRadius() {
        mBlurRadiusTv.setText(getString(R.string.blur_radius) + " " + mLEDText.getBlurRadius());
        mBlurRadiusSeekBar.setMax(10);
        mBlurRadiusSeekBar.setProgress(mLEDText.getBlurRadius());
        mBlurRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mLEDText.setBlurRadius(progress);
                    mBlurRadiusTv.setText(getString(R.string.blur_radius) + " " + mLEDText.getBlurRadius());
                    mLEDScreenSurfaceView.setBlurRadius(progress);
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

    /**
     * Brightness is kept in the private Config preferences rather than the model, defaulting to
     * BRIGHTNESS_MAX. Any stored value other than the maximum selects the phone-brightness button.
     */
    private void setupBrightnessGroup() {
        final SharedPreferences preferences = getActivity().getSharedPreferences("Config", Context.MODE_PRIVATE);
        mBrightness = preferences.getInt("brightness", Constant.BRIGHTNESS_MAX);
        if (mBrightness == Constant.BRIGHTNESS_MAX) {
            mBrightnessGroup.check(R.id.brightness_max);
        } else {
            mBrightnessGroup.check(R.id.brightness_phone);
        }

        // One editor is reused for every change; apply writes asynchronously, so the value may
        // reach storage after the callback returns.
        final SharedPreferences.Editor editor = preferences.edit();

        mBrightnessGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.brightness_max:
                        editor.putInt("brightness", Constant.BRIGHTNESS_MAX);
                        editor.apply();
                        break;
                    case R.id.brightness_phone:
                        editor.putInt("brightness", Constant.BRIGHTNESS_PHONE);
                        editor.apply();
                        break;
                }
            }
        });
    }

    /**
     * Wires automatic color cycling: the switch toggles the surface view between cycling through
     * the preset pairs and fixed colors, and swaps which rows are visible. While cycling is on,
     * the manual font and background color rows are hidden and the interval row is shown.
     */
    private void setupChangeColor() {
        if(!mLEDText.isChangeColorEnable()) {
            mChangeColorIntervalContainer.setVisibility(View.GONE);
        }
        mChangeColorIntervalTv.setText(getString(R.string.change_color_interval) + " " + mLEDText.getChangeColorInterval());
        // The interval seek bar spans 0..4 and stands for intervals 1..5, so a saved interval of 3
        // gives progress 2. An interval of 0 or below clamps to progress 0.
        mChangeColorIntervalSeekBar.setMax(4);
        int index = mLEDText.getChangeColorInterval() - 1;
        if( index < 0) {
            index = 0;
        }
        mChangeColorIntervalSeekBar.setProgress(index);
        mChangeColorIntervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mLEDText.setChangeColorInterval(progress + 1);
                    mChangeColorIntervalTv.setText(getString(R.string.change_color_interval) + " " + mLEDText.getChangeColorInterval());
                    // A new interval is passed to the view through enableColorChange together with
                    // the same preset palette.
                    mLEDScreenSurfaceView.enableColorChange(mLEDText.getChangeColorInterval(), mPersetFontColors, mPersetBgColors);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mChangeColorSwitch.setOn(mLEDText.isChangeColorEnable());
        mChangeColorSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                mLEDText.setChangeColorEnable(isOn);
                if (isOn) {
                    mLEDScreenSurfaceView.enableColorChange(mLEDText.getChangeColorInterval(), mPersetFontColors, mPersetBgColors);
                } else {
                    // When cycling is turned off, whatever colors the view shows at that moment
                    // become the model's font and background colors. The swatches and preset row
                    // are then rebuilt so their selection matches those colors; calling
                    // setupLedTextColor again also replaces the swatch click listeners.
                    mLEDScreenSurfaceView.disableColorChange();
                    mLEDText.setFontColor(mLEDScreenSurfaceView.getForegroundColor());
                    mLEDText.setBgColor(mLEDScreenSurfaceView.getBgColor());
                    setupLedTextColor();
                    setupPersetColors();
                }
                // The transition must begin before the visibility changes below so that they
                // animate; mRoot is set by the time a user can toggle the switch.
                TransitionManager.beginDelayedTransition(mRoot);
                mFontColorContainer.setVisibility(isOn ? View.GONE : View.VISIBLE);
                mBgColorContainer.setVisibility(isOn ? View.GONE : View.VISIBLE);
                mChangeColorIntervalContainer.setVisibility(isOn ? View.VISIBLE : View.GONE);
            }
        });
        // Initial visibility of the manual color rows follows the saved flag, matching what the
        // listener sets on each toggle.
        mFontColorContainer.setVisibility(mLEDText.isChangeColorEnable() ? View.GONE : View.VISIBLE);
        mBgColorContainer.setVisibility(mLEDText.isChangeColorEnable() ? View.GONE : View.VISIBLE);
    }

    /**
     * Flash switch starts from the model flag and applies each toggle to the view and model
     * together.
     */
    private void setupFlashSwitch() {
        mFlashSwitch.setOn(mLEDText.isFlash());
        mFlashSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                mLEDScreenSurfaceView.setFlash(isOn);
                mLEDText.setFlash(isOn);
            }
        });
    }

    /**
     * Shows the model's font and background colors in the two swatches and opens a color picker on
     * tap. Picking a color updates the model, swatch and view at once and deselects every preset
     * swatch, so no preset appears chosen after a manual pick.
     */
    private void setupLedTextColor() {
        mLedFontColorView.setColor(mLEDText.getFontColor());
        mLedFontColorView.setSelected(true);
        mLedBgColorView.setColor(mLEDText.getBgColor());
        mLedBgColorView.setSelected(true);
        mLedFontColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getActivity());
                builder.setColor(mLedFontColorView.getColor());
                builder.setOnColorChangedListener(new ColorSelector.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mLEDText.setFontColor(color);
                        mLedFontColorView.setColor(color);
                        mLEDScreenSurfaceView.setForegroundColor(color);
                        // This is the same layout as mPresetContainer; the no-animation variant
                        // deselects each swatch instantly.
                        LinearLayout container = getView().findViewById(R.id.preset_color_container);
                        for (int i = 0; i < container.getChildCount(); i++) {
                            ((ColorView) container.getChildAt(i)).setSelectedWithNoAnimation(false);
                        }
                    }
                });
                builder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dialogBgColor));
                builder.setPresetColors(Constants.colors);
                builder.create().show();
            }
        });

        // The background swatch follows the same flow as the font swatch but writes the background
        // color.
        mLedBgColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getActivity());
                builder.setColor(mLedBgColorView.getColor());
                builder.setOnColorChangedListener(new ColorSelector.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mLEDText.setBgColor(color);
                        mLedBgColorView.setColor(color);
                        mLEDScreenSurfaceView.setBgColor(color);
                        LinearLayout container = getView().findViewById(R.id.preset_color_container);
                        for (int i = 0; i < container.getChildCount(); i++) {
                            ((ColorView) container.getChildAt(i)).setSelectedWithNoAnimation(false);
                        }
                    }
                });
                builder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dialogBgColor));
                builder.setPresetColors(Constants.colors);
                builder.create().show();
            }
        });
    }

    /**
     * Lock-screen state is read from and written to Constants, not the model; every switch to on
     * also shows the lock-screen permission dialog.
     */
    private void setupLockScreenSwitch() {
        mLockScreenSwitch.setOn(Constants.getLockScreenType(getActivity()) == Constants.LockScreenType.LEDText);
        mLockScreenSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                Constants.setLockScreenType(getActivity(), isOn ? Constants.LockScreenType.LEDText : Constants.LockScreenType.None);
                if (isOn) {
                    Constants.showLockScreenPermissionDialog(getActivity());
                }
            }
        });
    }

    /**
     * Toggling neon mode updates the model. Switching it on with a blur below 2 raises the blur to
     * 2 in the model, seek bar, label and view, while switching it off leaves the blur unchanged.
     */
    private void setupNeonMode() {
        mSwitchNeon.setOn(mLEDText.isNeonMode());
        mSwitchNeon.setOnSwitchStateChangeListener(isOn -> {
            mLEDText.setNeonMode(isOn);
            // neon mode needs at least a small blur to glow
            if(isOn && mLEDText.getBlurRadius() < 2){
                mLEDText.setBlurRadius(2);
                // The blur listener ignores this call because it is not from the user, so the
                // label and view are updated explicitly below.
                mBlurRadiusSeekBar.setProgress(2);
                mBlurRadiusTv.setText(getString(R.string.blur_radius) + " " + mLEDText.getBlurRadius());
                mLEDScreenSurfaceView.setBlurRadius(2);
            }
            mLEDScreenSurfaceView.setNeonMode(isOn);
        });
    }

    /**
     * Rebuilds the preset row, clearing it first so that a second call from the color-cycling
     * switch does not duplicate swatches. Each swatch shows only its font color. It starts
     * selected when both the model's font and background colors match that pair. Returns early if
     * the view has not been created yet.
     */
    private void setupPersetColors() {
        if (mPresetContainer == null) {
            return;
        }
        mPresetContainer.removeAllViews();
        final LinearLayout container = mPresetContainer;
        // Loops over the background array's length; both arrays hold six entries.
        for (int i = 0; i < mPersetBgColors.length; i++) {
            ColorView colorView = (ColorView) LayoutInflater.from(getActivity()).inflate(R.layout.perset_color_view, container, false);
            colorView.setColor(mPersetFontColors[i]);
            container.addView(colorView);
            if (mLEDText.getFontColor() == mPersetFontColors[i] && mLEDText.getBgColor() == mPersetBgColors[i]) {
                colorView.setSelected(true);
            }
            // Index captured for the click listener so each swatch applies its own pair.
            final int index = i;
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an already selected swatch does nothing. Otherwise the pair is
                    // applied to the model, both swatches and the view, and every other selected
                    // swatch is deselected.
                    if (!v.isSelected()) {
                        v.setSelected(true);
                        int fontColor = mPersetFontColors[index];
                        int bgColor = mPersetBgColors[index];
                        mLEDText.setFontColor(fontColor);
                        mLEDText.setBgColor(bgColor);
                        mLedFontColorView.setColor(fontColor);
                        mLedBgColorView.setColor(bgColor);
                        mLEDScreenSurfaceView.setForegroundColor(fontColor);
                        mLEDScreenSurfaceView.setBgColor(bgColor);
                        for (int i = 0; i < container.getChildCount(); i++) {
                            if (container.getChildAt(i) != v && container.getChildAt(i).isSelected()) {
                                container.getChildAt(i).setSelected(false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Seeds the shape buttons from the surface view's current point type rather than the model,
     * falling back to circle. The button is checked before the listener exists, so this does not
     * write back.
     */
    private void setupShapeGroup(){
        switch (mLEDScreenSurfaceView.getPointType()){
            case CIRCLE:
                mShapeGroup.check(R.id.circle);
                break;
            case RECT:
                mShapeGroup.check(R.id.rect);
                break;
            case STAR:
                mShapeGroup.check(R.id.star);
                break;
            case FLOWER:
                mShapeGroup.check(R.id.flower);
                break;
            case FISH:
                mShapeGroup.check(R.id.fish);
                break;
            case TREE:
                mShapeGroup.check(R.id.tree);
                break;
            case CHECKEN:
                mShapeGroup.check(R.id.checken);
                break;
            default:
                mShapeGroup.check(R.id.circle);
                break;
        }

        mShapeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.circle:
                        mLEDScreenSurfaceView.setPointType(LEDScreenSurfaceView.PointType.CIRCLE);
                        break;
                    case R.id.rect:
                        mLEDScreenSurfaceView.setPointType(LEDScreenSurfaceView.PointType.RECT);
                        break;
                    case R.id.star:
                        mLEDScreenSurfaceView.setPointType(LEDScreenSurfaceView.PointType.STAR);
                        break;
                    case R.id.flower:
                        mLEDScreenSurfaceView.setPointType(LEDScreenSurfaceView.PointType.FLOWER);
                        break;
                    case R.id.fish:
                        mLEDScreenSurfaceView.setPointType(LEDScreenSurfaceView.PointType.FISH);
                        break;
                    case R.id.tree:
                        mLEDScreenSurfaceView.setPointType(LEDScreenSurfaceView.PointType.TREE);
                        break;
                    case R.id.checken:
                        mLEDScreenSurfaceView.setPointType(LEDScreenSurfaceView.PointType.CHECKEN);
                        break;
                }
                // After any check change the model stores the view's point type value; an
                // unrecognised id leaves the type as it was and stores that.
                mLEDText.setShape(mLEDScreenSurfaceView.getPointType().getValue());
            }
        });
    }

    public LEDScreenSurfaceView getLEDScreenSurfaceView() {
        return mLEDScreenSurfaceView;
    }

    /**
     * Must be supplied before onCreateView, since the setup methods and listeners call this view
     * directly.
     */
    public void setLEDScreenSurfaceView(LEDScreenSurfaceView LEDScreenSurfaceView) {
        mLEDScreenSurfaceView = LEDScreenSurfaceView;
    }

    public LEDText getLEDText() {
        return mLEDText;
    }

    /**
     * Must be set before onCreateView; when it is null, no control is wired up. The fragment
     * writes into this same object as the user edits, so the caller sees the changes.
     */
    public void setLEDText(LEDText LEDText) {
        mLEDText = LEDText;
    }

    /**
     * The initial progress is 101 minus the stored interval, and the listener turns progress back
     * into max minus progress plus 1. With a maximum of 100, a stored interval of 31 shows as
     * progress 70, and dragging to 70 gives 100 − 70 + 1 = 31. The label shows the progress, not
     * the interval.
     */
    private void setupSpeed(){
        // speed is stored as a frame interval, so the seek bar is inverted
        int progress = 101 - mLEDText.getSpeed();
        mSpeedSeekbar.setProgress(progress);
        mSpeedText.setText(String.format("%s %d", getString(R.string.speed), progress));
        mSpeedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int interval = seekBar.getMax() - progress + 1;
                    mLEDScreenSurfaceView.setInterval(interval);
                    mSpeedText.setText(String.format("%s %d", getString(R.string.speed), progress));
                    mLEDText.setSpeed(interval);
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the root element are not applied.
        View view = inflater.inflate(R.layout.fragment_basic_settings, null, false);
        mResolutionSeekbar = view.findViewById(R.id.resolutionSeekbar);
        mResolutionText = view.findViewById(R.id.resolutionText);
        mTextSizeSeekbar = view.findViewById(R.id.textSizeSeekbar);
        mTextSizeTv = view.findViewById(R.id.textSizeTv);
        mOrientationGroup = view.findViewById(R.id.orientationGroup);
        mSpeedSeekbar = view.findViewById(R.id.speedSeekbar);
        mSpeedText = view.findViewById(R.id.speedText);
        mAnitAliasSwitch = view.findViewById(R.id.switchAntialias);
        mShapeGroup = view.findViewById(R.id.shapeRadioGroup);
        mFlashSwitch = view.findViewById(R.id.switchFlash);
        mLockScreenSwitch = view.findViewById(R.id.switchLockScreen);
        mBrightnessGroup = view.findViewById(R.id.brightness);
        mLedFontColorView = view.findViewById(R.id.led_font_color);
        mLedBgColorView = view.findViewById(R.id.led_bg_color);
        mBlurRadiusTv = view.findViewById(R.id.blurRadius);
        mBlurRadiusSeekBar = view.findViewById(R.id.blurRadiusSeekBar);
        mFontColorContainer = view.findViewById(R.id.fontColorContainer);
        mBgColorContainer = view.findViewById(R.id.bgColorContainer);
        mChangeColorIntervalContainer = view.findViewById(R.id.changeColorIntervalContainer);
        mChangeColorSwitch = view.findViewById(R.id.enableChangeColor);
        mChangeColorIntervalTv = view.findViewById(R.id.changeColorIntervalTv);
        mChangeColorIntervalSeekBar = view.findViewById(R.id.changeColorIntervalSeekBar);
        mPresetContainer = view.findViewById(R.id.preset_color_container);
        mSwitchNeon = view.findViewById(R.id.switchNeon);

        // Preset font colors come from six color resources; getResources needs the fragment to be
        // attached.
        mPersetFontColors = new int[6];
        mPersetFontColors[0] = getResources().getColor(R.color.color1Font);
        mPersetFontColors[1] = getResources().getColor(R.color.color2Font);
        mPersetFontColors[2] = getResources().getColor(R.color.color3Font);
        mPersetFontColors[3] = getResources().getColor(R.color.color4Font);
        mPersetFontColors[4] = getResources().getColor(R.color.color5Font);
        mPersetFontColors[5] = getResources().getColor(R.color.color6Font);

        // each preset background is a dark version of its font color
        mPersetBgColors = new int[6];
        for (int i = 0; i < mPersetFontColors.length; i++) {
            float[] hsv = new float[3];
            // Converts to HSV and forces the value component to 0.2, keeping hue and saturation:
            // pure red (255, 0, 0) becomes (0°, 1, 0.2), about (51, 0, 0).
            Color.RGBToHSV(Color.red(mPersetFontColors[i]), Color.green(mPersetFontColors[i]), Color.blue(mPersetFontColors[i]), hsv);
            hsv[2] = 0.2f;
            mPersetBgColors[i] = Color.HSVToColor(hsv);
        }

        // Each setup method reads the model and attaches listeners. The preset arrays are built
        // above because setupPersetColors and setupChangeColor use them.
        if (mLEDText != null) {
            setUpResolution();
            setUpTextSize();
            setUpOrientation();
            setupSpeed();
            setupAnitAlias();
            setupShapeGroup();
            setupFlashSwitch();
            setupLockScreenSwitch();
            setupBrightnessGroup();
            setupLedTextColor();
            setupPersetColors();
            setupBlurRadius();
            setupChangeColor();
            setupNeonMode();
            // If color cycling was saved as on, the view is told to cycle immediately with the
            // interval and preset palette.
            if(mLEDText.isChangeColorEnable()){
                mLEDScreenSurfaceView.enableColorChange(mLEDText.getChangeColorInterval(), mPersetFontColors, mPersetBgColors);
            }
        }
        mRoot = (ViewGroup) view;
        return view;
    }

}
