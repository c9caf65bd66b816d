/*
 * Drives the home-screen widget that shows one word at a time from the list returned by
 * MainApp.LoadWordForWidget. Start intents carry PREV and NEXT actions from the widget's buttons,
 * or commands to refresh or stop the service. update lazily builds the RemoteViews, the manager
 * and the screen receiver on first use, reloads the list when it is missing or more than a day
 * old, and then steps forward. goPrev and goNext wrap currentIndex around the list, and setPos
 * pushes the chosen entry to the widget. Each screen-on event calls update, so a new word appears
 * whenever the screen turns on.
 */
package com.valvador.englishlearnerCET6.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.valvador.englishlearnerCET6.MainApp;
import com.valvador.englishlearnerCET6.MyWidget;
import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.SingleWordShow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UpdateService extends Service {

	/**
	 * Stays null until the first update; each entry is read through its "ItemTitle" and "ItemText"
	 * keys.
	 */
	ArrayList<HashMap<String, String>> wordlist = null;
	RemoteViews remoteViews;

	AppWidgetManager manager;

	ComponentName thisWidget;

	/**
	 * Starts at 0, and update always advances before showing. With 3 words the first word shown is
	 * index 1; with 1 word, 0 equals size-1 and the index stays 0.
	 */
	int currentIndex;

	boolean mIsScreenOn=false;

	/**
	 * Time of the last reload, compared against the one-day limit in update.
	 */
	Date lastUpdateDate;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The receiver is registered with the views, on the first update.
		if (manager != null)
			unregisterReceiver(mIntentReceiver);
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		Log.i("ELWidget","onStart");
		
		if(intent!=null)
		{
			String action=intent.getAction();
			if(action!=null)
			{
			if(action.equals("com.valvador.englishleanerGRE.MyWidget.PREV"))
				goPrev();
			else if(action.equals("com.valvador.englishleanerGRE.MyWidget.NEXT"))
				goNext();
			else if(action.equals("com.valvador.englishleanerGRE.MyWidget.IMM_UPDATE_SERVICE"))
			{
				// Only a service that has not yet been initialised refreshes here; afterwards
				// refreshes come from screen-on events and button presses.
				if(thisWidget==null)
				{
				update();
				}
			}
			else if(action.equals("com.valvador.englishleanerGRE.MyWidget.STP_UPDATE_SERVICE"))
			{
				stopSelf();
			}
			}
		}
	}

	BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent!=null)
			{
			final String action = intent.getAction();
			if(action!=null)
			{
			if (action.equals(Intent.ACTION_SCREEN_ON))
			{
				Log.i("ELWidget","ScreenOn");
				mIsScreenOn = true;
				update();
			}
			else if (action.equals(Intent.ACTION_SCREEN_OFF))
			{
				Log.i("ELWidget","ScreenOff");
				mIsScreenOn = false;
			}
			}
			}
		}
	};

	/**
	 * Runs once, because update calls it only while manager is still null; it registers the screen
	 * receiver at the same time the views are built.
	 */
	private void InitRemoteView()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mIntentReceiver, filter);

		thisWidget = new ComponentName(UpdateService.this, MyWidget.class);
		manager = AppWidgetManager.getInstance(UpdateService.this);

		remoteViews = new RemoteViews(getPackageName(),
				R.layout.widget);
		linkButtons(UpdateService.this, remoteViews);
	}

	/**
	 * Points the widget's prev/next buttons at this service.
	 */
	private void linkButtons(Context context, RemoteViews updateViews)
	{

		ComponentName serviceName = new ComponentName(context,
				UpdateService.class);

		// Create prev intent
		Intent prevIntent = new Intent("com.valvador.englishleanerGRE.MyWidget.PREV");
		// Both PendingIntents use request code 0 but carry different actions, so the system keeps
		// them apart and each button reaches its own branch in onStart.
		prevIntent.setComponent(serviceName);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				prevIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.prevBtn, pendingIntent);

		// Create next intent
		Intent nextIntent = new Intent("com.valvador.englishleanerGRE.MyWidget.NEXT");
		nextIntent.setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, nextIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.nextBtn, pendingIntent);

	}

	private void update()
	{
		Log.i("ELWidget","update");
		if (manager == null) {
			InitRemoteView();
		}

		Date now=new Date();
		
		// 1000*60*60*24 is 86,400,000 ms, one day, which fits in an int.
		if (wordlist == null || lastUpdateDate==null || now.getTime() - lastUpdateDate.getTime() > 1000 * 60 * 60 * 24)
		{
			reloadWordList();
			lastUpdateDate = now;

		}

		// With an empty list the buttons are hidden and placeholder text is shown, and goNext is
		// skipped, so setPos never indexes into an empty list.
		if (wordlist.size() == 0)
		{
			remoteViews.setTextViewText(R.id.title,
					"Unavaliable Now");
			remoteViews.setTextViewText(R.id.translate, "这里将会复习薄弱的单词");
			remoteViews.setViewVisibility(R.id.prevBtn, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.nextBtn, View.INVISIBLE);

			manager.updateAppWidget(thisWidget, remoteViews);
		}
		else
		{
			remoteViews.setViewVisibility(R.id.prevBtn, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.nextBtn, View.VISIBLE);
			goNext();
		}
	}

	public void reloadWordList() {
		Log.v("ELWidget", "reloadWordList");
		// The service keeps its own clone of the returned list instead of holding the list itself.
		wordlist = (ArrayList<HashMap<String, String>>) MainApp.LoadWordForWidget().clone();
	}

	private final IBinder mBinder = new UpdateServiceBinder();

	@Override
	public IBinder onBind(Intent arg0)
	{
		Log.i("ELWidget","onStart");
		return mBinder;
	}

	/**
	 * Gives clients in the same process the running service instance through getService.
	 */
	public class UpdateServiceBinder extends Binder
	{

		UpdateService getService()
		{
			return UpdateService.this;
		}
	}

	/**
	 * The parameters shadow the fields of the same name; callers pass those fields.
	 */
	private void setPos(int pos, AppWidgetManager manager,
			ComponentName thisWidget)
	{
		remoteViews.setTextViewText(R.id.title,
				wordlist.get(pos).get("ItemTitle"));
		remoteViews.setTextViewText(R.id.translate,
				wordlist.get(pos).get("ItemText"));

		Intent intent;
		PendingIntent pi;
		intent = new Intent();
		intent.setClass(UpdateService.this, SingleWordShow.class);
		intent.putExtra("word", wordlist.get(pos).get("ItemTitle"));
		// The fixed request code 1 together with FLAG_UPDATE_CURRENT means one PendingIntent is
		// reused, with its "word" extra replaced on each call.
		pi = PendingIntent.getActivity(UpdateService.this,
				1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ELWidget, pi);
		
		manager.updateAppWidget(thisWidget, remoteViews);

	}

	private void goPrev()
	{
		// On a service that has not been initialised, update already advances once through goNext.
		// For example, with 5 words the index goes 0→1, then steps back to 0.
		if (wordlist == null || manager==null)
		{
			update();
		}
		// An empty list keeps the placeholder that update shows.
		if (wordlist.size() == 0)
			return;
		// Wraps at the front, so index 0 in a 5-word list moves to 4.
		currentIndex = currentIndex == 0 ? (wordlist.size() - 1)
				: currentIndex - 1;

		setPos(currentIndex, manager, thisWidget);
	}

	private void goNext()
	{
		if (wordlist == null || manager==null)
		{
			update();
		}
		if (wordlist.size() == 0)
			return;
		// Wraps at the end, also when a reload left the index past a shorter list.
		currentIndex = currentIndex >= (wordlist.size() - 1) ? 0
				: currentIndex + 1;

		setPos(currentIndex, manager, thisWidget);
	}
}
