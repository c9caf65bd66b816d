/*
 * Shows the fullscreen start screen: it wires three menu buttons, picks a subtitle from the hour
 * and weekday, and spins a light image whenever window focus changes. onCreate starts a background
 * thread that runs Initialize. Initialize loads the unit index, fills or migrates the word
 * database, resets unfinished logs after a version change and loads learning records. That thread
 * never touches views itself. It posts numbered messages to handler, which updates the status
 * label on the main thread and, as the last step, makes the buttons visible.
 */
package com.valvador.englishlearnerCET6;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.valvador.englishlearnerCET6.adapter.DBAdapter;
import com.valvador.englishlearnerCET6.ui.ModeSelectActivity;
import com.valvador.englishlearnerCET6.ui.SearchingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class Splash extends Activity {
    /**
     * Created in onCreate before the date check, which reads it to see whether the bless medal is
     * already held and awards the medal from the dialog.
     */
    private MedalManager mMedalManager;
    /** Called when the activity is first created. */
    public @Override
    void onCreate(Bundle savedInstanceState) {

        // The feature request below must come before setContentView, or Android throws, so this
        // order of steps matters.
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);
        //开启错误统计
        MobclickAgent.onError(this.getApplicationContext());
        MobclickAgent.update(getApplicationContext());
        mMedalManager = new MedalManager(this);
        //按钮点击事件
        Button startBtn = (Button)findViewById(R.id.startBtn);
        try{
        	startBtn.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		//Touch事件发生后，关闭再学习提示
        		((MainApp)getApplicationContext()).isReadyAskResume = false;
        		Intent intent = new Intent();
        		intent.setClass(Splash.this, ModeSelectActivity.class);
        		startActivity(intent);
        		// Only the start button finishes Splash, so back from mode selection does not
        		// return here, while the achievement and settings screens come back to it.
        		finish();
        	}
        });
        startBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					findViewById(R.id.startBtnTitle).setVisibility(View.VISIBLE);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					findViewById(R.id.startBtnTitle).setVisibility(View.INVISIBLE);
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after ACTION_UP; the caption is visible only while the finger is down.
				return false;
			}
		});
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        //成就奖励
        Button bonusBtn = (Button)findViewById(R.id.bonusBtn);
        bonusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//Touch事件发生后，关闭再学习提示
        		((MainApp)getApplicationContext()).isReadyAskResume = false;
				Intent intent = new Intent();
				intent.setClass(Splash.this, MyAchieveActivity.class);
				startActivity(intent);
			}
		});
        bonusBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					findViewById(R.id.bonusBtnTitle).setVisibility(View.VISIBLE);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					findViewById(R.id.bonusBtnTitle).setVisibility(View.INVISIBLE);
				return false;
			}
		});
        
        //设置按钮
        Button settingBtn = (Button)findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//Touch事件发生后，关闭再学习提示
        		((MainApp)getApplicationContext()).isReadyAskResume = false;
				Intent intent = new Intent();
				intent.setClass(Splash.this, Settings.class);
				startActivity(intent);
			}
		});
        settingBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					findViewById(R.id.settingBtnTitle).setVisibility(View.VISIBLE);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					findViewById(R.id.settingBtnTitle).setVisibility(View.INVISIBLE);
				return false;
			}
		});
        
        //根据时间显示副标题
        Date date = new Date();
    	// These deprecated Date calls use local time; getDay gives 0 for Sunday through 6 for
    	// Saturday, and getMonth counts from 0.
    	int hour = date.getHours();
    	@SuppressWarnings("deprecation")
        int day = date.getDay();
    	@SuppressWarnings("deprecation")
        int month = date.getMonth();
    	int dayth = date.getDate();
    	// Because of the medal check, the greeting dialog keeps showing on that day until its
    	// positive button awards the medal; closing it with the negative button lets it show again
    	// on the next launch.
    	if(month==9&&dayth==5&&(!mMedalManager.isMedalExisted(MedalManager.MEDAL_BLESS)))
    	{
    		View dlgView = getLayoutInflater().inflate(R.layout.bless_dudu, null);
			new AlertDialog.Builder(this)
			.setTitle("生日快乐")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(dlgView)
			.setPositiveButton("生日快乐",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							mMedalManager.get(MedalManager.MEDAL_BLESS);
							MobclickAgent.onEvent(Splash.this.getApplicationContext(), "祝福小明");
						}
					}).setNegativeButton("返回", null).show();
    	}
    	// Branches are tested in order, so weekday rush hours win. For example, Saturday at 8
    	// fails both weekday tests, falls into hours 4 to 22, and day 6 picks the weekend text.
    	// Tuesday at 12 lands in the same range but matches no text, so the subtitle is left
    	// unchanged.
    	if(hour>=7&&hour<=9&&day>=1&&day<=5)
    	{
    		((TextView)findViewById(R.id.subtitle)).setText("上班堵车不堵心\n\n有时间背背单词也不错");
    	}
    	else if(hour>=17&&hour<=20&&day>=1&&day<=5)
    	{
    		((TextView)findViewById(R.id.subtitle)).setText("下班好像有点累\n\n一边听歌一边也能背单词");
    	}
    	else if(hour<23&&hour>3)
    	{
    		// Days 6 and 0 are Saturday and Sunday; the final else catches hours 23 through 3 on
    		// any day.
    		if(day>=6||day==0)
    		{
	    		((TextView)findViewById(R.id.subtitle)).setText("周末也坚持学习！\n\n真是个上进的阳光周末！");
    		}
    	}
    	else
    	{
    		((TextView)findViewById(R.id.subtitle)).setText("这么晚了还这么有劲头\n\n佩服!佩服!");
    	}
    	//在后台线程中初始化
    	Thread initThread = new Thread()
    	{
    		public void run() 
    		{
    			super.run();
    			// Database and file work runs off the main thread here, so Initialize reports
    			// progress only through handler and never sets views itself.
    			Splash.this.Initialize();
    		};
    	};
    	initThread.start();
    	
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	// Runs on every focus change, gained or lost, so the rotation is reloaded and restarted
    	// each time, including when the window returns to the front.
    	super.onWindowFocusChanged(hasFocus);
    	// 获取需要旋转动画的imageview
        	ImageView iv = (ImageView) findViewById(R.id.splash_light);
        	// 通过xml构造动画
        	Animation animation = AnimationUtils.loadAnimation(this,R.anim.light_rotate);
        	iv.setAnimation(animation);
        	//开始动画
        	animation.start();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    
    @Override
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Built while Splash is constructed on the main thread, so this Handler uses the main looper
     * and handleMessage may update views. Initialize sends codes in the order 5, 2, optional 6, 3,
     * 4, 1. Codes 2 to 6 set the status label, with 4 clearing it, and 1 shows the three buttons.
     */
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch(msg.what)
    		{
    			case 1:
    				findViewById(R.id.startBtn).setVisibility(View.VISIBLE);
    				findViewById(R.id.bonusBtn).setVisibility(View.VISIBLE);
    				findViewById(R.id.settingBtn).setVisibility(View.VISIBLE);
    				break;
    			case 2:
    				SetStatues("正在读取词库...");
    				break;
    			case 3:
    				SetStatues("正在读取学习记录...");
    				break;
    			case 4:
    				SetStatues("");
    				break;
    			case 5:
    				SetStatues("正在更新版本信息...");
    				break;
    			case 6:
    				SetStatues("正在初始化词库...");
    				break;
    		}
    	}
    	
    };

    private void SetStatues(String strStatues) {
		((TextView)findViewById(R.id.LblStartStatus)).setText(strStatues);
	}
    /**
     * Runs on the background thread, and its steps are ordered. The unit index is read first
     * because fixLogIssue needs its size. The database is probed and migrated before it is closed.
     * Learning records are read only after any version reset of unfinished logs.
     */
    private void Initialize()
    {
    	//检查版本号
    	handler.sendEmptyMessage(5);
    	int version=0;
		try {
			// If the lookup fails, version stays 0 and cannot exceed a stored previous version of
			// 0 or more, so the unfinished-log reset below is skipped.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		//词库单元索引
		ArrayList<Unit> unitData = ((MainApp)getApplicationContext()).getUnitData();
		//读取词库
		handler.sendEmptyMessage(2);
		((MainApp)getApplicationContext()).ClearUnitData();
		((MainApp)getApplicationContext()).ReadUnitIndex("index.xml",unitData); 
	    
	    //数据库为空或版本过旧时，从词库里读取单词插入数据库
	    DBAdapter db = new DBAdapter(this);
	    db.open();
	    // The result is used only through getCount, as a probe for an empty word database.
	    Cursor cr = db.queryWord("a", 10, null);
	    Migration mi = new Migration(this.getApplicationContext());
	    int oldVer = ((MainApp)getApplicationContext()).getPrevVersion(this);
	    // Reimports from the XML word files when the previous version is below 19 or the probe
	    // found no rows; for example, an empty table triggers the import whatever the stored
	    // version is.
	    if(oldVer<19||cr.getCount()==0){
	    	handler.sendEmptyMessage(6);
	    	mi.xmlToDB(db);
	    }
	    // Closed before the migrations so the probe cursor does not stay open while updateWord and
	    // fixLogIssue use the same adapter.
	    cr.close();
	    //升级DB
	    mi.updateWord(db,oldVer);
	    //修复学习记录的问题
	    mi.fixLogIssue(db,oldVer,unitData.size());
	    
	    db.close();
		//创建SD卡目录
	    File sd = new File("/sdcard/englishlearnerCET6/");
	    if(!sd.exists())
	    	sd.mkdirs();
		//检查上一次使用的版本号，版本更新后清空未完成的学习记录
    	if(((MainApp)getApplicationContext()).getPrevVersion(this)<version)
    	{
    		MainApp.DropUnfinishLog();
    		((MainApp)getApplicationContext()).setPrevVersion(this,version);
    	}
    	     
        //读取学习记录
		handler.sendEmptyMessage(3);
		//读取旧的学习记录文件后将其删除
		File file = new File("/data/data/com.valvador.englishlearnerCET6/learnlogs");
		if(file.exists())
		{
			((MainApp)getApplicationContext()).ReadLearnLogs(file);
			// Deleting after reading means the old-format file is imported once, provided the
			// delete succeeds; later launches read only the database.
			file.delete();
		}	
		//从数据库读取学习记录
		((MainApp)getApplicationContext()).ReadLearnLogsDB();
		handler.sendEmptyMessage(4);
		
		//显示按钮
		handler.sendEmptyMessage(1);
   }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) 
	    {
	    	// System.exit does not return, so the super call below is reached only for other keys.
	    	System.exit(0);
	    }
	    //词典
	    else if ((keyCode == KeyEvent.KEYCODE_SEARCH)
	            && event.getRepeatCount() == 0) 
	    {
	    	// Search opens the dictionary screen and, unlike back, still falls through to the
	    	// super handler.
	    	showSearchingActivity();
	    }
	    return super.onKeyDown(keyCode, event);
	}
  //show SearchingActivity
  	private void showSearchingActivity(){
  		Intent intent = new Intent();
  		intent.setClass(this, SearchingActivity.class);
  		startActivity(intent);
  	}
}
