/*
 * A table-driven state machine that runs callbacks on its own HandlerThread. sendEvent queues an
 * event and its parameter. On the worker thread, exec looks up the current state's event table,
 * picks the entry for the event or else the EVENT_UNKNOWN entry, and runs that entry's execute.
 * Unless execute returns true, the state moves to the entry's next state, complete is posted to
 * the main thread, and the listener hears of any real change. init must run before sendEvent, and
 * finish stops the thread.
 */
package com.zennolor.avc.diga.maxjuke.util.statemachine;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class FlexibleStateMachine {

    private static final String TAG = "FlexibleStateMachine";
    private static final boolean DEBUG = false;

    private Activity mActivity;
    /**
     * Starts at STATE_START (0) and is written only on the worker thread, in exec.
     */
    private int mState = 0;
    private StateMachineStateTableBase mTable = null;
    private Handler mHandler;
    private Handler mMainLoopHandler = new Handler(Looper.getMainLooper());
    private FlexibleStateMachineStateChangeLitener mListener;

    public FlexibleStateMachine(Activity activity, StateMachineStateTableBase table) {
        mActivity = activity;
        mTable = table;
    }

    /**
     * Also queues an EVENT_UNKNOWN message with a null parameter, which exec handles like any
     * other event. So the start state's EVENT_UNKNOWN entry, if there is one, runs first.
     */
    public void init() {
        // HandlerThreadの生成・スタート★
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Handler生成★
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) { //★
                exec(msg.what, (StateMachineParamBase) msg.obj);
            }
        };
        // 初回のイベントを受信する事でキューを動かすイベント通知★
        Message msg = mHandler.obtainMessage(StateMachineEventBase.EVENT_UNKNOWN, null);
        mHandler.sendMessage(msg);
    }

    /**
     * Quitting the looper drops messages still queued. After this, sendEvent ignores events until
     * init runs again.
     */
    public void finish() {
        if(mHandler != null) {
            // HandlerThread終了
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    public int getCurrentState() {
        return mState;
    }

    public void setFlexibleStateMachineStateChangeLitener(FlexibleStateMachineStateChangeLitener listener) {
        mListener = listener;
    }

    /**
     * イベント通知★
     * @param event
     * @param param
     */
    public void sendEvent(int event, StateMachineParamBase param) {  //★
        MyLog.d(DEBUG, TAG, "sendEvent: ");
        // Events sent before init or after finish are dropped, because mHandler is null then.
        if(mHandler != null) {
            // Messageの生成★
            Message msg = mHandler.obtainMessage( event, param );
            // Messageの送信★
            mHandler.sendMessage(msg);
        }
    }

    protected void exec(int event, StateMachineParamBase param) {

        MyLog.d(DEBUG, TAG, "exec: event=" + event);

        // state -> table
        StateMachineEventTableBase eventTable = mTable.getEventTable(mState);
        if(eventTable == null) {
            // 現在のstateに該当なし(あり得るのか？)
            MyLog.d(DEBUG, TAG, "exec: current eventTable is null.");
            // default stateのeventTableへ変更する★
            eventTable = mTable.getEventTable(StateMachineStateBase.STATE_START);
        }

        // event -> table item
        StateTableItem item = eventTable.getItem(event);
        // Example: if there is no entry for event 5, the EVENT_UNKNOWN entry runs instead. With
        // neither entry, the event is ignored and the state stays the same.
        if(item == null) {
            MyLog.d(DEBUG, TAG, "exec: current item is null.");
            // eventに該当するitemを「EVENT_UNKNOWN」で探す★
            item = eventTable.getItem(StateMachineEventBase.EVENT_UNKNOWN);
            if(item == null) {
                MyLog.d(DEBUG, TAG, "exec: current default item is null.");
                return;
            }
        }
        if(item.callback() == null) {
            MyLog.d(DEBUG, TAG, "exec: callback is null.");
            return;
        }

        MyLog.d(DEBUG, TAG, "exec: callback=" + item.callback().getClass().getSimpleName());

        // Item callback実行
        if(item.callback().execute(mActivity, param) == true) {
            // 失敗時は状態遷移なし
            MyLog.d(DEBUG, TAG, "exec: check error.");
            return;
        }
        int currentState = mState;
        mState = item.nextState();
        MyLog.d(DEBUG, TAG, "exec: current state=" + currentState + " -> next state=" + mState);

        // メインスレッドで complete() を実行
        mMainLoopHandler.post(new CallbackRunnable(item.callback()));

        // The listener runs on the worker thread, not the main thread, and only when the next
        // state differs. A self-transition still posts complete above.
        if(mState != currentState) {
            if(mListener != null) {
                mListener.onStateChanged(mState);
            }
        }


    }

    /**
     * Carries one callback to the main looper so that its complete runs there. complete's return
     * value is ignored.
     */
    private class CallbackRunnable implements Runnable {
        private StateMachineCallback mCallback;


        public CallbackRunnable(StateMachineCallback callback) {
            mCallback = callback;
        }

        @Override
        public void run() {
            // レスポンスを受けて画面更新
            if(mCallback != null) {
                mCallback.complete();
            }
        }

        public void setCallback(StateMachineCallback callback) {
            mCallback = callback;
        }
    }

    public interface FlexibleStateMachineStateChangeLitener {
        void onStateChanged(int nextState);
    }
}
