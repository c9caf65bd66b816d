/*
 * Stand-in for the ad service's base controller (outside code, not rebuilt here). start() runs the
 * receive job and the click-track job on their own threads; sendMessage reaches handleMessage on
 * the main thread. The ad server answers in the plainest format: "key=value" lines (a
 * java.util.Properties file) whose keys are the field names below without their leading "m", e.g.
 * FullScreenImgAddr=http://…; track URL lists are ';'-separated. Its HTTP engine does real HTTP.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdEngine.EClkTrack;
import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.views.FullScreenAdView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public abstract class BaseController implements Handler.Callback {
	public interface AdListener {
		void onReceiveFullScreenAd(FullScreenAdView view);

		void onFailedToReceiveFullScreenAd(FullScreenAdView view);
	}

	public static class Logger {
		public void writeLog(String info) {
			Log.d("IxriLix", info);
		}
	}

	public static class HttpEngine {
		/**
		 * Opens a GET; an answer other than 200 or a failed connection throws UncheckedIOException.
		 */
		public InputStream requestGet(String url) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				if (connection.getResponseCode() != 200)
					throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
				return connection.getInputStream();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		public InputStream requestGet(String url, String adspaceId) throws IOException {
			return requestGet(url + (url.contains("?") ? "&" : "?") + "adspace=" + URLEncoder.encode(adspaceId, "UTF-8"));
		}

		public void requestSend(String url) throws IOException {
			InputStream in = requestGet(url);
			while (in.read() != -1) {
			}
			in.close();
		}

		public void closeStream(InputStream stream) {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {
			}
		}
	}

	protected Context mContext;
	protected Logger logger = new Logger();
	protected HttpEngine mHttpEngine = new HttpEngine();
	protected AdListener mAdListener;
	protected volatile boolean mStop = true;
	protected volatile ERecvAdStatus mRunState = ERecvAdStatus.EIdle;
	protected volatile EClkTrack mClickStatus = EClkTrack.EIdle;
	private Handler mHandler = new Handler(Looper.getMainLooper(), this);

	protected StringBuilder mAdspaceId = new StringBuilder(), mXmlVer = new StringBuilder(), mAdType = new StringBuilder(),
			mAdClickUrl = new StringBuilder(), mReportBaseUrl = new StringBuilder(), mThdImpTrack = new StringBuilder(),
			mThdClkTrack = new StringBuilder(), mFC = new StringBuilder(), mRefTime = new StringBuilder(),
			mSmsAddr = new StringBuilder(), mSmsContent = new StringBuilder(), mSmsType = new StringBuilder(),
			mImgAddr = new StringBuilder(), mTxtLnkText = new StringBuilder(), mBtnType = new StringBuilder(),
			mBtnX = new StringBuilder(), mBtnY = new StringBuilder(), mBtnW = new StringBuilder(), mBtnH = new StringBuilder(),
			mBtnThdClkTrack = new StringBuilder(), mBtnDownloadUrl = new StringBuilder(), mBtnSmsNumber = new StringBuilder(),
			mBtnSmsContent = new StringBuilder(), mBtnCallNumber = new StringBuilder(), mFullScreenImgAddr = new StringBuilder(),
			mFullScreenClkUrl = new StringBuilder(), mFullScreenThdImpTrack = new StringBuilder(),
			mFullScreenThdClkTrack = new StringBuilder(), mVideoAddr = new StringBuilder(),
			mVideoStartedTrack = new StringBuilder(), mVideoEndedTrack = new StringBuilder();

	public BaseController(Context context) {
		mContext = context;
		AdEngine.getAdEngine().setContext(context);
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void start() {
		mStop = false;
		setupAdspaceId();
		setRecvAdStatus(ERecvAdStatus.EReceiveAd);
		new Thread() {
			public void run() {
				runRecvAdThreadJob();
			}
		}.start();
		new Thread() {
			public void run() {
				runClkTrackJob();
			}
		}.start();
	}

	public void stop() {
		mStop = true;
	}

	public void setRecvAdStatus(ERecvAdStatus status) {
		mRunState = status;
	}

	public void setClkTrackStatus(EClkTrack status) {
		mClickStatus = status;
	}

	protected void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	public boolean handleMessage(Message msg) {
		return false;
	}

	public abstract void runRecvAdThreadJob();

	public abstract void runClkTrackJob();

	protected void setupAdspaceId() {
		mAdspaceId.setLength(0);
		mAdspaceId.append(AdManager.getAdspaceId());
	}

	/**
	 * The ad server's address from the setting, with the frequency-capping state of the last answer.
	 */
	protected String setupAdserverUrl() {
		return AdManager.getAdserverUrl() + "?fc=" + readFcParams();
	}

	protected String setupAdserverUrlFromConfig() {
		return setupAdserverUrl();
	}

	protected String setupMaParams() {
		return "";
	}

	protected String readFcParams() {
		return readFcParams("ixrilixFC.fc");
	}

	protected String readFcParams(String fileName) {
		StringBuilder info = new StringBuilder();
		try {
			InputStreamReader reader = new InputStreamReader(mContext.openFileInput(fileName), "UTF-8");
			for (int c = reader.read(); c != -1; c = reader.read())
				info.append((char) c);
			reader.close();
		} catch (IOException e) {
		}
		return info.toString();
	}

	protected void writeFcParams(String info) {
		writeFcParams(info, "ixrilixFC.fc");
	}

	protected void writeFcParams(String info, String fileName) {
		try {
			FileOutputStream out = mContext.openFileOutput(fileName, 0);
			out.write(info.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			logger.writeLog("Exceptions in writeFcParams, err = " + e);
		}
	}

	protected void resetAdserverInfo() {
		for (Field field : BaseController.class.getDeclaredFields())
			if (isInfoField(field))
				builder(field).setLength(0);
	}

	/**
	 * Fills the fields from the server's answer: each key names a field without its leading "m".
	 */
	protected void readAdserverInfo(InputStream stream) throws IOException {
		Properties answer = new Properties();
		answer.load(new InputStreamReader(stream, "UTF-8"));
		resetAdserverInfo();
		for (Field field : BaseController.class.getDeclaredFields())
			if (isInfoField(field)
					&& answer.containsKey(field.getName().substring(1)))
				builder(field).append(answer.getProperty(field.getName().substring(1)));
		writeFcParams(mFC.toString());
	}

	private boolean isInfoField(Field field) {
		return field.getType() == StringBuilder.class && !field.getName().equals("mAdspaceId");
	}

	private StringBuilder builder(Field field) {
		try {
			return (StringBuilder) field.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
