/*
 * Settings panel for art display: canvas size, speed, scroll, lock-screen mode and a border
 * marquee. The host sets canvas size, speed and scroll through the setters before the view is
 * built; onCreateView reads those fields into the controls, and each change is written back to its
 * field and reported through Listener. Border settings instead come from
 * BorderMarqueeData.getArtScrollData, are edited in place and are saved in onPause. The
 * lock-screen switch writes through Constants and does not go through Listener.
 */
package com.symezo.app.ledscreen.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symezo.app.ledscreen.Constants;
import com.symezo.app.ledscreen.R;
import com.symezo.app.ledscreen.models.BorderMarqueeData;
import com.sevenheaven.iosswitch.ShSwitchView;

import io.github.pritavio.colorslider.ColorPickerDialog;
import io.github.pritavio.colorslider.ColorSelector;
import io.github.pritavio.colorslider.ColorView;

public class ArtSettingsFragment extends Fragment {
    public final static String PREF_NAME = "ArtSettings";
    public final static String PREF_CANVAS_SIZE = "canvas_size";
    public final static String PREF_SPEED = "speed";
    public final static String PREF_ORIENTATION = "orientation";
    private static final String TAG = ArtSettingsFragment.class.getSimpleName();

    private SharedPreferences mSharedPreferences;
    private RadioGroup mCanvasSizeGroup;
    private TextView mSpeedText;
    private SeekBar mSpeedSeekbar;
    private ShSwitchView mScrollSwitch;
    private ShSwitchView mLockScreenSwitch;

    /**
     * Set by the host before onCreateView and then kept in step with the controls; mCanvasSize
     * maps to the radio buttons for 1, 2 and 3.
     */
    private int mCanvasSize;
    private int mSpeed;
    private int mOrientaion;
    private boolean mScroll;

    private Listener mListener;
    /**
     * Scene root for the border switch's transition.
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
     * Loaded each time the view is created, changed in place by every border control and saved in
     * onPause; the listener always receives this same object.
     */
    private BorderMarqueeData mBorderData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_art_settings, null, false);
        mRoot = (ViewGroup)v;
        mCanvasSizeGroup = v.findViewById(R.id.canvasSizeGroup);
        mSpeedText = v.findViewById(R.id.speedText);
        mSpeedSeekbar = v.findViewById(R.id.speedSeekbar);
        mScrollSwitch = v.findViewById(R.id.switchScroll);
        mLockScreenSwitch = v.findViewById(R.id.switchLockScreen);

        mBorderSwitch = v.findViewById(R.id.switchBorder);
        mBorderWrapper = v.findViewById(R.id.borderColorWrapper);
        mBorderPrimaryColorView = v.findViewById(R.id.borderPrimaryColor);
        mBorderAccentColorView = v.findViewById(R.id.borderAccentColor);
        mBorderWidthSeekBar = v.findViewById(R.id.borderWidth);
        mBorderSpeedSeekBar = v.findViewById(R.id.borderSpeed);
        mBorderRadiusSeekBar = v.findViewById(R.id.borderRadius);

        mBorderData = BorderMarqueeData.getArtScrollData(getContext());

        // Sends the stored border settings to the host before any edit, but only if setListener
        // ran before the view was created.
        if(mListener != null) {
            mListener.onBorderDataChanged(this, mBorderData);
        }

        // Each setup step fills in the current value before attaching its listener, so setting the
        // initial values cannot trigger those listeners.
        setupCanvasSize();
        setupSpeed();
        setupScroll();
        setupLockScreenSwitch();
        setupBorder();
        return v;
    }

    /**
     * Shows and stores the lock-screen type through Constants: on selects ArtText and opens the
     * permission dialog, off stores None.
     */
    private void setupLockScreenSwitch() {
        mLockScreenSwitch.setOn(Constants.getLockScreenType(getActivity()) == Constants.LockScreenType.ArtText);
        mLockScreenSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                Constants.setLockScreenType(getActivity(), isOn ? Constants.LockScreenType.ArtText : Constants.LockScreenType.None);
                if(isOn) {
                    Constants.showLockScreenPermissionDialog(getActivity());
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupCanvasSize() {
        // Any other value, such as the int default 0, leaves no button checked.
        if(mCanvasSize == 1) {
            mCanvasSizeGroup.check(R.id.one);
        } else if(mCanvasSize == 2) {
            mCanvasSizeGroup.check(R.id.two);
        } else if(mCanvasSize == 3) {
            mCanvasSizeGroup.check(R.id.three);
        }

        // Attached after the initial check, so that check does not call back; ids other than the
        // three buttons keep the old size but still notify the host.
        mCanvasSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if(checkedId == R.id.one) {
                    mCanvasSize = 1;
                } else if(checkedId == R.id.two) {
                    mCanvasSize = 2;
                } else if(checkedId == R.id.three) {
                    mCanvasSize = 3;
                }
                if(mListener!= null) {
                    mListener.onCanvasSizeChanged(ArtSettingsFragment.this, mCanvasSize);
                }
            }
        });
    }

    private void setupSpeed() {
        // The bar runs 0 to 50; a larger mSpeed such as 60 shows the bar full, while the label and
        // the field keep 60 until a drag ends.
        mSpeedText.setText(String.format("%s %d", getString(R.string.speed), mSpeed));
        mSpeedSeekbar.setMax(50);
        mSpeedSeekbar.setProgress(mSpeed);
        mSpeedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags refresh the label; the stored speed waits for release.
                if(fromUser)
                    mSpeedText.setText(String.format("%s %d", getString(R.string.speed), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports on release and only on a real change, so dragging back to the starting
                // value sends nothing.
                if(mSpeed != seekBar.getProgress()) {
                    mSpeed = seekBar.getProgress();
                    if(mListener != null) {
                        mListener.onSpeedChanged(ArtSettingsFragment.this, mSpeed);
                    }
                }
            }
        });
    }

    private void setupScroll() {
        mScrollSwitch.setOn(mScroll);
        mScrollSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // The field follows every toggle, and the host is told the new state.
                mScroll = isOn;
                if(mListener != null) {
                    mListener.onScrollChanged(ArtSettingsFragment.this, isOn);
                }
            }
        });
    }

    /**
     * Seekbar positions map to stored values with offsets: width 0..5 means a ratio of (p+1)/100,
     * from 0.01 to 0.06; speed 0..10 means 1 to 11; radius 0..50 means p/100, from 0 to 0.50. A
     * width ratio of 0.03 shows as position 2, and dragging to 4 stores 0.05.
     */
    private void setupBorder() {
        Log.d(TAG, "color: " + mBorderData.getPrimaryColor() + " " + mBorderData.getAccentColor());
        mBorderSwitch.setOn(mBorderData.isEnable());
        mBorderWrapper.setVisibility(mBorderData.isEnable() ? View.VISIBLE : View.GONE);
        mBorderPrimaryColorView.setColor(mBorderData.getPrimaryColor());
        mBorderAccentColorView.setColor(mBorderData.getAccentColor());
        mBorderPrimaryColorView.setSelected(true);
        mBorderAccentColorView.setSelected(true);
        mBorderSpeedSeekBar.setMax(10);
        mBorderWidthSeekBar.setMax(5);
        mBorderRadiusSeekBar.setMax(50);

        mBorderWidthSeekBar.setProgress((int)(mBorderData.getWidthRatio() * 100) - 1);
        mBorderSpeedSeekBar.setProgress((int)mBorderData.getSpeed() - 1);
        mBorderRadiusSeekBar.setProgress((int)(mBorderData.getRadiusRatio() * 100));

        // Inside this lambda, this is the fragment itself, unlike the anonymous classes below,
        // which need ArtSettingsFragment.this.
        mBorderSwitch.setOnSwitchStateChangeListener((on) -> {
            // Called before the visibility change so that the wrapper's appearing or disappearing
            // is animated.
            TransitionManager.beginDelayedTransition(mRoot);
            mBorderData.setEnable(on);
            mBorderWrapper.setVisibility(mBorderData.isEnable() ? View.VISIBLE : View.GONE);
            if(mListener != null) {
                mListener.onBorderDataChanged(this, mBorderData);
            }
        });

        // The picker opens at the current primary color with Constants.colors as presets; each
        // reported color updates the data, the swatch and the host at once.
        mBorderPrimaryColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getContext());
                builder.setColor(mBorderPrimaryColorView.getColor());
                builder.setOnColorChangedListener(new ColorSelector.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mBorderData.setPrimaryColor(color);
                        mBorderPrimaryColorView.setColor(color);
                        if(mListener != null) {
                            mListener.onBorderDataChanged(ArtSettingsFragment.this, mBorderData);
                        }
                    }
                });
                builder.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dialogBgColor));
                builder.setPresetColors(Constants.colors);
                ColorPickerDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Same flow as the primary color, for the accent color.
        mBorderAccentColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getContext());
                builder.setColor(mBorderAccentColorView.getColor());
                builder.setOnColorChangedListener(new ColorSelector.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mBorderData.setAccentColor(color);
                        mBorderAccentColorView.setColor(color);
                        if(mListener != null) {
                            mListener.onBorderDataChanged(ArtSettingsFragment.this, mBorderData);
                        }
                    }
                });
                builder.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dialogBgColor));
                builder.setPresetColors(Constants.colors);
                ColorPickerDialog dialog = builder.create();
                dialog.show();
            }
        });


        // One listener serves all three bars and tells them apart by reference. Only user changes
        // are applied, so programmatic setProgress calls leave the data alone; unlike speed, the
        // host hears each step of a drag.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    if(seekBar == mBorderWidthSeekBar) {
                        mBorderData.setWidthRatio((progress + 1) / 100.0f);
                    } else if(seekBar == mBorderSpeedSeekBar) {
                        mBorderData.setSpeed(progress + 1);
                    } else if(seekBar == mBorderRadiusSeekBar) {
                        mBorderData.setRadiusRatio(progress / 100.0f);
                    }

                    if(mListener != null) {
                        mListener.onBorderDataChanged(ArtSettingsFragment.this, mBorderData);
                    }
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

    public int getCanvasSize() {
        return mCanvasSize;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public int getOrientaion() {
        return mOrientaion;
    }

    /**
     * Read only when the view is built; after that, calling this does not move the radio buttons.
     */
    public void setCanvasSize(int mCanvasSize) {
        this.mCanvasSize = mCanvasSize;
    }

    /**
     * Like setCanvasSize, reaches the controls only at the next onCreateView.
     */
    public void setSpeed(int mSpeed) {
        this.mSpeed = mSpeed;
    }

    public void setOrientaion(int mOrientaion) {
        this.mOrientaion = mOrientaion;
    }

    public boolean isScroll() {
        return mScroll;
    }

    public void setScroll(boolean mScroll) {
        this.mScroll = mScroll;
    }

    public Listener getListener() {
        return mListener;
    }

    /**
     * Must be set before onCreateView for the initial border report to reach the host.
     */
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public void onPause() {
        // The check covers a pause when onCreateView never ran and no border data was loaded.
        if(mBorderData != null) {
            BorderMarqueeData.saveArtScrollData(getContext(), mBorderData);
        }
        super.onPause();
    }

    /**
     * Each callback passes the fragment, so one host can tell several panels apart.
     */
    public interface Listener {
        void onCanvasSizeChanged(ArtSettingsFragment fragment, int canvasSize);
        void onSpeedChanged(ArtSettingsFragment fragment, int speed);
        void onOrientationChanged(ArtSettingsFragment fragment, int orienation);
        void onScrollChanged(ArtSettingsFragment fragment, boolean scroll);
        void onBorderDataChanged(ArtSettingsFragment fragment, BorderMarqueeData data);
    }
}
