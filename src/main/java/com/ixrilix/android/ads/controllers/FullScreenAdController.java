/*
 * Runs a full-screen ad through two polling loops, one for receiving and impressions and one for
 * clicks, each switching on a state value that its steps move on with setRecvAdStatus or
 * setClkTrackStatus. The receive loop fetches ad server info, passes it to the banner
 * AdViewController, and gets the image from a local cache or a download. It posts message 4 with
 * the bitmap to handleMessage, which shows it and starts impression tracking. After the
 * third-party impression queue empties, a refresh sleeps and fetches again. A click opens the
 * browser and starts the click loop's tracking steps.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdEngine.EClkTrack;
import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.FullScreenAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;

public class FullScreenAdController extends BaseController {
	private FullScreenAdView fullScreenAdView;
	/**
	 * Third-party impression URLs, split out of mFullScreenThdImpTrack on each successful receive
	 * and taken from the tail, one per loop pass, in runRecvAdThreadJob.
	 */
	private LinkedList thdImpTrackQueue = new LinkedList();
	private LinkedList thdClkTrackQueue = new LinkedList();
	/**
	 * Maps a remote image address to the absolute path of its cached file. It is rebuilt from
	 * ixrilixFSImgs.fc, grown by downLoadAndSaveImg and written back by saveLocalImgList, and its
	 * values decide which cached files survive deleteUnavailImgsFile.
	 */
	private HashMap imgPaths = new HashMap();
	/**
	 * Receives a copy of every parsed ad server response; it must be set through
	 * setAdViewController before the first receive step.
	 */
	AdViewController adViewController;
	String adspaceId;
	
	public FullScreenAdController(Context context) {
		super(context);
	}
	
	/**
	 * Release unavailable files in sdcard
	 */
	public void deleteUnavailImgsFile() {
		// Same directory that downLoadAndSaveImg writes to. Every file whose absolute path is not
		// a value in imgPaths is deleted, so calling this while imgPaths is empty removes the
		// whole cache.
		File dir = new File("/sdcard/ad/fsImg");
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				File file;
				for (int i = 0; i < files.length; i++) {
					file = files[i];
					if(!imgPaths.containsValue(file.getAbsolutePath())){
						file.delete();
					}
				}
			}
		}
	}
	
	/**
	 * Download image file and save to sdcard
	 * @param remotePath
	 */
	public InputStream downLoadAndSaveImg(String remotePath){
		// Stays true until at least one chunk has been written to the local file.
		boolean saveFailed = true;
		InputStream remoteStream = null;
		FileOutputStream outStream = null;
		try {
			try {
				logger.writeLog("++ start to download Img file" + remotePath);
				File dir = new File("/sdcard/ad/fsImg");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				remoteStream = mHttpEngine.requestGet(remotePath);
				// Name comes from the current time to the second; a second download in the same
				// second reuses the name, so the old file is removed first.
				File dstfile = new File(dir, Utils.getNowTime("yyyyMMddHHmmss")
						+ "fsImg" + ".tmp");
				if (dstfile.exists()) {
					dstfile.delete();
				}
				outStream = new FileOutputStream(dstfile);
				// write the input stream to output stream
				int bytesRead = 0;
				byte[] buffer = new byte[16384];
				// read returns -1 at end of stream; the loop also stops on a zero-length read.
				while ((bytesRead = remoteStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, bytesRead);
					saveFailed = false;
				}
				mHttpEngine.closeStream(remoteStream);
				outStream.flush();
				outStream.close();
				// The mapping is recorded and persisted at once so a later loadLocalImgList finds
				// the cached copy.
				imgPaths.put(remotePath, dstfile.getAbsolutePath());
				saveLocalImgList();
				// Returns a new stream on the saved copy; the receive loop closes it through
				// mHttpEngine.closeStream after decoding.
				return new FileInputStream(dstfile.getAbsolutePath());
			} catch (Exception e) {
				String info = "Failed to download Img file, err = " + e.toString();
				logger.writeLog(info);
				Log.e("IxriLixError", info);
				try {
					if (outStream != null)
						outStream.close();
				} catch (IOException ignored) {
				}
			}
		} catch (Throwable t) {
			// the fallback request is still issued before the error is rethrown
			if (!saveFailed || remoteStream == null) {
				mHttpEngine.requestGet(remotePath);
			}
			throw t;
		}
		// This is reached only after an exception. If nothing was written and the remote stream
		// was opened, that stream is returned. Otherwise it is closed and a new request is made.
		if(saveFailed && remoteStream != null){
			return remoteStream;
		}else{
			mHttpEngine.closeStream(remoteStream);
			return mHttpEngine.requestGet(remotePath);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Codes 3 to 5 are posted by runRecvAdThreadJob. 3 schedules a refresh, 4 shows the bitmap
		// and starts impression tracking, and 5 reports failure and schedules a refresh. Every
		// message, known or not, returns true.
		switch (msg.what) {
			case 3:
				setRecvAdStatus(AdEngine.ERecvAdStatus.ERefreshAd);
				break;
			case 4:
				if(mAdListener!=null){
					mAdListener.onReceiveFullScreenAd(fullScreenAdView);
				}
				logger.writeLog("++ onDisplayFullScreenAd");
				Bitmap bit = (Bitmap) msg.obj;
				fullScreenAdView.setImageBitmap(bit);
				setRecvAdStatus(AdEngine.ERecvAdStatus.ESendFullScreenImpTrack);
				logger.writeLog("-- onDisplayFullScreenAd");
				break;
			case 5:
				if(mAdListener!=null){
					mAdListener.onFailedToReceiveFullScreenAd(fullScreenAdView);
				}
				setRecvAdStatus(AdEngine.ERecvAdStatus.ERefreshAd);
				break;
		}
		return true;
	}
	
	/**
	 * Load image list and local image paths
	 */
	public void loadLocalImgList(){
		logger.writeLog("loadLocalFSImgList");
		FileInputStream inStream = null;
		InputStreamReader isReader = null;
		try {
			// File length is in bytes and sizes a char buffer. A missing file gives 0 here, and
			// openFileInput then throws, which is caught before imgPaths is cleared, so the map is
			// left as it was.
			int len = (int) mContext.getFileStreamPath("ixrilixFSImgs.fc")
					.length();
			char[] buf = new char[len];
			inStream = mContext.openFileInput("ixrilixFSImgs.fc");
			isReader = new InputStreamReader(inStream);
			isReader.read(buf);
			String content = new String(buf);
			imgPaths.clear();
			// String.split drops trailing empty strings, so the final newline written by
			// saveLocalImgList adds no empty entry.
			String[] dirs = content.split("\n");
			String[] sub;
			File file;
			for (String curDir : dirs) {
				// Each line is "remote|||local". For "R|||P", pos is 1, so the key is substring(0,
				// 1) = "R" and the value is substring(4) = "P". A line without the separator gives
				// pos -1, and substring then throws, ending the load with only earlier entries
				// kept.
				int pos = curDir.indexOf("|||");
				sub = new String[]{curDir.substring(0, pos), curDir.substring(pos + "|||".length())};
				file = new File(sub[1]);
				// Ignore non-exists or timeout files
				if (file.exists() && !Utils.isCachedFileTimeout(file.getName())) {
					imgPaths.put(sub[0], sub[1]);
				}
			}
		} catch (Exception e) {
			logger.writeLog("Exceptions in loadLocalFSImgList , err = "
					+ e.toString());
		} finally {
			try {
				if (isReader != null) {
					isReader.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				// Runs even after a failed load, against whatever imgPaths then holds; it is
				// skipped only if closing a stream throws.
				deleteUnavailImgsFile();
			} catch (IOException e) {
				logger.writeLog("Exceptions in loadLocalFSImgList , err = "
						+ e.toString());
			}
		}
	}
	
	/**
	 * Click full screen ad
	 * 
	 */
	public void onClickFullScreenAd() {
		logger.writeLog("++ onFullScreenClick");
		logger.writeLog("++ open " + mFullScreenClkUrl + " with browser");
		// Once the browser is opened, the click status is set so that runClkTrackJob sends the
		// click track on its next pass.
		AdEngine.getAdEngine().openBrowser(
				mFullScreenClkUrl.toString());
		logger.writeLog("-- open browser");
		setClkTrackStatus(AdEngine.EClkTrack.ESendFullScreenClkTrack);
		logger.writeLog("-- onFullScreenClick");
	}

	@Override
	protected String readFcParams() {
		// Reads through the base helper using the full-screen file name ixrilixFSFC.fc.
		return readFcParams("ixrilixFSFC.fc");
	}

	@Override
	protected void resetAdserverInfo() {
		super.resetAdserverInfo();
		// Queues are cleared with the rest of the ad server info so that entries from an earlier
		// ad do not remain.
		this.thdImpTrackQueue.clear();
		this.thdClkTrackQueue.clear();
	}
	
	@Override
	public void runClkTrackJob() { 
		String clkTrackUrl;
		// Polls every 50 ms until stop sets mStop; getClkTrackCodes turns the enum ordinal into
		// the case label.
		while (!mStop) {
			switch(getClkTrackCodes()[mClickStatus.ordinal()]){
				case 5:
					logger.writeLog("++ onSendFullScreenClkTrack");
					// Status goes to idle before sending, so the next pass does nothing while this
					// request runs. The finally block moves on to third-party clicks even when the
					// send fails.
					setClkTrackStatus(AdEngine.EClkTrack.EIdle);
					try {
						// Click report URL is the report base, then "204,0,0,0", then the output
						// of setupMaParams.
						clkTrackUrl = mReportBaseUrl.toString() + "204"
								+ ",0,0,0" + setupMaParams();
						mHttpEngine.requestSend(clkTrackUrl);
						logger.writeLog("send FullScreenClkTrack to "
								+ clkTrackUrl);
					} catch (Exception e) {
						String info = "Exceptions in onSendFullScreenClkTrack, err = "
								+ e.toString();
						logger.writeLog(info);
						Log.e("IxriLixError", info);
					} finally {
						setClkTrackStatus(AdEngine.EClkTrack.ESendFullScreenThdClkTrack);
						logger.writeLog("-- onSendFullScreenClkTrack");
					}
					break;
				case 6:
					setClkTrackStatus(AdEngine.EClkTrack.EIdle);
					// Queue is drained from the tail, one URL per pass. The status is set back to
					// this step only when a URL was taken, so an empty queue leaves the loop idle.
					int thdClkSize = thdClkTrackQueue.size();
					logger.writeLog("++ onSendFullScreenThdClkTrack, Size of list is "
							+ thdClkSize);
					if (thdClkSize > 0) {
						try {
							clkTrackUrl = (String) thdClkTrackQueue
									.get(thdClkSize - 1);
							thdClkTrackQueue.removeLast();
							mHttpEngine.requestSend(clkTrackUrl);
							logger.writeLog("send FullScreenThdClkTrack to "
									+ clkTrackUrl);
						} catch (Exception e) {
							String info = "Failed to onSendFullScreenThdClkTrack, err = "
									+ e.toString();
							logger.writeLog(info);
							Log.e("IxriLixError", info);
						} finally {
							setClkTrackStatus(AdEngine.EClkTrack.ESendFullScreenThdClkTrack);
							logger.writeLog("-- onSendFullScreenThdClkTrack");
						}
					}
					break;
			}
			 try {
			 Thread.sleep(50);
			 }
			 catch (InterruptedException ignored) {
			 }
		}
	}
	
	@Override
	public void runRecvAdThreadJob() {
		String info;
		InputStream serverInputStream;
		int interval;
		while (!mStop) {
			InputStream stream = null;
			// The table maps each ERecvAdStatus ordinal to the case labels below. A constant with
			// no entry maps to 0, which matches no case, so the loop only sleeps.
			switch (getRecvAdStatusCodes()[mRunState.ordinal()]) {
			case 1: // AdEngine.ERecvAdStatus.EReceiveAd
				logger.writeLog("++ onReceiveAd");
				// Idle is set first so this fetch runs once even though the loop keeps polling.
				setRecvAdStatus(AdEngine.ERecvAdStatus.EIdle);
				serverInputStream = null;
				try {
					if (AdManager.getDebugMode()) {
						String configedAdserverUrl = setupAdserverUrlFromConfig();
						if (configedAdserverUrl != null) {
							logger.writeLog("AdserverUrl:"
									+ configedAdserverUrl);
							serverInputStream = mHttpEngine.requestGet(
									configedAdserverUrl,
									mAdspaceId.toString());
						}
					} else {
						String adserverUrl = setupAdserverUrl();
						logger.writeLog("AdserverUrl:" + adserverUrl);
						serverInputStream = mHttpEngine.requestGet(
								adserverUrl, mAdspaceId.toString());
					}
					readAdserverInfo(serverInputStream);
					// If adViewController is null this throws, which is caught below and reported
					// as message 5.
					adViewController.setAdserverInfo(mXmlVer, mAdType,
							mAdClickUrl, mReportBaseUrl,
							mThdImpTrack, mThdClkTrack, 
							mFC, mRefTime, 
							mSmsAddr, mSmsContent, mSmsType, 
							mImgAddr, mTxtLnkText,
							mBtnType, mBtnX,
							mBtnY, mBtnW, mBtnH,
							mBtnThdClkTrack, mBtnDownloadUrl, mBtnSmsNumber, mBtnSmsContent, mBtnCallNumber,
							mFullScreenImgAddr, mFullScreenClkUrl, mFullScreenThdImpTrack, mFullScreenThdClkTrack, 
							mVideoAddr, mVideoStartedTrack, mVideoEndedTrack);
					adViewController.applyAdserverInfo();
					// Banner controller moves to its own image step, and this one moves to the
					// full-screen image step.
					adViewController.setRecvAdStatus(AdEngine.ERecvAdStatus.EGetImgMaterial);
					// Cache is loaded before the image step so that case 2 can find images saved
					// by earlier runs.
					loadLocalImgList();
					setRecvAdStatus(AdEngine.ERecvAdStatus.EGetFullScreenImgMaterial);
					// Queues filled here are used later by case 8 and by the click loop.
					Utils.splitTrackUrl(mFullScreenThdImpTrack.toString(), thdImpTrackQueue);
					Utils.splitTrackUrl(mFullScreenThdClkTrack.toString(), thdClkTrackQueue);
				} catch (Exception e) {
					info = "Exceptions in onReceiveAd, err = " + e.toString();
					// Message 5 notifies the listener of failure and leads to a refresh.
					sendMessage(5, info);
					logger.writeLog(info);
					Log.e("IxriLixError", info);
				} finally {
					mHttpEngine.closeStream(serverInputStream);
					logger.writeLog("-- onReceiveAd");
				}

				break;
			case 2: // AdEngine.ERecvAdStatus.EGetFullScreenImgMaterial
				logger.writeLog("++ onGetFullScreenImgMaterial");
				setRecvAdStatus(AdEngine.ERecvAdStatus.EIdle);
				stream = null;
				try {
					Bitmap fullScreenBit = null;
					String  fullScreenAddrStr;
					try {
						fullScreenAddrStr = mFullScreenImgAddr.toString();
						// A cache hit opens the local file. A miss downloads the image, which also
						// adds it to the cache.
						if (!imgPaths.containsKey(fullScreenAddrStr)) {
							stream = downLoadAndSaveImg(fullScreenAddrStr);
							logger.writeLog("++ load remote fullScreen img");
						} else {
							stream = new FileInputStream((String) imgPaths
									.get(fullScreenAddrStr));
							logger.writeLog("++ load local fullScreen img");
						}
						fullScreenBit = Utils
								.convertStreamToBitmap(stream);
						if (fullScreenBit != null) {
							// Message 4 carries the bitmap to handleMessage, which shows it and
							// sets the impression step, case 7.
							sendMessage(4, fullScreenBit);
						} else {
							sendMessage(5,"Full Screen AdMaterial is null");
						}
					} catch (Exception e) {
						info = "Failed to get full-screen ad material, err = "
								+ e.toString();
						sendMessage(5, info);
						logger.writeLog(info);
						Log.e("IxriLixError", info);
					}
				} finally {
					mHttpEngine.closeStream(stream);
					logger.writeLog("-- onGetFullScreenImgMaterial");
				}
				break;
			case 3: // AdEngine.ERecvAdStatus.EGetImgMaterial
				break;
			case 4: // AdEngine.ERecvAdStatus.ESendImpTrack
				break;
			case 5: // AdEngine.ERecvAdStatus.ESendThdImpTrack
			    break;
			case 6: // AdEngine.ERecvAdStatus.ERefreshAd
				logger.writeLog("++ onRefreshAd");
				try {
					// mRefTime is read as seconds, and any parse failure falls back to 15. For
					// "30" the loop sleeps 30 × 1000 = 30000 ms.
					interval = Integer.valueOf(mRefTime.toString());
				} catch (Exception e) {
					interval = 15;
				}
				try {
					Thread.sleep(interval * 1000);
				} catch (Exception e) {
				} finally {
					// Set in the finally block, so an interrupted sleep still leads to a new
					// fetch.
					setRecvAdStatus(AdEngine.ERecvAdStatus.EReceiveAd);
					logger.writeLog("-- onRefreshAd, delay = " + interval);
				}
				break;
			case 7: // AdEngine.ERecvAdStatus.ESendFullScreenImpTrack
				logger.writeLog("++ onSendFullScreenImpTrack");
				try {
					// Impression report URL is the report base, then "203,0,0,0", then
					// setupMaParams. The step always moves on to third-party impressions, even if
					// the send fails.
					String urlImp = mReportBaseUrl.toString() + "203"
							+ ",0,0,0" + setupMaParams();
					mHttpEngine.requestSend(urlImp);
					logger.writeLog("send FullScreenImpTrack to " + urlImp);
				} catch (Exception e) {
					info = "Exceptions in onSendFullScreenImpTrack, err = "
							+ e.toString();
					logger.writeLog(info);
					Log.e("IxriLixError", info);
				} finally {
					setRecvAdStatus(AdEngine.ERecvAdStatus.ESendFullScreenThdImpTrack);
					logger.writeLog("-- onSendFullScreenImpTrack");
				}
				break;
			case 8: // AdEngine.ERecvAdStatus.ESendFullScreenThdImpTrack
				setRecvAdStatus(AdEngine.ERecvAdStatus.EIdle);
				int thdImpSize = thdImpTrackQueue.size();
				logger.writeLog("++ onSendFullScreenThdImpTrack, Size of list is "
						+ thdImpSize);
				// With two queued URLs, two passes each send one, starting from the last. The
				// third pass finds the queue empty and posts message 3, which sets ERefreshAd.
				if (thdImpSize > 0) {
					try {
						String urlImp = (String) thdImpTrackQueue
								.get(thdImpSize - 1);
						thdImpTrackQueue.removeLast();
						mHttpEngine.requestSend(urlImp);
						logger.writeLog("send FullScreenThdImpTrack to "
								+ urlImp);
					} catch (Exception e) {
						info = "Failed to onSendFullScreenThdImpTrack, err = "
								+ e.toString();
						logger.writeLog(info);
						Log.e("IxriLixError", info);
					} finally {
						setRecvAdStatus(AdEngine.ERecvAdStatus.ESendFullScreenThdImpTrack);
					}
				} else {
					sendMessage(3, "RefreshAd");
				}
				logger.writeLog("-- onSendFullScreenThdImpTrack");
				break;
			case 9: // AdEngine.ERecvAdStatus.ESendVideoStartedImpTrack
				break;
			case 10: // AdEngine.ERecvAdStatus.ESendVideoStartedThdImpTrack
				break;
			case 11: // AdEngine.ERecvAdStatus.ESendVideoEndedImpTrack
				break;
			case 12: // AdEngine.ERecvAdStatus.ESendVideoEndedThdImpTrack
				break;
			case 13: // AdEngine.ERecvAdStatus.EIdle
				break;
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException ignored) {
			}
		}
	}
	
	/**
	 * Save img paths to file
	 */
	public void  saveLocalImgList(){
		logger.writeLog("saveLocalFSImgList");
		FileOutputStream outStream = null;
		OutputStreamWriter osWriter = null;
		try {
			// Mode 0 is Context.MODE_PRIVATE, which replaces the file's previous contents.
			outStream = mContext.openFileOutput("ixrilixFSImgs.fc", 0);
			osWriter = new OutputStreamWriter(outStream);
			Set imgSet = imgPaths.keySet();
			Iterator it = imgSet.iterator();
			String addrKey = null;
			while (it.hasNext()) {
				addrKey = (String) it.next();
				// Writes the same "remote|||local" per-line format that loadLocalImgList parses.
				osWriter.write(addrKey);
				osWriter.write("|||");
				osWriter.write((String) imgPaths.get(addrKey));
				osWriter.write("\n");
			}
			osWriter.flush();
		} catch (Exception e) {
			logger.writeLog("Exceptions in saveLocalFSImgList, err = "
					+ e.toString());
		} finally {
			try {
				if (osWriter != null) {
					osWriter.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException ignored) {
			}
		}
	}
	
	public void setAdViewController(AdViewController adViewController){
		// Given controller is stopped, set to make no requests of its own and to stay idle, then
		// restarted. From then on it acts on the state this class sets in the receive step.
		adViewController.stop();
		this.adViewController = adViewController;
		adViewController.setAdRequestEnabled(false);
		adViewController.setRecvAdStatus(ERecvAdStatus.EIdle);
		adspaceId = AdManager.getAdspaceId();
		adViewController.start();
	}
	
	public void setFullScreenAdView(FullScreenAdView fullScreenAdView) {
		this.fullScreenAdView = fullScreenAdView;
		// Gives the view a reference back to this controller.
		this.fullScreenAdView.setController(this);
	}
	
	@Override
	protected void setupAdspaceId() {
		// Replaces the whole buffer so that only the full-screen adspace id remains.
		mAdspaceId.setLength(0);
		mAdspaceId.append(AdManager.getFullScreenAdspaceId());
	}
	
	@Override
	public void stop() {
		// Both loops exit on their next mStop check. When a banner controller is attached, a
		// DelayedStopTask runs once after 15000 ms on a new Timer thread.
		mStop = true;
		if (adViewController != null) {
			new Timer().schedule(new DelayedStopTask(this), 15000);
		}
	}
	
	@Override
	protected void writeFcParams(String info) {
		// Writes through the base helper using the same file name that readFcParams reads.
		writeFcParams(info, "ixrilixFSFC.fc");
	}
	
	/**
	 * Lazily built tables that map an enum ordinal to a switch label. NoSuchFieldError is caught
	 * per entry, so a constant missing from the enum at run time leaves its slot 0.
	 */
	private static int[] recvAdStatusCodes;
	private static int[] clkTrackCodes;
	
	private static int[] getRecvAdStatusCodes(){
		// Built without locking. Two threads may each build a table, but both contain the same
		// values, and whichever is assigned last is kept.
		int[] adStatusCodes = recvAdStatusCodes;
		if(adStatusCodes == null){
			adStatusCodes=new int[ERecvAdStatus.values().length];
			try{
				adStatusCodes[ERecvAdStatus.EGetFullScreenImgMaterial.ordinal()]=2;
			}catch(NoSuchFieldError e){
			}
			try{
				adStatusCodes[ERecvAdStatus.EGetImgMaterial.ordinal()]=3;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.EIdle.ordinal()]=13;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.EReceiveAd.ordinal()]=1;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.ERefreshAd.ordinal()]=6;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.ESendFullScreenImpTrack.ordinal()]=7;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.ESendFullScreenThdImpTrack.ordinal()]=8;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.ESendImpTrack.ordinal()]=4;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.ESendThdImpTrack.ordinal()]=5;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.ESendVideoEndedImpTrack.ordinal()]=11;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.ESendVideoEndedThdImpTrack.ordinal()]=12;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.ESendVideoStartedImpTrack.ordinal()]=9;
			}catch(NoSuchFieldError e){}
			try{
				adStatusCodes[ERecvAdStatus.ESendVideoStartedThdImpTrack.ordinal()]=10;
			}catch(NoSuchFieldError e){}
			recvAdStatusCodes=adStatusCodes;
		}
		return adStatusCodes;
	}
	
	/**
	 * For example, ESendFullScreenClkTrack maps to 5 and ESendFullScreenThdClkTrack maps to 6, the
	 * only two labels runClkTrackJob handles. The other codes reach no case and leave the loop
	 * idle.
	 */
	private static int[] getClkTrackCodes(){
		int[] trackCodes = clkTrackCodes;
		if(trackCodes == null){
			trackCodes = new int[EClkTrack.values().length];
			try{
				trackCodes[EClkTrack.EIdle.ordinal()] = 11;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendBtnClkTrack.ordinal()] = 3;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendBtnThdClkTrack.ordinal()] = 4;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendClkTrack.ordinal()] = 1;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendFullScreenClkTrack.ordinal()] = 5;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendFullScreenThdClkTrack.ordinal()] = 6;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendThdClkTrack.ordinal()] = 2;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendVideoClkTrack.ordinal()] = 7;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendVideoCloseClkTrack.ordinal()] = 9;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendVideoCloseThdClkTrack.ordinal()] = 10;
			}catch(NoSuchFieldError e){}
			try{
				trackCodes[EClkTrack.ESendVideoThdClkTrack.ordinal()] = 8;
			}catch(NoSuchFieldError e){}
			clkTrackCodes = trackCodes;
		}
		return trackCodes;
	}
}
