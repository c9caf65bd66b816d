/*
 * Shows the unit-selection screen by splitting every study unit from the app's shared unit list
 * into grid pages inside a flipper, with a page strip and horizontal flings to move between pages.
 * Taps and long presses on grid cells post messages to one Handler, which opens the unit for study
 * or shows its study log. The same Handler runs the delayed startup jobs: the review prompt,
 * showing and hiding the title bar, and the streak medal check. onCreate must open the database
 * and load unit data before findView and init build the pages, and only then can the saved page in
 * MainApp.intPageNum be restored.
 */
package com.valvador.englishlearnerCET6;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.valvador.englishlearnerCET6.adapter.DBAdapter;
import com.valvador.englishlearnerCET6.ui.ModeSelectActivity;
import com.valvador.englishlearnerCET6.ui.SearchingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SelectUnit extends Activity {
    private ListView unitList;
    private final static int REQ_SYSTEM_SETTINGS = 0;
    ArrayList<Unit> unitData;
    /**
     * Cap on units per review session and per group in the review prompt; onCreate overwrites it
     * from the "pref_max_review_unit" string preference, so a non-numeric value makes parseInt
     * throw.
     */
    private static int MAXREVIEWUNIT = 5;
    DBAdapter db;
    MyViewFlipper viewFlipper;
    pageList page;
    private GestureDetector mGestureDetector;
    /**
     * Only used to mark page 0 in the strip during init; the live page index is
     * viewFlipper.intCurrentPage.
     */
    private int mCurrentLayoutState = 0;
	private gridViewExt gridview;
	/**
	 * Set by init; onFling uses it so a left fling on the last page does nothing.
	 */
	int pageCount = 0;
	/**
	 * Formats the millisecond timestamps of log rows shown in ShowUnitLogDetail.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	protected TextView titleBar;
	MedalManager mMedalManager;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.unitgridview);

        // Opened for the life of the activity and closed in onDestroy; ShowUnitLogDetail queries
        // it.
        db = new DBAdapter(this);
        db.open();

        MainApp m = (MainApp)this.getApplicationContext();

        m.settings = this.getSharedPreferences("prefers", 0);
        
        mMedalManager = new MedalManager(this);
        
        LinearLayout unitselectFlipper = (LinearLayout)findViewById(R.id.unitselectLayout);
        // Touches on the container and on every grid page are fed to this detector, so a fling
        // anywhere changes the page.
        mGestureDetector = new GestureDetector(this, gesture);
        unitselectFlipper.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return mGestureDetector.onTouchEvent(arg1);
			}
		});
        // initTitleBar, CheckReview, Review and ShowUnit all read this list, so it must be set
        // before any of them runs.
        unitData=m.getUnitData();

        String tmpReviewUnitNum=PreferenceManager.getDefaultSharedPreferences(this).getString("pref_max_review_unit", "5");
        MAXREVIEWUNIT=Integer.parseInt(tmpReviewUnitNum);
        
        // Needs unitData because the star total is shown out of three stars per unit.
        initTitleBar();
             
        // pick the background by time of day
        Date date = new Date();
		// Local hour 0–23 chooses the image: 6–12 gives index 3, 13–19 gives 1, 20–23 and 0–2 give
		// 0, and 3–5 gives 2. For example, hour 14 gives index 1, case 2, bk2.
		int hour = date.getHours();    	
		int intBackgroudIndex = (int) (Math.random() * 2);
		if(hour >= 6 && hour < 6 + 7){
			intBackgroudIndex = 3;
		}else if(hour >= 13 && hour < 13 + 7){
			intBackgroudIndex = 1;
		}
		else if(hour >= 20 || hour < 3){
			intBackgroudIndex = 0;
		}
		else if(hour >= 3 && hour < 3 + 3){
			intBackgroudIndex = 2;
		}
		switch (intBackgroudIndex + 1) {
		case 1:
			((ImageView)findViewById(R.id.select_unit_bk)).setImageResource(R.drawable.bk1);
			break;
		case 2:
			((ImageView)findViewById(R.id.select_unit_bk)).setImageResource(R.drawable.bk2);
			break;
		case 3:
			((ImageView)findViewById(R.id.select_unit_bk)).setImageResource(R.drawable.bk3);
			break;
		case 4:
			((ImageView)findViewById(R.id.select_unit_bk)).setImageResource(R.drawable.bk4);
			break;
		default:
			break;
		}

        // findView must come first because init adds pages to viewFlipper and sets up page.
        findView();
        init();
      //滚动到上次页面
        switchLayoutStateTo(MainApp.intPageNum);
        
        Message msg;
        // When an unfinished log exists, the review check is not scheduled here; the resume
        // dialog's decline button schedules it instead.
        if(!this.CheckTmpResume())
        {
	        msg = new Message();
			msg.what = 1;
			handler.sendMessageDelayed(msg, 1000);
        }
        // Shows the title bar after 2 s, and the handler then schedules a hide 10 s later.
        msg = new Message();
		msg.what = 2;
		handler.sendMessageDelayed(msg, 2000);
		
		msg = new Message();
		msg.what = 6;
		handler.sendMessageDelayed(msg, 1000);
    }
    
    @Override
    protected void onDestroy() {
    	db.close();
		super.onDestroy();
	}
        
    /**
     * Passes only the highest tier the streak count has reached; for example, 45 requests
     * DAY_DAY_UP_30 only, and a count below 3 requests nothing.
     */
    void checkDayUp(){
    	if(((MainApp)this.getApplicationContext()).DayDayUp >= 300){
    		mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_300);
    	} else if(((MainApp)this.getApplicationContext()).DayDayUp >= 100){
    		mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_100);
    	} else if(((MainApp)this.getApplicationContext()).DayDayUp >= 30){
    		mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_30);
    	} else if(((MainApp)this.getApplicationContext()).DayDayUp >= 10){
    		mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_10);
    	} else if(((MainApp)this.getApplicationContext()).DayDayUp >= 3){
    		mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_3);
    	}
	}

	/**
	 * Builds a title reading total score, then stars earned out of unit count × 3, with the "[s]"
	 * placeholder drawn as a star icon. For example, 20 units show "/60". The star total is
	 * truncated to an int.
	 */
	protected void initTitleBar(){
    	//Image span
		Drawable drawable = getResources().getDrawable(R.drawable.star);  
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		SpannableString spannable = new SpannableString("累计得分:" + MainApp.intTotalScore +"    [s]" + (int)MainApp.fltTotalStar + "/" + unitData.size() * 3);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// The span covers exactly the three placeholder characters, so the image replaces "[s]" in
		// place.
		int spanStart = spannable.toString().indexOf("[s]");
		spannable.setSpan(span, spanStart, spanStart + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		//Set to title
		titleBar = (TextView)findViewById(R.id.UnitSel_TitleBar);
		titleBar.setText(spannable);
    }
    
    void ShowTitleBar(){    	
    	Animation animatino = AnimationUtils.loadAnimation(this, R.anim.topflipin);
		titleBar.startAnimation(animatino);
		titleBar.setVisibility(View.VISIBLE);
    }
    void HideTitleBar(){    	
    	Animation animatino = AnimationUtils.loadAnimation(this, R.anim.bottomflipout1);
		titleBar.startAnimation(animatino);
		titleBar.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Lists every unit flagged for review, grouped in chunks of MAXREVIEWUNIT. For example, a cap
     * of 5 and 7 flagged units give group 1 with five units and group 2 with two. Accepting calls
     * Review, which starts only the first group.
     */
    protected void CheckReview(){ 
	    boolean UnitNeedReview=false;
	    
	    ArrayList<String> unitId = new ArrayList<String>();
	    StringBuilder sb=new StringBuilder();
	    int intTmp=0,intReviewGroup=0;
	    for (Unit unit : unitData) {
			if(unit.isReviewNeeded){
				unitId.add(unit.id+"");
				if(intTmp == 0){
					intReviewGroup ++;
					sb.append("第" + intReviewGroup + "组:\n");
				}
				sb.append("\t第" + unit.id + "单元\n");
				intTmp++;
				// Resetting the counter makes the next flagged unit open a new group header.
				if(intTmp == MAXREVIEWUNIT){
					intTmp = 0;
				}
				UnitNeedReview=true;
				
			}
		}
    	if(UnitNeedReview){
		    //show info and ask if need review
	    	new AlertDialog.Builder(this)
			.setTitle("有单词要复习")
			.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
			.setMessage("以下内容今天需要复习了：\n" + sb.toString() + "及时复习是记住这些单词的关键，别让你之前的努力浪费了哦！")
			.setPositiveButton("好啊",
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Review();
				}})
			.setNegativeButton("算啦",
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}			
			}).show();	
		}
    }
       
    
   void findView(){
	   page = (pageList)findViewById(R.id.myPage);
	   viewFlipper = (MyViewFlipper)findViewById(R.id.myFlipper);
   }   
   
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 两个参数分别是当前Activity和需要跳转到的Activity
			Intent intent = new Intent();
			intent.setClass(this,ModeSelectActivity.class);
			startActivity(intent);
			this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH
				&& event.getRepeatCount() == 0) {
			showSearchingActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * pos is zero-based and the unit number is pos + 1. Column 4 of each log row is read as a
	 * millisecond time and column 3 as an ordinal of ScoreGrade.
	 */
	private void ShowUnitLogDetail(int pos) {
    	LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.unit_logs, (ViewGroup) findViewById(R.id.unit_logs_dialog));
        ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>(); 		
        // The LIKE pattern needs commas on both sides of the number, so unit 1 matches ",1," but
        // not ",11,".
        Cursor cr = db.queryLog("unit like '%," + (pos + 1) + ",%'");
    	if(cr != null && cr.getCount() > 0){
    		do{
    			HashMap<String, Object> ListItem = new HashMap<String, Object>();
    	        ListItem.put("date", dateFormat.format(new Date(cr.getLong(4))));
    	        ListItem.put("grade", MainApp.GradeToString(ScoreGrade.values()[cr.getInt(3)]));
    	        listItems.add(ListItem);
    		}while(cr.moveToNext());
    		cr.close();
    	} else {
    		if(cr != null)
    			cr.close();
    		// A unit with no logs skips the dialog and goes straight to its word list.
    		showSearchWords(pos + 1);
    		return;
    	}      
       
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItems, 
            R.layout.unit_log_item, 
            new String[]{"date", "grade"}, 
            new int[]{R.id.unit_log_date, R.id.unit_log_grade}
        );
        ListView UnitLogList=(ListView)layout.findViewById(R.id.unit_log_list);
        UnitLogList.setAdapter(listItemAdapter);
        new AlertDialog.Builder(this)
        	.setView(layout)     	
			.setTitle("第" + (pos + 1) + "单元学习记录")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton("查看单词",
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showSearchWords(pos + 1);
				}
				})
			.setNegativeButton("返回", null).show();
	}

	/**
	 * Opens the search screen filtered to one unit, with the one-based unit number passed as
	 * "UnitId".
	 */
	private void showSearchWords(int unitId) {
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putInt("UnitId", unitId);
		intent.putExtras(bd);
		intent.setClass(this, SearchingActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Set on the first ShowUnit and never cleared, because the activity finishes; a second tap
	 * queued before that can't launch the unit again.
	 */
	boolean isLoadingUnit = false;
	protected void ShowUnit(int pos)
    {
    	// An index past the end of the unit list is ignored.
    	if(pos < unitData.size() && !isLoadingUnit){
	    	isLoadingUnit = true;
	    	Unit unit = unitData.get(pos);
	        Intent intent = new Intent();
	        Bundle bd = new Bundle();
	        // The study screen gets the unit id both as an int array and as a string array, the
	        // same layout Review builds for several units.
	        bd.putIntArray("name", new int[]{unit.id});
	        bd.putStringArray("id", new String[]{unit.id + ""});
	        intent.putExtras(bd);
	        intent.setClass(this, english.class);
	        startActivity(intent);
	        this.finish();
    	}
    }
    protected boolean isLoadingUnit(){
    	return isLoadingUnit;
    }
	protected ArrayList<Unit> getUnitData(){
		return unitData;
	}
	
	/**
	 * Gives cells of 80 by 100 scaled pixels. For example, 480×800 pixels at density 1.5 gives
	 * 480/80 = 6, /1.5 = 4 columns, and 800/100 = 8, /1.5 = 5.33, truncated to 5 rows. The density
	 * is also stored on MainApp.
	 */
	private void ComputeUnitDimension(UnitDimension unitDimension) {
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		  
		MainApp.fltScaleDensity = dm.scaledDensity;
		
		unitDimension.intColumn = (int) (dm.widthPixels / 80 / MainApp.fltScaleDensity);
		unitDimension.intRow = (int) (dm.heightPixels / 100 / MainApp.fltScaleDensity);
	}
	/**
	 * Grid size for one page; GetUnitCount is the number of cells per page.
	 */
	class UnitDimension{
		int intColumn = 0, intRow = 0;
		UnitDimension(){			
		}
		UnitDimension(int column, int row){
			intColumn = column;
			intRow = row;
		}
		
		public int GetUnitCount(){
			return intColumn * intRow;
		}
	}
    /**
     * Message codes: 1 checks for reviews, 2 shows the title bar, 3 hides it, 4 shows the log for
     * data "pos", 5 opens the unit at "pos", 6 checks streak medals. Created with no looper
     * argument, it runs on the thread that builds the activity.
     */
    Handler handler = new Handler(){
	    	 
	        @Override
	        public void handleMessage(Message msg) {
	        	switch(msg.what){
	            case 1:
	            	CheckReview();  
	            	break;
        		case 2:
        			// Showing only while hidden stops a second hide timer being queued while the
        			// bar is already visible.
        			if(titleBar.getVisibility() == View.INVISIBLE){
            		    ShowTitleBar();
            		    Message msgHhide = new Message();
            		    msgHhide.what=3;
            	        handler.sendMessageDelayed(msgHhide, 10000);
            	    }
	            	break;
	            case 3:
	            	HideTitleBar();
	            	break;
	            case 4:
	            	ShowUnitLogDetail(msg.getData().getInt("pos"));
	            	break;
	            case 5:
	            	ShowUnit(msg.getData().getInt("pos"));
	            	break;
	            case 6:
	            	checkDayUp();
	            	break;
	            }
	            super.handleMessage(msg);
	        }
	 };
	 
    
	 /**
	  * Page count is the unit count divided by cells per page, rounded up. For example, 45 units
	  * in a 4×5 grid give ceil(2.25) = 3 pages holding units 0–19, 20–39 and 40–44.
	  */
	 void init() {		 				
		UnitDimension unitDimension = new UnitDimension();
		ComputeUnitDimension(unitDimension);
		
		// A local copy that shadows the field, read from the same MainApp list.
		List<Unit> unitData = ((MainApp) this.getApplicationContext()).getUnitData();
		pageCount = (int) Math.ceil((double) unitData.size() / unitDimension.intColumn / unitDimension.intRow);
		
		ArrayList<HashMap<String, Object>> pageNum = new ArrayList<HashMap<String, Object>>();
		for (int i = 1; i <= pageCount; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("num", i);
			pageNum.add(map);
		}
		SimpleAdapterForPageList simpleAdapter = new SimpleAdapterForPageList(
				this, pageNum, R.layout.page_text, new String[] { "num" },
					new int[] { R.id.pageNum });
		page.setSimpleAdapter(simpleAdapter);
		mCurrentLayoutState = 0;
		page.setCheckPage(mCurrentLayoutState);

		page.setOnItemClick(new pageList.onItemClickListener() {
			@Override
			public void onItemClick(int position, View fristView) {
				switchLayoutStateTo(position);
			}
		});
                             
		 for(int i=0; i<pageCount; i++){
			// Builds one grid per page; the gridview field ends up holding the last page's grid.
			gridview = new gridViewExt(this.getApplicationContext());
			
			int startIndex = i * unitDimension.GetUnitCount();//i*数量
			// Only the last page takes the remainder, so it can hold fewer cells than the others.
			int endIndex = i == pageCount - 1 ? unitData.size() : (1 + i) * unitDimension.GetUnitCount();
			final UnitAdapter adapter = getUnitAdapter(unitData.subList(startIndex, endIndex));
			
			gridview.setColumnCount(unitDimension.intColumn);
			gridview.setAdapter(adapter);
			gridview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			gridview.setOnTouchListener(new gridViewExt.onTouchListener() {
				@Override
				public boolean onTouch(int position, MotionEvent event, View view) {
					return mGestureDetector.onTouchEvent(event);
				}
			});
			
			gridview.setOnItemClickListener(new gridViewExt.onItemClickListener(){
			
				@Override
				public boolean onItemClick(int position, View view) {		
					// Taps during a flip animation are swallowed so a unit on the wrong page can't
					// open.
					if(viewFlipper.isFlipping())
					return true;
					else{
						handler.sendEmptyMessage(2);
						Message msg = new Message();
						Bundle data = new Bundle();
						// Converts the cell position to a list index. For example, page 1 with 20
						// cells per page and cell 3 gives index 23.
						data.putInt("pos", viewFlipper.intCurrentPage * unitDimension.intColumn * unitDimension.intRow + position);
						msg.setData(data);
						msg.what = 5; 
				    	handler.sendMessage(msg);	
					}
					return true;
				}			
			});
			
			// A long press shows the title bar and then the unit's log dialog through message 4.
			gridview.setOnLongPressListener(new gridViewExt.onLongPressExt(){
			
		    	@Override
	       		public boolean onLongPress(int position, View view) {
		    		handler.sendEmptyMessage(2);
		    		Message msg = new Message();
				    Bundle data = new Bundle();
				    data.putInt("pos", viewFlipper.intCurrentPage * unitDimension.intColumn * unitDimension.intRow + position);
				    msg.setData(data);
				    msg.what = 4; 
				    handler.sendMessage(msg);	
				    return true;
	       			}				
	     		});
			viewFlipper.addView(gridview);
		}
    }
    
	protected UnitAdapter getUnitAdapter(List<Unit> info)
    {
    	return new UnitAdapter(this, info);
    }
	
    /**
     * Item ids 1–6 are matched in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	menu.add(0, 1, 0, "搜索").setIcon(android.R.drawable.ic_menu_search);
    	menu.add(0, 2, 1, "复习").setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 3, 2, "我的成就").setIcon(android.R.drawable.ic_menu_recent_history);
    	menu.add(0, 4, 3, "问题反馈").setIcon(android.R.drawable.ic_menu_report_image);
    	menu.add(0, 5, 4, "关于").setIcon(android.R.drawable.ic_menu_info_details);
    	menu.add(0, 6, 5, "退出").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    	 return super.onCreateOptionsMenu(menu);   
    }
	/**
	 * Takes flagged units in list order up to MAXREVIEWUNIT and builds comma lists, then trims the
	 * trailing comma. For example, "3,7," becomes "3,7" and the int array {3,7}. With nothing
	 * flagged, no activity starts.
	 */
	private void Review(){
		try{
			Intent mainIntent=new Intent(this,english.class);
	    	int intReviewCount = 0;
	    	Bundle b=new Bundle();
	    	String names="";
	    	String ids="";
	    	for (Unit unit : unitData) {
				if(unit.isReviewNeeded){
					{
						intReviewCount++;
						names+=unit.path+",";
						ids+=unit.id+",";
						
						if(intReviewCount >= MAXREVIEWUNIT)
							break;
					}
				}
			}
	    	if(names.length()>0)
	    	{
	    	names.substring(0,names.length()-1);
	    	ids=ids.substring(0,ids.length()-1);			    	
	    	
	    	b.putIntArray("name", StringArray2Int(ids.split(",")));
	    	b.putStringArray("id", ids.split(","));
	    	mainIntent.putExtras(b);
	    	startActivity(mainIntent);
	        this.finish();
	        
	        // 淡入淡出
			this.overridePendingTransition(R.anim.flipin, R.anim.flipout);
	    	}
		}catch(Exception ex)
		{
			ex.getStackTrace();
		}
	}
	
	/**
	 * Parses each entry with Integer.parseInt, so a non-numeric id throws, and Review's catch
	 * block takes the exception.
	 */
	private int[] StringArray2Int(String[] stringArray){
		int[] intArray = new int[stringArray.length];
		for(int i = 0; i < intArray.length; i++)
			intArray[i] = Integer.parseInt(stringArray[i]);
		return intArray;
	}

    public boolean onOptionsItemSelected(MenuItem item)
    {
    	Intent intent;
    	switch(item.getItemId())
    	{
		case 1:
			showSearchingActivity();
    		break;
		case 2: Review();
    		break;
		case 3:
			
			Intent achieveintent= new Intent(this,MyAchieveActivity.class);
			startActivity(achieveintent);						
			overridePendingTransition(R.anim.bottomflipin, R.anim.bottomflipout);	
			break;

		case 4:		
       		MobclickAgent.openFeedbackActivity(this);
    		break;
		case 5:			
			intent=new Intent(this, AboutUs.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bottomflipin, R.anim.bottomflipout);
			break;
		// Exit finishes the screen and then ends the whole process.
		case 6:
			finish();			
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);  						
			break;
		}
    	 return super.onOptionsItemSelected(item); 
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          
         if (requestCode == REQ_SYSTEM_SETTINGS) {
             String tmpReviewUnitNum=PreferenceManager.getDefaultSharedPreferences(this).getString("pref_max_review_unit", "4");
				MAXREVIEWUNIT=Integer.parseInt(tmpReviewUnitNum);
         }

         }
    /**
     * Shows the resume dialog at most once per app process, using the isReadyAskResume flag. It
     * returns whether an unfinished log exists even when the dialog is not shown. Accepting opens
     * the study screen with "resume" true; declining drops the log and schedules the review check.
     */
    protected boolean CheckTmpResume()
    {
    	boolean unfinishExisted = MainApp.CheckUnfinishLog();
    	      	
    	if(unfinishExisted && !((MainApp)getApplicationContext()).isReadyAskResume)
    	{
	        new AlertDialog.Builder(this)
			.setTitle("有没保存的记录")
			.setMessage("恢复上次未完成的学习么？")
			.setPositiveButton("好啊", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 Bundle b=new Bundle();
						 b.putBoolean("resume", true);
						 startActivity(new Intent(SelectUnit.this,english.class).putExtras(b));
					     finish(); 
					     // 淡入淡出
						 SelectUnit.this.overridePendingTransition(R.anim.flipin, R.anim.flipout);
					}
			})
			.setNegativeButton("算啦", new DialogInterface.OnClickListener() {
					//drop the unfinished log and check for review later
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainApp.DropUnfinishLog();
					Message msg = new Message();
				    msg.what = 1;
				    handler.sendMessageDelayed(msg, 1000);
				}
			}).show();
			((MainApp)getApplicationContext()).isReadyAskResume=true;
    	}
			return unfinishExisted;
    }
  
	/**
	 * Steps the flipper one page at a time until its current page equals the target, then syncs
	 * the page strip and the saved page number.
	 */
	public void switchLayoutStateTo(int switchTo) {
		while (viewFlipper.intCurrentPage != switchTo) {
			if (viewFlipper.intCurrentPage > switchTo) {
				viewFlipper.showPrevious();
			} else {
				viewFlipper.showNext();
			}
		}
		page.setCheckPage(viewFlipper.intCurrentPage);
		MainApp.intPageNum = viewFlipper.intCurrentPage;
	}
	
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	}
	/**
	 * A horizontal fling of more than 20 px at more than 200 px/s changes the page. For example, a
	 * move from x 300 to x 250 at −600 px/s goes to the next page.
	 */
	GestureListener gesture = new GestureListener() {   
		
		  private static final int SWIPE_MIN_DISTANCE = 20;
		
		  private static final int SWIPE_MAX_OFF_PATH = 250;   

		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	     
	   @Override  

	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	  	  
	    {  

		   	return super.onScroll(e1, e2, distanceX, distanceY);
	  	  
	    }

	  	  

	    @Override  

	    public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) 

	    {  
	    	
	    	if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
	    			&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {//向左滑动
				// 切换Next ViewAnimation
	    		if(viewFlipper.intCurrentPage == pageCount - 1){
	    			// At either edge it returns early, so the strip and the saved page are left
	    			// untouched.
	    			return true;
	    		}
				viewFlipper.showNext();			 
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {//向右滑动
				// 切换Previous ViewAnimation
				if(viewFlipper.intCurrentPage == 0)
					return true;
				viewFlipper.showPrevious();			
			}

	    	// Runs after any fling that passes the edge checks, including one too short to change
	    	// the page, so the strip always matches the flipper.
	    	page.setCheckPage(viewFlipper.intCurrentPage);
	    	MainApp.intPageNum = viewFlipper.intCurrentPage;
	  	  
	    return true;  

	  }   

	   };
	/**
	 * Opens the search screen with no unit filter, unlike showSearchWords.
	 */
	private void showSearchingActivity() {
		Intent intent = new Intent();
		intent.setClass(this, SearchingActivity.class);
		startActivity(intent);
	}
	}
