/*
 * Shows a remote-control screen whose buttons send codes over Bluetooth SPP, with the layout and
 * button set chosen from the application's model and region numbers. onCreate reduces model and
 * region to a single remote type, and onCreateView inflates the matching layout and wires
 * listeners for each button that Remocon lists for that type. For some types it also stacks a
 * second, larger layout, and a title-bar button switches between the two. A long press keeps
 * re-clicking through a Handler until the finger lifts, and a shift button switches between the
 * normal and shifted payload tables.
 */
package com.zennolor.avc.diga.maxjuke.menu.remocon;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.TitleBarFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.Set;

/**
 * Acts as its own click, long-click and touch listener for every wired button, so every press is
 * handled by the methods below.
 */
public class RemoconFragment extends MaxFragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private static final String TAG = "MaxFragment";
    /**
     * Passed to every MyLog.d call here, so it decides whether those debug messages are written.
     */
    private static boolean DEBUG = false;

    private View mView;
    /**
     * The two views below are set only for the stacked remote types (2, 9, 10, 11, 12, 16, 17) and
     * stay null for all other types.
     */
    private View mAKX18LittleView;
    private View mAKX18BigView;

    private Handler mHandler = new Handler();
    /**
     * Set once in onCreate and read everywhere else; layouts, button sets, payload lookups and
     * shift rules are all keyed by this number.
     */
    private int mRemoconType = 0;
    /**
     * Shared between the repeat Runnable posted in onLongClick and onTouch: onTouch clears it on
     * release, and that ends the repeat loop.
     */
    private boolean mIsLongClick = false;
    /**
     * Toggled by the REMOCON_CODE_CD_HISPEED_REC button; while true, clicks use the shifted
     * payload table.
     */
    private boolean mIsShift = false;
    /**
     * Keeps its value across onCreateView calls on the same fragment instance, so a re-created
     * view shows the size last chosen.
     */
    private boolean mIsBigSize = false;
    private MaxApplication mMaxApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(DEBUG, TAG, "RemoconFragment:Open");
        mMaxApplication = (MaxApplication) getActivity().getApplication();
        int modelName = mMaxApplication.getModelName();
        int region = mMaxApplication.getRegion();

        // Several model numbers share one remote type, and some also depend on region. For
        // example, model 32 gives type 8 in region 3, type 13 in region 13, and type 7 in any
        // other region.
        switch (modelName) {
        case 0:
        case 1:
        case 2:
        case 4:
        case 6:
        case 7:
            mRemoconType = 0;
            break;
        case 3:
        case 5:
            mRemoconType = 1;
            break;
        case 8:
        case 20:
        case 27:
        case 35:
            mRemoconType = 2;
            break;
        case 9:
            mRemoconType = 3;
            break;
        case 10:
        case 11:
        case 12:
            mRemoconType = 4;
            break;
        case 13:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 36:
        case 37:
        case 38:
        case 39:
        case 51:
        case 53:
            mRemoconType = 5;
            break;
        case 28:
        case 29:
        case 30:
            mRemoconType = 6;
            break;
        case 31:
        case 34:
        case 54:
        case 55:
        case 56:
            // The region group 3, 14, 1, 8, 2 reappears throughout this class and always selects
            // the first of two variants, here type 2 instead of 9.
            if (region == 3 || region == 14 || region == 1 || region == 8 || region == 2) {
                mRemoconType = 2;
            } else {
                mRemoconType = 9;
            }
            break;
        case 32:
            if (region == 3) {
                mRemoconType = 8;
            } else if (region == 13) {
                mRemoconType = 13;
            } else {
                mRemoconType = 7;
            }
            break;
        case 33:
            mRemoconType = 2;
            break;
        case 40:
        case 41:
            if (region == 3 || region == 14 || region == 1 || region == 8 || region == 2) {
                mRemoconType = 10;
            } else {
                mRemoconType = 11;
            }
            break;
        case 42:
        case 43:
        case 52:
        case 59:
        case 64:
            mRemoconType = 12;
            break;
        case 44:
        case 57:
        case 58:
        case 60:
        case 61:
        case 62:
        case 63:
        case 65:
        case 66:
        case 67:
        case 68:
            if (region == 3 || region == 14 || region == 1 || region == 8 || region == 2) {
                mRemoconType = 16;
            } else {
                mRemoconType = 17;
            }
            break;
        case 45:
        case 48:
            mRemoconType = 14;
            break;
        case 46:
        case 47:
        case 49:
        case 50:
            if (region == 3) {
                mRemoconType = 15;
            } else {
                mRemoconType = 14;
            }
            break;

        // Unlisted models fall back to type 0, which onCreateView also serves through its default
        // layout.
        default:
            mRemoconType = 0;
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // set layout depending on model 
        int layoutResId;
        switch (mRemoconType) {
        case 1:
            layoutResId = R.layout.fragment_remocon_max670;
            break;
        case 2:
            layoutResId = R.layout.fragment_remocon_akx18;
            break;
        case 3:
            layoutResId = R.layout.fragment_remocon_cmax5;
            break;
        case 4:
            layoutResId = R.layout.fragment_remocon_vkx95;
            break;
        case 5:
            layoutResId = R.layout.fragment_remocon_max8000;
            break;
        case 6:
            layoutResId = R.layout.fragment_remocon_max8700;
            break;
        case 7:
            layoutResId = R.layout.fragment_remocon_ua7;
            break;
        case 8:
            layoutResId = R.layout.fragment_remocon_ua7_p;
            break;
        case 9:
            layoutResId = R.layout.fragment_remocon_akx100;
            break;
        case 10:
            layoutResId = R.layout.fragment_remocon_ua3;
            break;
        case 11:
            layoutResId = R.layout.fragment_remocon_ua3_other;
            break;
        case 12:
            layoutResId = R.layout.fragment_remocon_cmax;
            break;
        case 13:
            layoutResId = R.layout.fragment_remocon_ua7_jpn;
            break;
        case 14:
            layoutResId = R.layout.fragment_remocon_akx910;
            break;
        case 15:
            layoutResId = R.layout.fragment_remocon_max3500_p;
            break;
        case 16:
            layoutResId = R.layout.fragment_remocon_ua30;
            break;
        case 17:
            layoutResId = R.layout.fragment_remocon_ua30_other;
            break;
        default:
            layoutResId = R.layout.fragment_remocon_max770;
            break;
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(layoutResId, container, false);

        // Each item in the set must have a button with its id in the inflated layout, or the cast
        // and listener call below fail on a null view.
        Set<RemoconButtonItem> set = Remocon.getEnumSet(mRemoconType);
        for (RemoconButtonItem item : set) {
            ImageButton button = (ImageButton) view.findViewById(item.getResId());
            button.setOnClickListener(this);
            // Repeating buttons need both listeners: onLongClick starts the repeat and onTouch
            // stops it when the finger lifts or the gesture is cancelled.
            if (item.hasLongPress()) {
                button.setOnLongClickListener(this);
                button.setOnTouchListener(this);
            } else {
                // Buttons without their own long-press flag can still repeat: selected source
                // buttons get it, depending on the remote type.
                if (mRemoconType == 2 || mRemoconType == 9 || mRemoconType == 10
                        || mRemoconType == 11 || mRemoconType == 12) {
                    if (item == RemoconButtonItem.REMOCON_CODE_BLUETOOTH || item == RemoconButtonItem.REMOCON_CODE_USB_CD || item == RemoconButtonItem.REMOCON_CODE_RADIO_EXITIN) {
                        button.setOnLongClickListener(this);
                        button.setOnTouchListener(this);
                    }
                } else if (mRemoconType == 3 || mRemoconType == 12) {
                    if (item == RemoconButtonItem.REMOCON_CODE_USB) {
                        button.setOnLongClickListener(this);
                        button.setOnTouchListener(this);
                    }
                } else if (mRemoconType == 14 || mRemoconType == 15 || //
                        mRemoconType == 16 || mRemoconType == 17) {
                    if (item == RemoconButtonItem.REMOCON_CODE_BLUETOOTH) {
                        button.setOnLongClickListener(this);
                        button.setOnTouchListener(this);
                    }
                }
            }

            // Digit buttons 1 to 6 repeat on long press for every type except 14 and 15.
            if (mRemoconType != 14 && mRemoconType != 15) {
                if (item == RemoconButtonItem.REMOCON_CODE_1 || //
                        item == RemoconButtonItem.REMOCON_CODE_2 || //
                        item == RemoconButtonItem.REMOCON_CODE_3 || //
                        item == RemoconButtonItem.REMOCON_CODE_4 || //
                        item == RemoconButtonItem.REMOCON_CODE_5 || //
                        item == RemoconButtonItem.REMOCON_CODE_6) {
                    button.setOnLongClickListener(this);
                    button.setOnTouchListener(this);
                }
            }

        }

        // These types get a second, larger layout stacked over the first.
        if (mRemoconType == 2 || //
                mRemoconType == 9 || //
                mRemoconType == 10 || //
                mRemoconType == 11 || //
                mRemoconType == 12 || //
                mRemoconType == 16 || //
                mRemoconType == 17) {

            int region = ((MaxApplication) getActivity().getApplication()).getRegion();

            int modelName = mMaxApplication.getModelName();
            int layoutResIdBigRemocon;
            // The big layout is chosen by model first and then by region. For example, model 31 in
            // region 1 is type 2, matches none of the model lists, and so gets
            // fragment_remocon_akx18_big_e_gn through the region branch.
            if (33 == modelName) {
                layoutResIdBigRemocon = R.layout.fragment_remocon_akx18_big_e_gn;
            } else if (42 == modelName || 43 == modelName || 52 == modelName || 64 == modelName || 59 == modelName) {
                layoutResIdBigRemocon = R.layout.fragment_remocon_cmax_big;
            } else if (41 == modelName || 40 == modelName) {
                if (region == 3 || region == 14 || region == 1 || region == 8 || region == 2) {
                    layoutResIdBigRemocon = R.layout.fragment_remocon_ua3_big;
                } else {
                    layoutResIdBigRemocon = R.layout.fragment_remocon_ua3_big_other;
                }
            } else if (44 == modelName || 57 == modelName || 58 == modelName || 60 == modelName || 61 == modelName
                    || 62 == modelName || 63 == modelName || 65 == modelName || 66 == modelName || 67 == modelName
                    || 68 == modelName) {
                if (region == 3 || region == 14 || region == 1 || region == 8 || region == 2) {
                    layoutResIdBigRemocon = R.layout.fragment_remocon_ua30_big;
                } else {
                    layoutResIdBigRemocon = R.layout.fragment_remocon_ua30_big_other;
                }
            } else if (region == 2 || region == 8 || region == 14 || region == 1 || region == 3) {
                layoutResIdBigRemocon = R.layout.fragment_remocon_akx18_big_e_gn;
            } else {
                layoutResIdBigRemocon = R.layout.fragment_remocon_akx18_big;
            }
            mAKX18LittleView = view;
            // The big layout is inflated unattached as well; both views are then owned by the
            // FrameLayout built below.
            mAKX18BigView = inflater.inflate(layoutResIdBigRemocon, container, false);

            // both layouts are stacked; only one of them is visible at a time
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(//
                    FrameLayout.LayoutParams.MATCH_PARENT, //
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // Both children fill the FrameLayout; visibility, not position, decides which one is
            // shown.
            view = new FrameLayout(getActivity());
            ((FrameLayout) view).addView(mAKX18LittleView, layoutParams);
            ((FrameLayout) view).addView(mAKX18BigView, layoutParams);
            // Must run after both views exist. On a fresh fragment mIsBigSize is false, so the
            // small layout shows first.
            changeRemoconView(mIsBigSize);

            if (42 == modelName || 43 == modelName || 52 == modelName || 64 == modelName || 59 == modelName) {
                // Negative type numbers pick the big layout's button set from Remocon, here -12
                // for these models. Buttons are looked up only inside mAKX18BigView, so they
                // resolve to the big layout's copies.
                Set<RemoconButtonItem> setBig = Remocon.getEnumSet(-12);
                for (RemoconButtonItem item : setBig) {
                    ImageButton button = (ImageButton) mAKX18BigView.findViewById(item.getResId());
                    button.setOnClickListener(this);
                    if (item.hasLongPress()) {
                        button.setOnLongClickListener(this);
                        button.setOnTouchListener(this);
                    } else {
                        if (item == RemoconButtonItem.REMOCON_CODE_BLUETOOTH || item == RemoconButtonItem.REMOCON_CODE_USB || item == RemoconButtonItem.REMOCON_CODE_RADIO_EXITIN) {
                            button.setOnLongClickListener(this);
                            button.setOnTouchListener(this);
                        }
                    }
                }
            } else if (44 == modelName || 57 == modelName || 58 == modelName || 60 == modelName || 61 == modelName
                    || 62 == modelName || 63 == modelName || 65 == modelName || 66 == modelName || 67 == modelName
                    || 68 == modelName) {
                // The same region group picks set -16 over -17, matching the ua30_big versus
                // ua30_big_other layout choice above.
                if (region == 3 || region == 14 || region == 1 || region == 8 || region == 2) {
                    Set<RemoconButtonItem> setBig = Remocon.getEnumSet(-16);
                    for (RemoconButtonItem item : setBig) {
                        ImageButton button = (ImageButton) mAKX18BigView.findViewById(item.getResId());
                        button.setOnClickListener(this);
                        if (item.hasLongPress()) {
                            button.setOnLongClickListener(this);
                            button.setOnTouchListener(this);
                        } else {
                            if (item == RemoconButtonItem.REMOCON_CODE_BLUETOOTH) {
                                button.setOnLongClickListener(this);
                                button.setOnTouchListener(this);
                            }
                        }
                    }
                } else {
                    Set<RemoconButtonItem> setBig = Remocon.getEnumSet(-17);
                    for (RemoconButtonItem item : setBig) {
                        ImageButton button = (ImageButton) mAKX18BigView.findViewById(item.getResId());
                        button.setOnClickListener(this);
                        if (item.hasLongPress()) {
                            button.setOnLongClickListener(this);
                            button.setOnTouchListener(this);
                        } else {
                            if (item == RemoconButtonItem.REMOCON_CODE_BLUETOOTH) {
                                button.setOnLongClickListener(this);
                                button.setOnTouchListener(this);
                            }
                        }
                    }
                }
            } else {
                // Every other stacked model uses set -2, with the same three source buttons made
                // repeatable as on the small layout.
                Set<RemoconButtonItem> setBig = Remocon.getEnumSet(-2);
                for (RemoconButtonItem item : setBig) {
                    ImageButton button = (ImageButton) mAKX18BigView.findViewById(item.getResId());
                    button.setOnClickListener(this);
                    if (item.hasLongPress()) {
                        button.setOnLongClickListener(this);
                        button.setOnTouchListener(this);
                    } else if (item == RemoconButtonItem.REMOCON_CODE_BLUETOOTH || item == RemoconButtonItem.REMOCON_CODE_USB_CD || item == RemoconButtonItem.REMOCON_CODE_RADIO_EXITIN) {
                        button.setOnLongClickListener(this);
                        button.setOnTouchListener(this);
                    }
                }
            }
        }

        // Kept so onDestroyView can pass the same root, the FrameLayout for stacked types, to
        // destroyView.
        mView = view;
        return view;
    }

    /**
     * Shows exactly one of the two stacked layouts and records the choice. It is called only for
     * stacked types, because both views must be non-null.
     */
    private void changeRemoconView(boolean isBig) {
        mIsBigSize = isBig;
        if (mIsBigSize) {
            mAKX18LittleView.setVisibility(View.GONE);
            mAKX18BigView.setVisibility(View.VISIBLE);
        } else {
            mAKX18LittleView.setVisibility(View.VISIBLE);
            mAKX18BigView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateTitleBar(getString(R.string.ms_1_7_remote_control));
        ((MaxApplication) getActivity().getApplication()).isDemonstration();

        if (mRemoconType == 2 || //
                mRemoconType == 9 || //
                mRemoconType == 10 || //
                mRemoconType == 11 || //
                mRemoconType == 12 || //
                mRemoconType == 16 || //
                mRemoconType == 17) {
            // Models 60, 61, 62, 63 and 65 get no size button, so they always keep the small
            // layout.
            if (isBigRemoconSupported()) {
                updateTitleBar(R.drawable.btn_size, new TitleBarFragment.IButtonRightActionListener() {
                    public void onClickAction() {
                        changeRemoconView(!mIsBigSize);
                    }
                });
            }
        }

        ((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        destroyView(mView);
    }

    /**
     * Ignores its argument and searches the fragment's root view. With shift on, only buttons that
     * report useShift for this type stay enabled; with shift off, every button in the set is
     * enabled.
     */
    public void updateView(View view) {
        Set<RemoconButtonItem> set = Remocon.getEnumSet(mRemoconType);

        for (RemoconButtonItem item : set) {
            if (mIsShift) {
                if (!item.useShift(mRemoconType))
                    getView().findViewById(item.getResId()).setEnabled(false);
                else
                    getView().findViewById(item.getResId()).setEnabled(true);
            } else {
                getView().findViewById(item.getResId()).setEnabled(true);
            }
        }
    }

    public void onClick(View view) {
        // Clicks do nothing while the Bluetooth service reference is null.
        if (mBluetoothManagerService == null) {
            return;
        }
        
        int resId = view.getId();
        // The shift button sends nothing; it only flips mIsShift and refreshes which buttons are
        // enabled.
        if (resId == RemoconButtonItem.REMOCON_CODE_CD_HISPEED_REC.getResId()) {
            mIsShift = !mIsShift;
            updateView(view);

        } else {
            // A null or empty payload means the button has no code for this remote type (or for its
            // shifted state), and the click is silently ignored.
            byte[] payload = null;
            if (!mIsShift) {
                payload = RemoconButtonItem.getPayload(resId, mRemoconType);
            } else {
                payload = RemoconButtonItem.getShiftPayload(resId, mRemoconType);

            }

            if (payload != null && payload.length > 0) {
                // The message reads payload[1] before MyLog.d is entered, whatever the value of
                // DEBUG, so this path relies on each payload holding at least two bytes.
                MyLog.d(DEBUG, TAG, "send  Machine bit = 0x" + Integer.toHexString((int) (payload[0] & 0xff)) + ", " + "Command code = 0x"
                        + Integer.toHexString((int) (payload[1] & 0xff)));
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
            }
        }
    }

    /**
     * Starts a repeat loop: the Runnable clicks the view, then posts itself again every 130 ms
     * until onTouch clears mIsLongClick. Holding for 400 ms after the long press fires gives
     * clicks at 0, 130, 260 and 390 ms. Returning false leaves the long press unconsumed, so the
     * view still delivers its normal click on release.
     */
    public boolean onLongClick(final View v) {
        mIsLongClick = true;
        mHandler.post(new Runnable() {
            public void run() {
                // Checked before each click because the flag can be cleared between posts;
                // returning without posting again ends the loop.
                if (mIsLongClick == false) {
                    return;
                }
                v.performClick();
                mHandler.postDelayed(this, 130);
            }
        });
        return false;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // CANCEL is handled as well as UP so the repeat loop also stops when a parent takes over
        // the gesture.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mIsLongClick = false;
        }
        // Returning false lets the view keep its own touch handling, which is what produces the
        // click and long-click events above.
        return false;
    }

    /**
     * Returns false only for models 60, 61, 62, 63 and 65. Any other model, for example 64,
     * returns true.
     */
    private boolean isBigRemoconSupported() {
        boolean supported = true;

        int modelName = mMaxApplication.getModelName();

        switch (modelName) {
        case 60:
        case 61:
        case 62:
        case 63:
        case 65:
            supported = false;
            break;
        default:
            supported = true;
            break;
        }

        return supported;
    }
}
