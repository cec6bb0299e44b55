/*
 * Runs one sampler pad: it plays a preset sound from the app's assets or a user recording, and
 * records the microphone into a user WAV plus derived data files. A click is routed by the record
 * mode. In playing mode it starts the MediaPlayer and a progress timer. In record mode it prepares
 * an AudioRecord and an unstarted RecordingThread and asks the listener to count down; capture
 * begins only when startRecordingThread is called. The capture thread writes 16-bit mono PCM at 32
 * kHz to a temporary file until it reaches a fixed size, lowers loud peaks, writes a headered WAV,
 * and posts onFinishRecording, which builds raw and DAT data through DatMaker on the Handler's
 * thread. The shared mIsRecStop flag ends both the capture loop and the progress timer.
 */
package com.zennolor.avc.diga.maxjuke.menu.djscratch;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.djscratch.DjscratchCommon.RecordMode;
import com.zennolor.avc.diga.maxjuke.menu.djscratch.DjscratchCommon.SoundMode;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only code in this package can build one, since the constructor has no access modifier; each
 * instance owns its own player, recorder and timer.
 */
public class DjscratchSamplerItem {
	private static final String TAG = "DjscratchSamplerItem";
	
	/**
	 * Passed to MyLog.d to switch the volume logs on; it also gates the test-file block in
	 * onFinishRecording.
	 */
	private static boolean DEBUG = false;
	private static boolean DEBUG_MAKE_WAV = false;      // RAWデータ(.raw)からWAVファイル書き出し
	
	/** 
	 * 取り込み時のサンプリング周波数 
	 * */
	private static final int SAMPLING_RATE = 32000;
	/**	タイマーカウント数の上限値 */
	private static final int TIMER_COUNT_MAX = 10;
	/** 音量調整率 (1は最大音量) */
	private static final float VOLUME_MAX_RATE = 0.7f;

	/** コンテキスト */
	private Context mContext;
	
	/** ユーザ音声ディレクトリパス（一時ファイルをここに作成していく） */
	private String mUserPath = null;
	
	/** 初期音声WAVファイルパス */
	private String mPresetWavPath = null;
	/** 初期音声DATファイルパス */
	private String mPresetDatPath = null;
	
	/** 録音音声WAVファイルパス */
	private String mUserWavPath = null;

	/**
	 * Holds the same string as mUserPath (see setUserDirectory), so the DAT file and the
	 * recording's temporary raw file share one path.
	 */
	private String mUserDatPath = null;
	
	/** サンプラーボタン */ 
	private SamplerButton mSamplerButton;
	
	/** 再生モード(初期音声モード、ユーザ音声モード) */
	private SoundMode mSoundMode = SoundMode.INITIAL_MODE;
	/** レコードモード(録音モード、再生モード) */
	private RecordMode mRecordingMode = RecordMode.PLAYING_MODE;

	/** オーディオレコーダ */
	private AudioRecord mAudioRecord;
	/** オーディオ再生ツール */
	private MediaPlayer mMediaPlayer;
	/** レコーディングバッファサイズ（コンストラクタで設定） */
	private int mRecordBufferSize = 0;
	/** 録音スレッド */
	private Thread mRecordingThread = null;

	/** 録音停止状態 */
	private boolean mIsRecStop = false;
	/** タイマー */
	private Timer mTimer;
	/** タイマーカウント */
	private int mTimerCount = 0;

	/** コントローラーリスナ */
	private DjscratchSamplerItem.DjscratchSamplerItemListener mListener;
	
	/** dat生成クラス */
	private DatMaker mDatMaker;
	
	/**
	 * Created in the constructor, so it posts to the Looper of the constructing thread; that
	 * thread must have a Looper, or the Handler constructor throws.
	 */
	private Handler mHandler;
	
	private int mTextViewFontSize;
	
	/**
	 * Shown in PRESET_SOUND_MODE; mUserLabelText is shown in every other mode, including the
	 * starting INITIAL_MODE.
	 */
	private String mPresetLabelText;
	private String mUserLabelText;
	

	DjscratchSamplerItem(Context context, SamplerButton samplerButton,
			String presetWavPath, String presetDatPath, String presetLabelText, String userLabelText) 
	{
		mPresetLabelText = presetLabelText;
		mUserLabelText = userLabelText;
		
        mSamplerButton = samplerButton;     // サンプラーボタンセット
        mPresetWavPath = presetWavPath;     // 初期音声WAVセット
        mPresetDatPath = presetDatPath;     // 初期音声DATセット
        
        mContext = context;
        
        // dat生成インスタンス生成
        mDatMaker = new DatMaker();
        
		// One player is reused for every playback, and each start calls reset first.
		mMediaPlayer = new MediaPlayer();   // 再生ツールセットアップ
		
		// 録音用のバッファサイズ取得
		mRecordBufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE, 
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)*2;
		
        mHandler = new Handler();
	}
	
	public void release() {
		mMediaPlayer.release();
	}
	
	/*
	 *  リソースIDを取得する
	 */
	public int getResId() {
		return mSamplerButton.getId();
	}

	/*
	 * 各設定、ラベルテキストを取得する
	 */
	public String getLabelText() {
		return mSoundMode==SoundMode.PRESET_SOUND_MODE ? mPresetLabelText : mUserLabelText;
	}
	
	/**
	 * サンプラーボタンを取得する
	 * @return
	 */
	public SamplerButton getSamplerButton() {
		return mSamplerButton;
	}

	/**
	 * ユーザーディレクトリセットアップ
	 */
	public void setUserDirectory(String path, String name) {
		// Plain concatenation with no separator added: "/a/" and "s1" give mUserPath "/a/s1" and
		// WAV path "/a/s1_wav".
		mUserPath = path + "" + name;
		mUserWavPath = mUserPath+"_wav";
		mUserDatPath = mUserPath+"";
	}
	
	/**
	 * 再生モードによって、ユーザ音声のチェックを行う
	 * - ユーザ音声モードで、ユーザ音声が登録されていないときは、EmptyMode を設定する
	 * 
	 * @return 登録されていなければ、trueを返却
	 */
	public boolean checkAndSetEmptyMode() {
		
		if (mSoundMode == SoundMode.USER_SOUND_MODE) {
			// Opening the WAV is the existence test; null means no path was set or no file exists,
			// for example after startRecording deleted it and capture was cancelled.
			if (getUserWav() == null) {
				mSamplerButton.changeEmptyMode();
				return true;
			}
		}
		return false;
	}

	/**
	 * Raising mIsRecStop ends capture without producing a WAV and stops the progress timer at its
	 * next tick; with mDatMaker null, a finishing recording skips DAT generation.
	 */
	public void cleanDatData() {
		mIsRecStop = true;
		mDatMaker = null;
	}
	
	// =========================================================================
	//      データ取得（再生データ）
	// =========================================================================
	/**
	 * アセットファイルから プリセット音声(WAV) を取得する。
	 * @param presetWavPath
	 * @return
	 */
	private AssetFileDescriptor getPresetWav(Context context, String presetWavPath) {
		AssetManager assetManager = context.getResources().getAssets();
		AssetFileDescriptor fd = null;
		
		// A missing asset or any IOException prints the trace and yields null, which
		// startPresetPlay turns into false.
		try {
			// アセットファイル取得
			fd = assetManager.openFd(presetWavPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return fd;
	}
	
	/**
	 * アセットフォルダから プリセット音声データ(DAT) を取得する。
	 */
	public InputStream getPresetDat() {
		if (mContext == null)
			return null;
		
		if (mPresetDatPath == null)
			return null;
		
		InputStream inputStream = null;
		
		// アセットファイル取得
		AssetManager assetManager = mContext.getResources().getAssets();
		try {
			// Null comes back when there is no context, no preset DAT path, or the asset cannot be
			// opened; the caller owns the returned stream.
			inputStream = assetManager.open(mPresetDatPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return inputStream;
	}
	
	/**
	 * ユーザー音声DAT名を設定変更する
	 */
	public void setUserDatSoundName(int no) {
		if (mUserDatPath == null)
			return;
		
		// The visible number is one-based: no 0 gives the resource string followed by " 1".
		String soundName = mContext.getString(R.string.sampler_user_sound)+" "+(no+1);
		
		mDatMaker.setSoundName(mUserDatPath, soundName);
	}
	
	/**
	 * ユーザ音声データ(DAT)のインプットストリームを取得する。
	 */
	public InputStream getUserDat() {
		if (mUserDatPath == null)
			return null;
		
		return getFileInputStream(mUserDatPath);
	}

	/**
	 * ＜明示＞ ユーザ録音音声(WAV)のインプットストリームを取得する。
	 * @return
	 */
	public FileInputStream getUserWav() {
		if (mUserWavPath == null)
			return null;
		
		return getFileInputStream(mUserWavPath);
	}
	
	/**
	 * ＜明示＞ ファイルのインプットストリームを取得する。
	 * @return
	 */
	private FileInputStream getFileInputStream(String path) {
		FileInputStream inputStream = null;
		
		if (path == null)
			return null;
		
		File file = new File(path);
		// A missing file gives null without an exception, so callers treat null as "not recorded".
		if (!file.exists()) {
			return null;
		}
	
		try {
			inputStream  = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return inputStream;
	}
	
	// =========================================================================
	// 		リスナセットアップ関連
	// =========================================================================
	/**
	 * ＜明示＞ リスナをセットアップする。
	 * @param listener
	 */
	public void setListener(DjscratchSamplerItemListener listener) {
		mListener = listener;
	}
	
	// =========================================================================
	//      サンプラーアイテムクリックアクション関連
	// =========================================================================
	/**
	 * ＜明示＞録音モードを設定する。
	 */
	public void setRecodingMode(boolean isRecordingMode) {
		// Entering record mode changes only the mode; the button's look changes on the next click,
		// when onClick calls changeRecordingMode.
		if (isRecordingMode) {
			mRecordingMode = RecordMode.RECORD_MODE;
		}
		else {
			mRecordingMode = RecordMode.PLAYING_MODE;
			
			// In user mode with no user WAV the button goes to its empty look; otherwise it is
			// reset to its playing look.
			if (!checkAndSetEmptyMode()) {
				// EmptyModeでないときは、リセット
				mSamplerButton.changePlayingMode();
			}
		}
	}
	
	/**
	 * サンプラボタンのフォントサイズを算出する。（mTextViewFontSize に格納） <br />
	 * textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize); <br />
	 * は pixcelの単位となるので注意
	 *  
	 * @return 設定したFontSizeを返却する。
	 */
	public int calcFontSize() {
		// These are fixed sizes; INITIAL_MODE counts as non-preset and gets 25.
		if (mSoundMode == SoundMode.PRESET_SOUND_MODE) {
			//InitialModeの時
			mTextViewFontSize = 10;
		} else {
			//UserModeの時
			mTextViewFontSize = 25;
		}
		
		return mTextViewFontSize;
	}

	/**
	 * ＜明示＞ 初期音声モード、ユーザ音声モードを設定する。
	 * 
	 * @param mode
	 *            初期音声モード、ユーザ音声モード を指定する。
	 */
	public void setSoundMode(SoundMode mode, int marginLeft, int marginBottom) {
		
		// Setting the current mode again returns at once, so it does not cancel a recording in
		// progress.
		if (mSoundMode == mode)
			return;
		
		mSoundMode = mode;

		if (mode == SoundMode.PRESET_SOUND_MODE) {
			mSamplerButton.setText(mPresetLabelText);	// 切替表示
		} else {
			mSamplerButton.setText(mUserLabelText);		// 切替表示
		}
		
		// 録音・タイマーを停止し、再生モードに戻す
		mIsRecStop = true;
		// mIsRecStop must be raised first so the capture loop and the timer stop;
		// setRecodingMode(false) then restores the playing or empty look.
		setRecodingMode(false);

		calcFontSize();
		mSamplerButton.setTextSize(mTextViewFontSize);
	}
	
	public void paddingSamplerButton(int marginLeft, int marginBottom) {
		mSamplerButton.paddingSamplerButton(marginLeft, marginBottom);
	}

	/**
	 * ＜明示＞ サンプラーボタンクリックイベント <br>
	 * サンプラーボタンのクリックイベントに対応する処理を中継するだけの処理。
	 */
	public void onClick() {
		// IS_RECORDING falls to default, so clicks during capture are ignored.
		switch (mRecordingMode) {
		// Only USER_SOUND_MODE plays the recording; every other sound mode plays the preset asset.
		case PLAYING_MODE:
			// [再生モード（待機中）　エリアの場合]
			
			// 音声再生開始
			if (mSoundMode == SoundMode.USER_SOUND_MODE) {
				//音声再生開始(ユーザ音声ファイルパス)
				startPlay(mUserWavPath);		
			} else { 
				//音声再生開始(初期音声ファイルパス)
				startPresetPlay(mPresetWavPath);
			}
			
			// The timer must start after playback, because in playing mode startTimer takes its
			// tick from mMediaPlayer.getDuration().
			if (!mSamplerButton.isEmptyMode()) {
				//タイマー開始
				startTimer();
			}
			
			break;

		case RECORD_MODE:
			// [録音待機モード（待機中）エリアの場合]

			mSamplerButton.changeRecordingMode();
			// 録音開始
			startRecording(mUserWavPath);
			// mListener is called here without a null check, so setListener must run before any
			// record-mode click.
			mListener.startCountdown(this);
			break;

		default:
			// [その他（録音中）エリアの場合]は処理なしで無視
			break;
		}
	}
	
	/**
	 * 録音スレッドを開始(スタート)する。
	 * 録音の準備（startRecording）とは分けて対応する。
	 */
	public void startRecordingThread() {
		// startRecording builds a fresh thread for each recording. Here mRecordingMode is
		// IS_RECORDING, so startTimer ticks every 100 ms.
		if (mRecordingThread != null) {
			mRecordingThread.start();
			//タイマー開始
			startTimer();
		}
	}

	public boolean startPlay(String userWavPath) {
		
		if (userWavPath == null)
			return false;
		
		File file = new File(userWavPath);
		
		if (!file.exists()) {
			return false;
		}
		
		// Grants read permission to all users, not only the owner, before the path is handed to
		// MediaPlayer.
		file.setReadable(true, false);
		
		try {
			// reset returns the player to its idle state, where setDataSource is allowed, so
			// repeated clicks can replace the current sound; any exception in this sequence yields
			// false.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(userWavPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 音声再生開始メソッド
	 * @param presetWavPath
	 * @return
	 */
	public boolean startPresetPlay(String presetWavPath) {
		
		if (presetWavPath == null)
			return false;
		
		// アセットファイルディスクリプタ取得
		AssetFileDescriptor fd = getPresetWav(mContext, presetWavPath);
		
		if (fd == null)
			return false;
		
		try {
			mMediaPlayer.reset();
			// An asset descriptor points into the packaged APK, so the start offset and length
			// select just this sound.
			mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	

	/**
	 * ＜明示＞ 録音開始メソッド
	 * @param userRawPath 録音WAVファイルパス
	 * @return
	 */
	public boolean startRecording(String userRawPath) {

		if (userRawPath == null)
			return false;
		
		File file = new File(userRawPath);

		// Deleting the old WAV first means a failed or cancelled recording leaves no user WAV,
		// which checkAndSetEmptyMode then reports as empty.
		if (file.exists()) {
			file.delete();
		}

		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, mRecordBufferSize);

		// On failure the mode stays RECORD_MODE and no new thread is built.
		if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			return false;
		}
		
		// 録音中状態をセットアップ
		mRecordingMode = RecordMode.IS_RECORDING;
		
		// スレッドのセットアップ
		mRecordingThread = new Thread(new RecordingThread(userRawPath, mUserPath+""));
		// The RecordingThread constructor has already run: it recreated the raw file at mUserPath
		// and posted onReadyRecording, but the thread itself is not started.
		return true;
	}
	
	private void onReadyRecording() {
		// Posting delivers the listener call on the Handler's Looper thread, whichever thread
		// raised it.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onReadyRecording();
				}
			}
		});
	}
	
	private void onFinishRecording() {
		// The listener hears first. The finished WAV is then turned into raw data and, unless
		// cleanDatData removed the maker, into the DAT file, all at mUserPath.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onFinishRecording();
				}
				
				// WAV -> RAW化
				FileInputStream is = getUserWav();
				// A missing WAV stops the work here, for example when the header step threw an
				// IOException.
				if (is == null)  {
					return;
				}

				// RAWデータ生成
				if (!DatMaker.makeRawData(is, mUserPath+"", mUserPath+"", mUserPath+"")) {
					// A false result from makeRawData skips the DAT step as well.
					return;
				}

				if (DEBUG) {
					if (DEBUG_MAKE_WAV) {
						// テストwav作成
						try {
							addWavHeader(mUserPath+"", mUserPath+"_32k.wav", 32000);
							addWavHeader(mUserPath+"", mUserPath+"_16k.wav", 16000);
							addWavHeader(mUserPath+"", mUserPath+"_08k.wav", 8000);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (mDatMaker != null) {
					// dat生成
					mDatMaker.makeDatFile(mUserDatPath, mUserPath+"", mUserPath+"", mUserPath+"");
				}
			}
		});
	}	

	/**
	 * 録音インナークラス（ランナブル）
	 */
	private class RecordingThread implements Runnable {
		/**
		 * Local loop flag; other threads end capture early through the shared mIsRecStop.
		 */
		private boolean mmIsRecording = false;
		private FileOutputStream mmFileOutput = null;
		private DataOutputStream mmDataOutput = null;
		
		/**
		 * Same size as the AudioRecord buffer (twice the reported minimum for 32 kHz mono 16-bit),
		 * so each read and write moves that many bytes.
		 */
		private byte buf[] = new byte[mRecordBufferSize];
		
		private String mmWavPath;
		private String mmRaw32kPath;
		
		/**
		 * @param wavPath 録音WAVファイルパス
		 * @param raw32kPath 録音RAW(32kHz)一時ファイルパス
		 */
		public RecordingThread(String wavPath, String raw32kPath) {
			mmWavPath = wavPath;
			mmRaw32kPath = raw32kPath;
			
			// 録音優先のスレッド処理
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			// setThreadPriority without a thread id changes the thread running this constructor,
			// which is the caller of startRecording.
			File file = new File(mmRaw32kPath);
			try {
				if (file.exists()) {
					// If the old file cannot be removed or a new one created, the constructor
					// returns without opening streams or posting onReadyRecording.
					if (!file.delete())
						return;
				}

				if (!file.createNewFile()) {
					return;
				}

				mmFileOutput = new FileOutputStream(file);
				mmDataOutput = new DataOutputStream(mmFileOutput);

			} catch (IOException e) {
				// On an IOException the recorder is released and cleared in finally, so run()
				// later returns at its null check.
				e.printStackTrace();
				try {
					if (mmFileOutput != null) {
						mmFileOutput.close();
						mmFileOutput = null;
					}
				} catch (IOException e2) {
					e2.printStackTrace();
					return;
				} finally {
					mAudioRecord.release();
					mAudioRecord = null;
				}
				return;
			}
			
			onReadyRecording();
		}

		@Override
		public void run() {
			if (mAudioRecord == null) {
				return;
			}

			// 停止フラグをOFF状態からはじめる
			mIsRecStop = false;

			// 録音開始
			mmIsRecording = true;
			// mIsRecStop is cleared first so that a stop raised for an earlier recording does not
			// end this one at once.
			mAudioRecord.startRecording();
			
			// 書き出し済みバイト数
			int writtenSize = 0;
			try {
				while (mmIsRecording) {
					// Returning inside try still runs finally, which closes the streams and
					// releases the recorder, but no volume change, WAV or onFinishRecording
					// follows.
					if (mIsRecStop) {
						mmIsRecording = false;
						//録音を止める
						mAudioRecord.stop();
						// 中断時はWAV生成を行わない
						return;
					}

					// Whole buffers are written, so the file can overshoot the target by up to one
					// buffer: with a 4096-byte buffer and a 10000-byte target, three reads write
					// 12288 bytes.
					if (writtenSize < DatMaker.DatData.RAW_DATA_32.dataSize) {
						mAudioRecord.read(buf, 0, buf.length);
						// 一時ファイルに書き出し
						mmDataOutput.write(buf);
						writtenSize += buf.length;
					} else {
						// 必要なサイズに達したら録音終了
						mmIsRecording = false;
					}
				}

				mAudioRecord.stop();
				
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				try {
					if (mmDataOutput != null) {
						mmDataOutput.close();
					}
					if (mmFileOutput != null) {
						mmFileOutput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} finally {
					// Release runs on every path out of the try, including the stop and error
					// returns.
					mAudioRecord.release();
				}
			}
			
			// The raw file is rewritten in place before it is copied, so the WAV holds the lowered
			// samples; an IOException here still lets onFinishRecording be posted.
			try {
				// 再生音量を低くする処理
				downVolumeRate(mmRaw32kPath);
				// rawファイルにwavヘッダを付加してwavファイルを生成
				addWavHeader(mmRaw32kPath, mmWavPath, SAMPLING_RATE);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			onFinishRecording();
		}
	}
	

	/**
	 * Reads the whole input into one buffer, then writes the header followed by the data; null
	 * paths do nothing, while I/O errors propagate to the caller.
	 */
	public void addWavHeader(String inputFilePath, String outputFilePath, int samplingRate) throws IOException {
		
		if (inputFilePath == null || outputFilePath ==null)
			return;
		
		File inputFile = new File(inputFilePath);
		File outputFile = new File(outputFilePath);
		FileInputStream fis = new FileInputStream(inputFile);
		FileOutputStream fos = new FileOutputStream(outputFile);

		byte[] wavheader = createHeader(samplingRate, (int) inputFile.length());

		fos.write(wavheader);

		int record_size = (int) inputFile.length();
		byte[] copyBuffer = new byte[record_size];

		int startPos = 0;
		int read = 0;
		// read may return fewer bytes than asked, so the loop continues from startPos until the
		// buffer is full or the file ends.
		while (startPos < record_size) {
			read = fis.read(copyBuffer, startPos, record_size - startPos);
			if (read < 0) {
				break;
			}
			startPos = startPos + read;
		}

		fos.write(copyBuffer);

		fis.close();
		fos.close();
	}

	/**
	 * header.write is declared to throw IOException although a byte-array stream does not fail,
	 * hence the catch that returns what was written.
	 */
	public byte[] createHeader(int samplingRate, int dataSize) {

		byte[] size;
		int fmt_size, sampling_rate;
		int byte_rate, data_size;

		// With dataSize 64000 this field is 64036, the data size plus 36.
		size = DjscratchCommon.intToByteLittleEndian(dataSize + 36);
		fmt_size = 16;
		sampling_rate = samplingRate;
		// Two bytes per sample for 16-bit mono: 32000 Hz gives 64000.
		byte_rate = samplingRate * 2;
		data_size = dataSize;

		byte[] fmt_buffer = DjscratchCommon.intToByteLittleEndian(fmt_size);
		byte[] sampling_rate_buffer = DjscratchCommon.intToByteLittleEndian(sampling_rate);
		byte[] byte_rate_buffer = DjscratchCommon.intToByteLittleEndian(byte_rate);
		byte[] record_size_buffer = DjscratchCommon.intToByteLittleEndian(data_size);

		ByteArrayOutputStream header = new ByteArrayOutputStream();

		try {

			header.write(new byte[] {});

			// [ファイルサイズ]:32bit number 4 byte
			header.write(size);

			header.write(new byte[] {});

			header.write(new byte[] {});

			// [ fmtのバイト数 ]: 32bit number : 4
			header.write(fmt_buffer);

			header.write(new byte[] {});

			// [ サンプリング周波数 ]:32bit number
			header.write(sampling_rate_buffer);

			// [ 1秒あたりのバイト数 ]
			// samplingrate * 2
			header.write(byte_rate_buffer);

			header.write(new byte[] {});

			header.write(new byte[] {});

			// [データサイズ]
			header.write(record_size_buffer);

		} catch (IOException e) {
			return header.toByteArray();
		}

		return header.toByteArray();
	}	

	/**
	 * 録音音量を調整する処理 <br>
	 * 録音したrawファイルを読み込んで最大音量を調べ、音量の調整が必要な場合は音量を調整します。
	 * @param raw32kPath 録音ファイルパス
	 */
	private void downVolumeRate(String raw32kPath) throws IOException {

		// Reads the whole raw file, finds the peak magnitude, scales every sample when the peak
		// exceeds the threshold, and writes the file back.
		if (raw32kPath == null)
			return;
		
		File file = new File(raw32kPath);

		FileInputStream fis = new FileInputStream(file);

		byte[] byteData;
		// An odd length gets one spare zero byte so every sample has two bytes: a 5-byte file uses
		// a 6-byte array and 3 samples, and all 6 bytes are written back.
		if ((file.length() % 2) == 0) {
			byteData = new byte[(int) file.length()];
		} else {
			byteData = new byte[(int) file.length() + 1];
		}
		int numData = (int) (file.length() + 1) / 2;
		short[] shortData = new short[numData];

		// ByteからShort型へキャスト
		fis.read(byteData);
		fis.close();
		
		//録音音量の最大音量を調べる
		int upperMaxVolume = 0;
		short lowerMaxVolume = 0;
		for (int i = 0; i < numData; i++) {
			// Little-endian 16-bit: the high byte is sign-extended and shifted, and the low byte
			// is masked with 0xFF so its sign bit does not spread; bytes 0x34, 0x12 give 0x1234.
			shortData[i] = (short) (byteData[i * 2 + 1]);
			shortData[i] <<= 8;
			shortData[i] |= byteData[i * 2] & 0xFF;
			if (shortData[i] > upperMaxVolume) {
				upperMaxVolume = shortData[i];
			}
			if (shortData[i] < lowerMaxVolume) {
				lowerMaxVolume = shortData[i];
			}
		}
		MyLog.d(DEBUG, TAG, "Max Volume:" + upperMaxVolume + " Min Volume:"
				+ (int) lowerMaxVolume);

		int maxVolume = upperMaxVolume;
		// The peak is the larger of the positive maximum and the negated minimum: a maximum of
		// 12000 and a minimum of -26000 give 26000.
		if (upperMaxVolume < (lowerMaxVolume * -1)) {
			maxVolume = lowerMaxVolume * -1;
		}

		// 判定しきい値（32767 × VOLUME_MAX_RATE）
		float maxRate = 22936.9f;

		//最大音量が判定しきい値より大きい時は以下の処理を行う
		if (maxVolume > maxRate) {
			// 最大音量を基準とした倍率を計算
			float changeRate = ((float) 32767 / (float) maxVolume)
					* VOLUME_MAX_RATE;

			// For a peak of 26000, changeRate is 32767/26000 × 0.7 ≈ 0.882, so the peak becomes
			// 22936 after truncation; quieter recordings are left unchanged.
			short changedUpperVolume = 0;
			short changedLowerVolume = 0;
			for (int i = 0; i < numData; i++) {
				shortData[i] = (short) (shortData[i] * changeRate);
				if (DEBUG) {
					if (shortData[i] > changedUpperVolume) {
						changedUpperVolume = shortData[i];
					}
					if (shortData[i] < changedLowerVolume) {
						changedLowerVolume = shortData[i];
					}
				}
			}

			MyLog.d(DEBUG, TAG, "ChangedAfter-> Max Volume:" + (int) changedUpperVolume
					+ " Min Volume:" + (int) changedLowerVolume + " Rate:" + changeRate);

		}

		// Short型からByte型へキャスト
		for (int i = 0; i < numData; i++) {
			// Each sample is written back low byte first, the same order in which it was read.
			byteData[i * 2] = (byte) (shortData[i] & 0x00FF);
			byteData[(i * 2) + 1] = (byte) ((shortData[i] & 0xFF00) >> 8);
		}

		// ファイル書き出し
		FileOutputStream os = new FileOutputStream(file);
		os.write(byteData);
		os.close();
	}

	/**
	 * 再生中の進行状況を示すタイマーの開始処理 <br>
	 * ミリ秒単位で作動する
	 */
	private void startTimer() {
		// タイマーインスタンス化
		if (mTimer != null) {
			// Cancelling the previous timer makes each click restart the progress from zero.
			mTimer.cancel();
		}
		
		int interval = 1000;
		
		if (mRecordingMode == RecordMode.PLAYING_MODE) {
			// In playing mode the tick is a tenth of the sound's length, so 2000 ms gives 200 ms
			// ticks; otherwise 1000 ms gives 100 ms.
			interval = mMediaPlayer.getDuration();
		} else {
			interval = 1000;
		}
		// Timer.schedule rejects non-positive periods, so the period is kept at 1 ms or more: a
		// duration of -1 divides to 0 and is raised to 1.
		interval = Math.max(interval / 10, 1);

		mIsRecStop = false;
		mTimerCount = 0;
		// Counts 0 to 10 show progress 0 to 1000; on the twelfth tick (count 11) the timer cancels
		// itself and resets the bar to 0.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			// Runs on the Timer's own background thread, not on the Handler's.
			@Override
			public void run() {
				// 終了フラグ確認
				if (mIsRecStop || mTimerCount > TIMER_COUNT_MAX) {
					// setSoundMode or cleanDatData raising mIsRecStop ends the bar early.
					if (mTimer != null) {
						// タイマー終了
						mTimer.cancel();
						mTimer = null;
					}
					// ロールバック
					if (mSamplerButton != null) {
						mSamplerButton.setProgressValue(0);
					}
					
				} else {
					if (mSamplerButton != null) {
						// 現在のカウント状態をセット
						mSamplerButton.setProgressValue(mTimerCount*100);
					}
				}
				// カウントアップ
				mTimerCount += 1;
			}
		}, 0, interval);
	}
	
	/**
	 * startCountdown is called from onClick right after recording is prepared; onReadyRecording
	 * and onFinishRecording arrive through the Handler.
	 */
	public interface DjscratchSamplerItemListener {
		public void startCountdown(DjscratchSamplerItem item);
		public void onReadyRecording();
		public void onFinishRecording();
	}
}
