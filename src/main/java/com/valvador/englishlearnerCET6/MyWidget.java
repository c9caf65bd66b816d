/*
 * Widget provider that passes its lifecycle to UpdateService: each update asks the service to
 * refresh, and removing the widget asks it to stop. The intent action tells the service which.
 */
package com.valvador.englishlearnerCET6;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.valvador.englishlearnerCET6.service.UpdateService;

/**
 * The home-screen widget: its update starts UpdateService, its removal stops it.
 */
public class MyWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent("com.valvador.englishleanerGRE.MyWidget.IMM_UPDATE_SERVICE")
				.setClass(context, UpdateService.class));
	}

	/**
	 * Called when the last instance of this widget is removed.
	 */
	@Override
	public void onDisabled(Context context) {
		context.startService(new Intent("com.valvador.englishleanerGRE.MyWidget.STP_UPDATE_SERVICE")
				.setClass(context, UpdateService.class));
	}
}
