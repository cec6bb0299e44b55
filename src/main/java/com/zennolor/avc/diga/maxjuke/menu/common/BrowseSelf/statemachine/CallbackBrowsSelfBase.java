/*
 * Base for every browse state. execute captures the activity, the shared browse parameter object
 * and that object's fragment, which subclasses reach through the protected getters; subclasses
 * call super.execute first and then check those getters for null. getCursor runs a media query
 * from the parameter's content fields and records the result as the last cursor. startLock and
 * releaseLock let the calling thread block, with a wait dialog shown on the main thread, until a
 * callback releases it or the timeout passes.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseFragmentBase;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MediaStoreAudioBrowsUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineCallback;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

public class CallbackBrowsSelfBase implements StateMachineCallback {
	private static final String TAG	= "CallbackBrowsSelfBase";
	private static final boolean DEBUG = false;

	private Activity mActivity;
	private StateMachineBrowsSelfParam mParamater;
	private BrowseFragmentBase mFragment;

	/**制御通信用オブジェクト*/
	private final Object mLock = new Object();
	/**制御通信用変数*/
	private boolean mReleaseRecieve;

	public CallbackBrowsSelfBase() {
	}
	
	protected StateMachineBrowsSelfParam getParamater() {
		return mParamater;
	}
	
	protected BrowseFragmentBase getFragment() {
		return mFragment;
	}
	
	protected Activity getActivity() {
		return mActivity;
	}
	
	/**
	 * Blocks the calling thread for up to timeout ms. Show and dismiss are posted to the main
	 * looper, so if this ran on the main thread the dialog could not appear until the wait had
	 * ended.
	 */
	protected void startLock(final String tag, final int timeout) {
		MyLog.d(DEBUG, TAG, "startLock:");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				mFragment.showWaitDialog(tag, timeout);
			}
		});
		
        synchronized (mLock) {
            while (mReleaseRecieve == false) {
                try {
                    // wait returns on notify or after timeout ms, and either way the flag is set,
                    // so the loop waits once; a timeout of 0 waits until notified.
                    mLock.wait(timeout);
                    mReleaseRecieve = true;
                } catch (IllegalArgumentException e) {
                    break;
                } catch (IllegalMonitorStateException e) {
                    break;
                } catch (InterruptedException e) {
                    break;
                }
            }
            
            // 次回に備えてフラグを初期化
            mReleaseRecieve = false;
        }
        
		// 待ち受け解除されても、ＵＩスレッドでの表示の解除が入るなら少し待つ必要がある 
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mFragment.dismissWaitDialog();
			}
		}, 100);
	}
	
	/**
	 * Setting the flag before notifying covers a release that arrives before startLock waits: the
	 * loop then skips the wait, and the flag is reset afterwards.
	 */
	protected void releaseLock() {
		mReleaseRecieve = true;
		synchronized (mLock) {
			mLock.notify();
		}
		MyLog.d(DEBUG, TAG, "releaseLock:");
	}

	@Override
	public boolean execute(Activity activity, StateMachineParamBase paramater) {
		mActivity = activity;
		
		// A parameter of any other type leaves the earlier mParamater in place; a null fragment
		// likewise keeps the earlier mFragment.
		if (paramater != null && paramater instanceof StateMachineBrowsSelfParam) {
			mParamater = (StateMachineBrowsSelfParam) paramater;
		}
		
		if (mParamater != null && mParamater.getFragment() != null) {
			mFragment = mParamater.getFragment();
		}
		
	    return false;
	}

	@Override
	public boolean complete() {
	    return false;
	}

	/**
	 * The query uses the activity plus the parameter's URI, sort order, artist, album and mime
	 * keys, and mId.
	 */
	protected Cursor getCursor(StateMachineBrowsSelfParam param) {
		Cursor cursor = MediaStoreAudioBrowsUtil.getCursorUtil(getActivity(),
                                                               param.getContentUri(),
                                                               param.getContentSortOrder(),
                                                               param.getContentArtistKey(),
                                                               param.getContentAlbumKey(),
                                                               param.getContentMimeKey(),
                                                               param.getmId());

		// Besides returning the cursor, getCursor records it on the parameters as the last cursor.
		param.setLastCursor(cursor);
		
		return cursor;
	}
}
