package com.zennolor.gemini;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.os.Build;

import com.felicanetworks.mfc.FelicaException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads and writes the memory of an NFC Forum Type 3 (FeliCa) tag through android.nfc, addressed
 * in bytes over 16-byte blocks, and reports tag events to a status listener on the UI thread.
 */
public class NfcWrapper {

	/** checkNfcAvailability: an NFC adapter exists and is switched on. */
	public static final int NFC_AVAILABLE = 10;
	/** checkNfcAvailability: an NFC adapter exists but is switched off. */
	public static final int NFC_DISABLED = 11;
	/** checkNfcAvailability: the device has no NFC adapter. */
	public static final int NFC_NOT_SUPPORTED = 12;

	/** Status: a tag was detected and connected. */
	public static final int STATUS_TAG_DETECTED = 0;
	/** Status: no usable tag (no tag, not a FeliCa tag, or the connect failed). */
	public static final int STATUS_ERROR = -1;

	private static final String MIME_BLUETOOTH_OOB = "application/vnd.bluetooth.ep.oob";

	private static final int BLOCK_SIZE = 16;
	private static final int CMD_READ_WITHOUT_ENCRYPTION = 0x06;
	private static final int RES_READ_WITHOUT_ENCRYPTION = 0x07;
	private static final int CMD_WRITE_WITHOUT_ENCRYPTION = 0x08;
	private static final int RES_WRITE_WITHOUT_ENCRYPTION = 0x09;
	/** NDEF service codes of a Type 3 tag: read-only access and read/write access. */
	private static final int SERVICE_NDEF_READ = 0x000B;
	private static final int SERVICE_NDEF_WRITE = 0x0009;
	/** Response: length, code, IDm (8), status flag 1, status flag 2. */
	private static final int RES_STATUS1_OFFS = 10;
	private static final int RES_STATUS2_OFFS = 11;
	/** Read response: after the status flags, the block count, then the block data. */
	private static final int RES_READ_DATA_OFFS = 13;

	public interface StatusListener {
		void onStatusReceived(int status);
	}

	private static StatusListener sStatusListener;

	private final Activity mActivity;
	private final NfcAdapter mNfcAdapter;
	private boolean mTagDetection = false;
	private Tag mTag;
	private NfcF mNfcF;
	private byte[] mIdm;

	public NfcWrapper(Activity activity) {
		mActivity = activity;
		mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
	}

	public static void setStatusListener(StatusListener listener) {
		sStatusListener = listener;
	}

	/**
	 * @param checkFelica also look for the FeliCa chip; the chip is reachable only through the
	 *        FeliCa SDK, not through android.nfc, so only the NFC adapter is reported
	 * @return NFC_AVAILABLE, NFC_DISABLED or NFC_NOT_SUPPORTED
	 */
	public int checkNfcAvailability(boolean checkFelica) {
		if (mNfcAdapter == null) {
			return NFC_NOT_SUPPORTED;
		}
		return mNfcAdapter.isEnabled() ? NFC_AVAILABLE : NFC_DISABLED;
	}

	/**
	 * @param nfc true arms tag detection through NFC foreground dispatch (enabled at the next
	 *        dispatchOnResume); false asks for FeliCa chip polling, which needs the FeliCa SDK and
	 *        so is reported as an error
	 */
	public void startTagDetection(boolean nfc) {
		if (nfc) {
			mTagDetection = true;
		} else {
			notifyStatus(STATUS_ERROR);
		}
	}

	public void dispatchOnResume(Activity activity) {
		// Does nothing until startTagDetection(true), so resume and pause stay paired.
		if (mNfcAdapter == null || !mTagDetection) {
			return;
		}
		// SINGLE_TOP hands the tag intent to the running activity instead of starting a new one.
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// From Android 12 on, a PendingIntent must state its mutability. It is mutable so the
		// system can add the tag extras.
		int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);

		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			filter.addDataType(MIME_BLUETOOTH_OOB);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		String[][] techLists = new String[][] {
			new String[] { NfcF.class.getName() },
			new String[] { NfcB.class.getName() }
		};
		mNfcAdapter.enableForegroundDispatch(activity, pendingIntent, new IntentFilter[] { filter }, techLists);
	}

	public void dispatchOnPause(Activity activity) {
		if (mNfcAdapter == null || !mTagDetection) {
			return;
		}
		mNfcAdapter.disableForegroundDispatch(activity);
	}

	/**
	 * Takes the tag of an NFC discovery intent, connects it as NfcF and reports
	 * STATUS_TAG_DETECTED, or STATUS_ERROR. Other intents are ignored, and so is an intent whose
	 * tag is already taken (the activity hands its start intent in again on every resume).
	 */
	public void dispatchOnNewIntent(Intent intent) {
		String action = intent.getAction();
		if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
				&& !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				&& !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			return;
		}
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Compared by reference, so only the Tag object already taken is skipped.
		if (tag != null && tag == mTag) {
			return;
		}
		// The previous tag is closed first. If this tag fails, mNfcF stays null and commands
		// refuse to run.
		disconnect();
		mTag = tag;

		// Only FeliCa (NfcF) tags carry the byte-addressed memory read here; NfcB has no such
		// command set.
		NfcF nfcF = (tag != null) ? NfcF.get(tag) : null;
		if (nfcF == null) {
			notifyStatus(STATUS_ERROR);
			return;
		}
		try {
			nfcF.connect();
		} catch (IOException e) {
			notifyStatus(STATUS_ERROR);
			return;
		}
		mNfcF = nfcF;
		// Every command frame addresses the card by this IDm.
		mIdm = tag.getId();
		notifyStatus(STATUS_TAG_DETECTED);
	}

	/**
	 * Reads length bytes from byte address address, with Read Without Encryption over the blocks
	 * that cover them.
	 *
	 * @param blocksPerCommand the most blocks asked for in one read command
	 * @return exactly length bytes
	 */
	public byte[] transceiveReadCommand(int address, int length, int blocksPerCommand)
			throws RfidStatusException, IOException, FelicaException {
		int firstBlock = address / BLOCK_SIZE;
		// Covers every block the range touches. Address 20 with length 30 gives blocks 1 to 3 (49
		// / 16 = 3), so 48 bytes are read.
		int lastBlock = (address + length - 1) / BLOCK_SIZE;
		byte[] blocks = new byte[(lastBlock - firstBlock + 1) * BLOCK_SIZE];

		// blocksPerCommand must be at least 1; with 0 the loop never advances.
		for (int block = firstBlock; block <= lastBlock; block += blocksPerCommand) {
			int count = Math.min(blocksPerCommand, lastBlock - block + 1);

			ByteArrayOutputStream command = newCommand(CMD_READ_WITHOUT_ENCRYPTION, SERVICE_NDEF_READ, count);
			for (int i = 0; i < count; i++) {
				writeBlockElement(command, block + i);
			}
			byte[] response = transceive(command, RES_READ_WITHOUT_ENCRYPTION);
			// Each answer must hold all count blocks after the 13-byte header, or the copy below
			// would run past it.
			if (response.length < RES_READ_DATA_OFFS + count * BLOCK_SIZE) {
				throw new IOException("FeliCa read response too short: " + response.length);
			}
			// Blocks land at their place relative to firstBlock, so any batch size builds the same
			// buffer.
			System.arraycopy(response, RES_READ_DATA_OFFS, blocks, (block - firstBlock) * BLOCK_SIZE, count * BLOCK_SIZE);
		}

		// Position of address inside the first block. In the example above this is 20 - 16 = 4,
		// and bytes 4 to 33 are returned.
		int offset = address - firstBlock * BLOCK_SIZE;
		return Arrays.copyOfRange(blocks, offset, offset + length);
	}

	/**
	 * Writes one 16-byte block, at the block that holds byte address address, with Write Without
	 * Encryption.
	 *
	 * @param blocksPerCommand the most blocks sent in one write command; one block always fits
	 */
	public void transmitWriteCommand(int address, byte[] data, int blocksPerCommand)
			throws RfidStatusException, IOException, FelicaException {
		ByteArrayOutputStream command = newCommand(CMD_WRITE_WITHOUT_ENCRYPTION, SERVICE_NDEF_WRITE, 1);
		// The address rounds down to its block. Address 20 writes bytes 16 to 31 of the tag.
		writeBlockElement(command, address / BLOCK_SIZE);
		// data must hold at least 16 bytes; only the first 16 are sent.
		command.write(data, 0, BLOCK_SIZE);
		transceive(command, RES_WRITE_WITHOUT_ENCRYPTION);
	}

	public void disconnect() {
		if (mNfcF != null) {
			try {
				mNfcF.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared even when close fails, so no command reaches a stale tag.
			mNfcF = null;
		}
	}

	/** Hex dump for logging: two upper-case digits a byte, separated by spaces. */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// Masking keeps negative bytes to two digits, so -1 prints as FF.
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Starts a command frame: length (set in transceive), command code, IDm, one service code
	 * (little-endian) and the block count.
	 */
	private ByteArrayOutputStream newCommand(int code, int serviceCode, int blockCount) throws IOException {
		if (mNfcF == null) {
			throw new IOException("No FeliCa tag connected");
		}
		ByteArrayOutputStream command = new ByteArrayOutputStream();
		command.write(0);
		command.write(code);
		command.write(mIdm, 0, mIdm.length);
		command.write(1);
		// Service 0x000B goes out as 0B 00.
		command.write(serviceCode & 0xFF);
		command.write((serviceCode >> 8) & 0xFF);
		command.write(blockCount);
		return command;
	}

	/**
	 * Block list element for service 0: two bytes (0x80, block) for blocks up to 255, else three
	 * bytes (0x00, block little-endian).
	 */
	private static void writeBlockElement(ByteArrayOutputStream command, int block) {
		// Block 300 (0x12C) takes the long form: 00 2C 01.
		if (block <= 0xFF) {
			command.write(0x80);
			command.write(block);
		} else {
			command.write(0x00);
			command.write(block & 0xFF);
			command.write((block >> 8) & 0xFF);
		}
	}

	/**
	 * Sends the frame and checks the answer: its response code, and the status flags, which
	 * throw RfidStatusException((flag1 << 8) | flag2) when nonzero.
	 */
	private byte[] transceive(ByteArrayOutputStream command, int responseCode) throws RfidStatusException, IOException {
		byte[] frame = command.toByteArray();
		// The length byte counts itself. A one-block read with an 8-byte IDm is 1+1+8+1+2+1+2 = 16
		// bytes.
		frame[0] = (byte) frame.length;
		byte[] response = mNfcF.transceive(frame);
		// Requires both status flags to be present, and the response code to match the command
		// sent.
		if (response == null || response.length <= RES_STATUS2_OFFS || response[1] != responseCode) {
			throw new IOException("Unexpected FeliCa response");
		}
		int status1 = response[RES_STATUS1_OFFS] & 0xFF;
		int status2 = response[RES_STATUS2_OFFS] & 0xFF;
		if (status1 != 0 || status2 != 0) {
			// Flags 0x01 and 0xA6 give status 0x01A6.
			throw new RfidStatusException((status1 << 8) | status2);
		}
		return response;
	}

	private void notifyStatus(final int status) {
		// The listener is read once, so a later setStatusListener cannot change it between the
		// check and the posted call.
		final StatusListener listener = sStatusListener;
		if (listener == null) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onStatusReceived(status);
			}
		});
	}
}
