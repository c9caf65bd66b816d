/*
 * Shows one word in a transparent popup, taking the word from the launching intent or else from
 * MainApp.widgetWord; its database row, if any, drives the mark toggles and the correct-rate
 * badge. A background thread builds the web translation from a compressed cached page in the
 * database, or else from the Youdao search page. It posts the result to the main-thread handler,
 * which hides the progress view and shows the text. A TextToSpeech engine reads the word aloud in
 * US English. Mark bits change in memory while the screen is open and are written back in
 * onDestroy, before the database is closed.
 */
package com.valvador.englishlearnerCET6;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.TextView;

import com.valvador.englishlearnerCET6.adapter.DBAdapter;
import com.valvador.englishlearnerCET6.util.WordItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SingleWordShow extends Activity implements OnInitListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(R.style.Transparent);
		setContentView(R.layout.singlewordshow);
		ViewStub stub = (ViewStub)findViewById(R.id.single_tab_viewstub);
		// Inflating the stub puts its layout into the hierarchy before the findViewById calls
		// below look up views by id.
		stub.inflate();
		// Opened here and closed in onDestroy; the fetch thread also reads from it while the
		// screen is open.
		db = new DBAdapter(this);
		db.open();
		
		strTitle = this.getIntent().getStringExtra("word");
		if(strTitle == null)
		{
			strTitle = MainApp.widgetWord;
		}
		((TextView)findViewById(R.id.single_Title)).setText(strTitle);
		Cursor c = db.queryWord(strTitle);
		// mWord is only set when the word has a row. The mark controls, the title colour and
		// saveMark all read it, so a word without a row has none of them.
		if(c != null && c.getCount() > 0)
		{
			mWord = new WordItem(c);
		}
		if(c != null)
			c.close();
		findViewById(R.id.single_bk).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An empty listener makes the view clickable, so it consumes taps on itself.
		findViewById(R.id.single_front).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
			}
		});
		//初始化
		{
			// Runs off the main thread because Jsoup.connect does network I/O; results reach the
			// UI only through the handler.
			Thread initThread = new Thread()
			{
				public void run() {
					super.run();
					FetchYoudaoInformation(getWord());
				}
			};
			initThread.start();
			// With this activity as the listener, onInit sets the language once the engine is
			// ready.
			mTts = new TextToSpeech(this, this);
			findViewById(R.id.single_voice).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Say();
				}
			});
		}
		
		if(mWord != null)
		{
			initMarkControl();
			updateMarkControl();
		}
	}
	@Override
	protected void onDestroy() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		// Marks are saved before db.close, since UpdateWord needs the database still open.
		saveMark();
		db.close();
		super.onDestroy();
	}
	WordItem mWord;

	DBAdapter db;
	/**
	 * Runs on the main thread and handles only what == 1, which both success and failure messages
	 * use. The voice button is revealed only when the bundle lacks the failed flag, and of the
	 * fetched strings only powerTrans is shown.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 1:
				findViewById(R.id.single_progress).setVisibility(View.GONE);
				((TextView)findViewById(R.id.single_powerTrans)).setText(msg.getData().getString("powerTrans"));
				findViewById(R.id.single_powerTrans).setVisibility(View.VISIBLE);
				if(!msg.getData().getBoolean("failed", false))
					findViewById(R.id.single_voice).setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	String strTitle = null;
	private String getWord()
	{
		return strTitle;
	}
	/**
	 * A missing element makes a lookup return null, and that exception ends in the same failure
	 * message as a network error, so each path hides the progress view.
	 */
	private void FetchYoudaoInformation(String word) {
		// Use the cached web translation if present, otherwise fetch the page online
		try {
			Document doc ;
			Cursor c = db.getWebTrans(word);
			// Column 2 of the cached row holds a compressed blob of the page HTML, which is
			// decompressed and then parsed just like a fetched page.
			if(c != null && c.getCount() > 0)
			{
				String strData = ZipUtil.decompressByte(c.getBlob(2));
				c.close();
				doc = Jsoup.parse(strData);
			}
			else
			{
				if(c != null)
					c.close();
				doc = Jsoup.connect("http://dict.youdao.com/search?ue=utf8&q="+word).get();
			}

			Element contentToggle = doc.getElementById("transformToggle");
			Element contentEtcTrans = contentToggle.getElementById("etcTrans");
			String strToggle = "";
			{
				// Each etcTrans list item becomes one line.
				Elements li = contentEtcTrans.getElementsByTag("li");
				for (Element link : li) {
					strToggle = strToggle + link.text() +"\n";
				}
			}
			Element contentPowerTrans = doc.getElementById("powerTrans");
			String strPowerTrans  = "";
			{
				Elements span = contentPowerTrans.getElementsByTag("span");
				for (Element link : span) {
					strPowerTrans = strPowerTrans + link.text() +"\n";
				}
			}
			Element contentBilingual = doc.getElementById("bilingual");
			String strBilingual = "";
			{
				// Each p becomes one line with its span texts joined by spaces; for example, spans
				// "a" and "b" give "a b \n".
				Elements span = contentBilingual.getElementsByTag("p");
				for (Element link : span) 
				{
					Elements pSpans = link.getElementsByTag("span");
					for(Element pSpan : pSpans)
					{
						strBilingual += pSpan.text() +" ";
					}
					strBilingual += "\n";
				}
			}
			Message msg = new Message();
			Bundle bl = new Bundle();
			msg.what = 1;
			bl.putString("word",word);
			bl.putString("Toggle",strToggle);
			bl.putString("powerTrans",strPowerTrans);
			bl.putString("bilingual", strBilingual);
			msg.setData(bl);
			handler.sendMessage(msg);
		} 
		catch(IOException e)
		{
			Message msg = new Message();
			Bundle bl = new Bundle();
			msg.what = 1;
			bl.putString("powerTrans","获取网络释义失败！");
			bl.putBoolean("failed", true);
			msg.setData(bl);
			handler.sendMessage(msg);
		}
		catch (Exception e) 
		{
			Message msg = new Message();
			Bundle bl = new Bundle();
			msg.what = 1;
			bl.putString("powerTrans","获取网络释义失败！");
			bl.putBoolean("failed", true);
			msg.setData(bl);
			handler.sendMessage(msg);
		}
	}
	//////Mark Controler
	private void initMarkControl()
	{
		final TextView markWrong = (TextView) findViewById(R.id.english_mark_aways_wrong);
		markWrong.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickMark(markWrong,1,0xFFFF0000);
			}
		});
		final TextView markFunny = (TextView) findViewById(R.id.english_mark_funny);
		markFunny.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickMark(markFunny,2,0xFF0000FF);
			}
		});
		final TextView markHaveto = (TextView) findViewById(R.id.english_mark_haveto);
		markHaveto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickMark(markHaveto,4,0xFF00FF00);
			}
		});
		final TextView markKnown = (TextView) findViewById(R.id.english_mark_known);
		markKnown.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickMark(markKnown,8,0xFFFFFF00);
			}
		});
		UpdateTitleColor();
	}

	private void updateMarkControl()
	{
		final TextView markWrong = (TextView) findViewById(R.id.english_mark_aways_wrong);
		updateMark(markWrong,1,0xFFFF0000);
		final TextView markFunny = (TextView) findViewById(R.id.english_mark_funny);
		updateMark(markFunny,2,0xFF0000FF);
		final TextView markHaveto = (TextView) findViewById(R.id.english_mark_haveto);
		updateMark(markHaveto,4,0xFF00FF00);
		final TextView markKnown = (TextView) findViewById(R.id.english_mark_known);
		updateMark(markKnown,8,0xFFFFFF00);
	}
	/**
	 * Toggles one bit of the mark bitmask; flags 1, 2, 4 and 8 are separate bits, so a control
	 * changes only its own. Example: mark 5 (1|4) with flag 4 gives 5 & ~4 = 1, and clicking again
	 * gives 1 | 4 = 5.
	 */
	private void clickMark(TextView view,int flag,int color)
	{
		if((mWord.mark & flag) !=0) // on ->off
			mWord.mark &= ~(flag);
		else // off ->on
			mWord.mark |= flag;
		updateMark(view,flag,color);
	}

	/**
	 * A set bit shows the control's own colour with white text; a clear bit shows a translucent
	 * grey background with grey text.
	 */
	private void updateMark(TextView view,int flag,int color)
	{
		if((mWord.mark & flag) !=0)
		{
			view.setBackgroundColor(color);
			view.setTextColor(0xFFFFFFFF);
		}
		else
		{
			view.setBackgroundColor(Color.argb(160,0xD0,0xD0,0xD0));
			view.setTextColor(Color.rgb(0xB0,0xB0,0xB0));
		}
	}
	
	private void saveMark()
	{
		if(mWord != null)
			db.UpdateWord(mWord);
	}
	
	private void UpdateTitleColor(){
		// With no answers yet, float 0/0 gives NaN rather than throwing, and the next check
		// replaces it with 1, so the badge shows 100%. Example: correct 3, wrong 1 gives 0.75, so
		// red is (int)63.75 = 63, blue is (int)191.25 = 191, and the text is 75%.
		float correctRate = (float)mWord.correct / ((float)(mWord.correct + mWord.wrong));
		if( (mWord.correct + mWord.wrong == 0) )
			correctRate = 1;
		int rateColor = 	Color.argb(255, (int)(255 * (1 -correctRate)), 0, (int)(255 * (correctRate)));
		((TextView)findViewById(R.id.english_correctRate)).setBackgroundColor(rateColor);
		DecimalFormat nf = new DecimalFormat("0%"); // 取得百分比格式
		((TextView)findViewById(R.id.english_correctRate)).setText(nf.format(correctRate));
	}
	//语音部分
	private TextToSpeech mTts = null;
	
	private void Say() {
		sayText(strTitle, Locale.US);
	}

	/**
	 * Say passes Locale.US, which is not Locale.CHINA, so the word is spoken whenever the engine
	 * exists; QUEUE_ADD plays repeated taps one after another.
	 */
	private void sayText(String str, Locale locale) {
		if (locale != Locale.CHINA) {
			if (mTts != null) {
				mTts.speak(str, TextToSpeech.QUEUE_ADD, null);
			}
		}
	}
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			if (mTts != null)
				mTts.setLanguage(Locale.US);
		}
	}
}
