/*
 * Builds the settings editor around one live preview. onCreate looks up the views, loads both data
 * objects, hands them to the preview, then runs one setup method per control group. Each setup
 * method first seeds its control from the data and then installs a listener. Text-scroll listeners
 * mutate mData and push it back through updatePreview. Border listeners mutate mBorderData and
 * push it through setBorderMarqueeData. Tapping the preview either plays or, for a border without
 * pro, shows the upgrade dialog.
 */
package com.symezo.app.ledscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sevenheaven.iosswitch.ShSwitchView;
import com.symezo.app.ledscreen.models.BorderMarqueeData;
import com.symezo.app.ledscreen.models.TextScrollData;
import com.symezo.app.ledscreen.utils.DialogUtils;
import com.symezo.app.ledscreen.views.TextScrollView;
import com.umeng.analytics.MobclickAgent;

import io.github.pritavio.colorslider.ColorPickerDialog;
import io.github.pritavio.colorslider.ColorSelector;
import io.github.pritavio.colorslider.ColorView;

/**
 * Edits the text-scroll settings and opens TextScrollPlayActivity.
 * The preview shares mData and mBorderData with the controls, so each change shows at once; both
 * are saved on pause, where TextScrollPlayActivity reads them.
 */
public class TextScrollActivity extends AppCompatActivity {

    /**
     * Doubles as the play button through the click listener set at the end of onCreate.
     */
    private TextScrollView mTextScrollView;
    private EditText mEditText;
    private RadioGroup mDirectionGroup;
    private TextView mSpeedText;
    private SeekBar mSpeedSeekbar;
    private TextView mFontSizeText;
    private SeekBar mFontSizeSeekbar;
    private RadioGroup mBrushGroup;
    private ShSwitchView mFlashSwitch;
    private ShSwitchView mChangeColorSwitch;
    /**
     * Shown only while colour change is on, the opposite of the font and background containers.
     */
    private View mChangeColorIntervalContainer;
    private TextView mChangeColorIntervalText;
    private SeekBar mChangeColorIntervalSeekbar;
    private View mFontColorContainer;
    private View mBgColorContainer;
    private ColorView mFontColorView;
    private ColorView mBgColorView;
    /**
     * The activity's content frame, used as the scene root so visibility changes animate across
     * the whole screen.
     */
    private ViewGroup mRoot;

    private ShSwitchView mBorderSwitch;
    private LinearLayout mBorderWrapper;
    private ColorView mBorderPrimaryColorView;
    private ColorView mBorderAccentColorView;
    private SeekBar mBorderWidthSeekBar;
    private SeekBar mBorderSpeedSeekBar;
    private SeekBar mBorderRadiusSeekBar;

    /**
     * Loaded in onCreate before any setup method runs; every setup method reads it and every text
     * listener writes it.
     */
    private TextScrollData mData;
    /**
     * The border settings, edited by setupBorder and saved under the text-scroll border key in
     * onPause.
     */
    private BorderMarqueeData mBorderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_scroll);

        mTextScrollView = findViewById(R.id.text_scroll);
        mEditText = findViewById(R.id.text);
        mDirectionGroup = findViewById(R.id.directionGroup);
        mSpeedText = findViewById(R.id.speedText);
        mSpeedSeekbar = findViewById(R.id.speedSeekbar);
        mFontSizeText = findViewById(R.id.fontSizeText);
        mFontSizeSeekbar = findViewById(R.id.fontSizeSeekbar);
        mBrushGroup = findViewById(R.id.brushGroup);
        mFlashSwitch = findViewById(R.id.switchFlash);
        mChangeColorSwitch = findViewById(R.id.switchChangeColor);
        mChangeColorIntervalContainer = findViewById(R.id.changeColorIntervalContainer);
        mChangeColorIntervalText = findViewById(R.id.changeColorIntervalText);
        mChangeColorIntervalSeekbar = findViewById(R.id.changeColorIntervalSeekbar);
        mFontColorContainer = findViewById(R.id.fontColorContainer);
        mBgColorContainer = findViewById(R.id.bgColorContainer);
        mFontColorView = findViewById(R.id.fontColor);
        mBgColorView = findViewById(R.id.bgColor);
        mRoot = findViewById(android.R.id.content);

        mBorderSwitch = findViewById(R.id.switchBorder);
        mBorderWrapper = findViewById(R.id.borderColorWrapper);
        mBorderPrimaryColorView = findViewById(R.id.borderPrimaryColor);
        mBorderAccentColorView = findViewById(R.id.borderAccentColor);
        mBorderWidthSeekBar = findViewById(R.id.borderWidth);
        mBorderSpeedSeekBar = findViewById(R.id.borderSpeed);
        mBorderRadiusSeekBar = findViewById(R.id.borderRadius);

        // Must come before the setup calls, which all read the loaded values to seed their
        // controls.
        mData = TextScrollData.getData(this);
        mBorderData = BorderMarqueeData.getTextScrollData(this);
        // The preview keeps these same objects, so later setters only need to re-push them to take
        // effect.
        mTextScrollView.setTextScrollData(mData);
        mTextScrollView.setBorderMarqueeData(mBorderData);

        // Each setup sets its control's value before adding the listener, so the initial fill
        // never writes back into the data.
        setupText();
        setupDirection();
        setupSpeed();
        setupFontSize();
        setupBrush();
        setupFlash();
        setupColors();
        setupChangeColor();
        setupBorder();

        mTextScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playing with the border marquee enabled requires pro. Otherwise only the upgrade
                // dialog is shown.
                if (mBorderData.isEnable() && !Constants.isPro(TextScrollActivity.this)) {
                    // No playback starts in this branch; the user stays in the editor.
                    DialogUtils.showUpgradeProDialog(TextScrollActivity.this, getResources().getString(R.string.border_marquee_pro_tips));
                } else {
                    // The play screen gets no extras: onPause runs as it starts and saves both
                    // objects for it to read.
                    startActivity(new Intent(TextScrollActivity.this, TextScrollPlayActivity.class));
                }
            }
        });
    }

    /**
     * Hands the changed data to the preview, which marks it for a rebuild and restarts or stops
     * the colour timer.
     */
    private void updatePreview() {
        mTextScrollView.setTextScrollData(mData);
    }

    private void setupText() {
        // Filled before the watcher is added, so loading the stored text does not trigger a write
        // or a preview rebuild.
        mEditText.setText(mData.getText());
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke rewrites the text and rebuilds the preview; an empty field
                // stores an empty string.
                mData.setText(s.toString());
                updatePreview();
            }
        });
    }

    private void setupDirection() {
        // A stored direction matching none of the three constants leaves no button checked.
        if (mData.getDirection() == TextScrollData.LEFT) {
            mDirectionGroup.check(R.id.directionLeft);
        } else if (mData.getDirection() == TextScrollData.RIGHT) {
            mDirectionGroup.check(R.id.directionRight);
        } else if (mData.getDirection() == TextScrollData.STATIC) {
            mDirectionGroup.check(R.id.directionStatic);
        }

        mDirectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id leaves the direction unchanged, but the preview still restarts
                // below.
                switch (checkedId) {
                    case R.id.directionLeft:
                        mData.setDirection(TextScrollData.LEFT);
                        break;
                    case R.id.directionRight:
                        mData.setDirection(TextScrollData.RIGHT);
                        break;
                    case R.id.directionStatic:
                        mData.setDirection(TextScrollData.STATIC);
                        break;
                    default:
                        break;
                }
                // Starts the text again from the new direction's start position.
                mTextScrollView.restart();
            }
        });
    }

    private void setupSpeed() {
        // Progress is the index into SPEEDS. A stored speed not in the table shows as index 0.
        int index = 0;
        // There is no break, so if a speed appears twice in the table the last matching index
        // wins.
        for (int i = 0; i < TextScrollData.SPEEDS.length; i++) {
            if (TextScrollData.SPEEDS[i] == mData.getSpeed()) {
                index = i;
            }
        }
        // With max at length - 1, every progress value is a valid index into SPEEDS.
        mSpeedSeekbar.setMax(TextScrollData.SPEEDS.length - 1);
        mSpeedSeekbar.setProgress(index);
        // The label is one-based: index 0 shows as speed 1, and index 3 as speed 4.
        mSpeedText.setText(String.format("%s %d", getString(R.string.speed), index + 1));
        mSpeedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back, so a programmatic setProgress never changes the
                // data.
                if (fromUser) {
                    mData.setSpeed(TextScrollData.SPEEDS[progress]);
                    mSpeedText.setText(String.format("%s %d", getString(R.string.speed), progress + 1));
                    updatePreview();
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

    private void setupFontSize() {
        // Progress is the offset from MIN_FONT_SIZE, so the bar spans MIN_FONT_SIZE to MAX_FONT_SIZE.
        mFontSizeSeekbar.setMax(TextScrollData.MAX_FONT_SIZE - TextScrollData.MIN_FONT_SIZE);
        // A stored size outside the range is clamped by the SeekBar, while the label below still
        // shows the stored value.
        mFontSizeSeekbar.setProgress(mData.getFontSize() - TextScrollData.MIN_FONT_SIZE);
        mFontSizeText.setText(String.format("%s %d", getString(R.string.text_size), mData.getFontSize()));
        mFontSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0 maps back to MIN_FONT_SIZE and the maximum progress maps to
                    // MAX_FONT_SIZE, the inverse of the setProgress above.
                    mData.setFontSize(TextScrollData.MIN_FONT_SIZE + progress);
                    mFontSizeText.setText(String.format("%s %d", getString(R.string.text_size), mData.getFontSize()));
                    updatePreview();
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

    private void setupBrush() {
        // A brush value matching none of the three constants leaves no button checked.
        if (mData.getBrush() == TextScrollData.BRUSH_NORMAL) {
            mBrushGroup.check(R.id.brushNormal);
        } else if (mData.getBrush() == TextScrollData.BRUSH_BLUR) {
            mBrushGroup.check(R.id.brushBlur);
        } else if (mData.getBrush() == TextScrollData.BRUSH_NEON) {
            mBrushGroup.check(R.id.brushNeon);
        }

        mBrushGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id leaves the brush unchanged, but the preview is still rebuilt.
                switch (checkedId) {
                    case R.id.brushNormal:
                        mData.setBrush(TextScrollData.BRUSH_NORMAL);
                        break;
                    case R.id.brushBlur:
                        mData.setBrush(TextScrollData.BRUSH_BLUR);
                        break;
                    case R.id.brushNeon:
                        mData.setBrush(TextScrollData.BRUSH_NEON);
                        break;
                    default:
                        break;
                }
                updatePreview();
            }
        });
    }

    private void setupFlash() {
        // Set before the listener is added, so the stored flag does not echo back through it.
        mFlashSwitch.setOn(mData.isFlash());
        mFlashSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                mData.setFlash(isOn);
                updatePreview();
            }
        });
    }

    /**
     * A tap on the colour view opens the picker on its colour, with the preset palette. Each pick
     * goes to the listener at once, without waiting for the dialog to close.
     */
    private void setupColorPicker(final ColorView colorView, final ColorSelector.OnColorChangedListener listener) {
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(TextScrollActivity.this);
                // The picker opens on the colour the view currently shows, which the listeners
                // keep in step with the data.
                builder.setColor(colorView.getColor());
                builder.setOnColorChangedListener(listener);
                builder.setBackgroundColor(ContextCompat.getColor(TextScrollActivity.this, R.color.dialogBgColor));
                builder.setPresetColors(Constants.colors);
                builder.create().show();
            }
        });
    }

    private void setupColors() {
        mFontColorView.setColor(mData.getFontColor());
        mFontColorView.setSelected(true);
        mBgColorView.setColor(mData.getBgColor());
        mBgColorView.setSelected(true);

        // Each pick updates three things together: the data, the swatch and the preview.
        setupColorPicker(mFontColorView, new ColorSelector.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mData.setFontColor(color);
                mFontColorView.setColor(color);
                updatePreview();
            }
        });

        setupColorPicker(mBgColorView, new ColorSelector.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mData.setBgColor(color);
                mBgColorView.setColor(color);
                updatePreview();
            }
        });
    }

    private void setupChangeColor() {
        // Progress is the index into COLOR_INTERVAL.
        mChangeColorIntervalSeekbar.setMax(TextScrollData.COLOR_INTERVAL.length - 1);
        // The stored value is turned into its table index, so the bar's range matches
        // COLOR_INTERVAL.
        mChangeColorIntervalSeekbar.setProgress(mData.getChangeColorIntervalIndex());
        // The label shows the interval value itself, not the bar position.
        mChangeColorIntervalText.setText(getString(R.string.text_scroll_change_color_interval) + " " + mData.getChangeColorInterval());
        mChangeColorIntervalSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is always in range here because the max was set to length - 1
                    // above.
                    mData.setChangeColorInterval(TextScrollData.COLOR_INTERVAL[progress]);
                    mChangeColorIntervalText.setText(getString(R.string.text_scroll_change_color_interval) + " " + mData.getChangeColorInterval());
                    updatePreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mChangeColorSwitch.setOn(mData.isChangeColorEnable());
        mChangeColorSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                mData.setChangeColorEnable(isOn);
                updatePreview();
                if (!isOn) {
                    // The colour timer wrote its last colours into mData, which become the
                    // shown pair.
                    mFontColorView.setColor(mData.getFontColor());
                    mBgColorView.setColor(mData.getBgColor());
                }
                // Must come before the visibility change so the transition captures the old layout
                // and animates to the new one.
                TransitionManager.beginDelayedTransition(mRoot);
                showChangeColorViews(isOn);
            }
        });
        // Matches the initial visibility to the stored state, without an animation.
        showChangeColorViews(mData.isChangeColorEnable());
    }

    /**
     * While the colour changes by itself, the font and background colours are not picked.
     */
    private void showChangeColorViews(boolean changeColor) {
        mFontColorContainer.setVisibility(changeColor ? View.GONE : View.VISIBLE);
        mBgColorContainer.setVisibility(changeColor ? View.GONE : View.VISIBLE);
        mChangeColorIntervalContainer.setVisibility(changeColor ? View.VISIBLE : View.GONE);
    }

    private void setupBorder() {
        mBorderSwitch.setOn(mBorderData.isEnable());
        mBorderWrapper.setVisibility(mBorderData.isEnable() ? View.VISIBLE : View.GONE);
        mBorderPrimaryColorView.setColor(mBorderData.getPrimaryColor());
        mBorderAccentColorView.setColor(mBorderData.getAccentColor());
        mBorderPrimaryColorView.setSelected(true);
        mBorderAccentColorView.setSelected(true);
        // Same mappings as the art scroll border: speed progress 0 to 10 is speed 1 to 11, width 0
        // to 5 is ratio 0.01 to 0.06, and radius 0 to 50 is ratio 0 to 0.50.
        mBorderSpeedSeekBar.setMax(10);
        mBorderWidthSeekBar.setMax(5);
        mBorderRadiusSeekBar.setMax(50);
        // Worked through: width ratio 0.03 gives progress 2, and the listener maps it back as (2 +
        // 1) / 100 = 0.03. Speed 6 gives progress 5, and radius ratio 0.25 gives progress 25.
        mBorderWidthSeekBar.setProgress((int) (mBorderData.getWidthRatio() * 100) - 1);
        mBorderSpeedSeekBar.setProgress((int) mBorderData.getSpeed() - 1);
        mBorderRadiusSeekBar.setProgress((int) (mBorderData.getRadiusRatio() * 100));

        mBorderSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Started before the wrapper's visibility changes so the show or hide animates.
                TransitionManager.beginDelayedTransition(mRoot);
                mBorderData.setEnable(isOn);
                mBorderWrapper.setVisibility(mBorderData.isEnable() ? View.VISIBLE : View.GONE);
                // Border changes are pushed to the preview this way, not through updatePreview,
                // which carries only the text data.
                mTextScrollView.setBorderMarqueeData(mBorderData);
            }
        });

        setupColorPicker(mBorderPrimaryColorView, new ColorSelector.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mBorderData.setPrimaryColor(color);
                mBorderPrimaryColorView.setColor(color);
                mTextScrollView.setBorderMarqueeData(mBorderData);
            }
        });

        setupColorPicker(mBorderAccentColorView, new ColorSelector.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mBorderData.setAccentColor(color);
                mBorderAccentColorView.setColor(color);
                mTextScrollView.setBorderMarqueeData(mBorderData);
            }
        });

        // One listener serves all three bars, and identity comparison picks the field to change; a
        // bar matching none of them only re-pushes unchanged data.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (seekBar == mBorderWidthSeekBar) {
                        mBorderData.setWidthRatio((progress + 1) / 100.0f);
                    } else if (seekBar == mBorderSpeedSeekBar) {
                        mBorderData.setSpeed(progress + 1);
                    } else if (seekBar == mBorderRadiusSeekBar) {
                        mBorderData.setRadiusRatio(progress / 100.0f);
                    }
                    mTextScrollView.setBorderMarqueeData(mBorderData);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        mBorderWidthSeekBar.setOnSeekBarChangeListener(listener);
        mBorderSpeedSeekBar.setOnSeekBarChangeListener(listener);
        mBorderRadiusSeekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, before TextScrollPlayActivity reads them.
        mData.save(this);
        // Stored through the text-scroll border accessor, the counterpart of getTextScrollData in
        // onCreate.
        BorderMarqueeData.saveTextScrollData(this, mBorderData);
        // Paired with MobclickAgent.onResume below, so the analytics session tracks this screen's
        // visibility.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
