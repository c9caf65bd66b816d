/*
 * Preference screen that acts on clicks for five preference keys. It can open the web-translation
 * download screen, open a download page in a browser, or copy the app's databases and shared_prefs
 * folders into a folder named after the app on external storage. It can also copy that folder back
 * over the app's data after a confirmation dialog, or delete it. Backup picks its target with
 * getBackupPath, while restore and delete locate an existing folder with findBackupPath; both
 * prefer /sdcard-ext over /sdcard. The recursive helpers doCopy and folderDelete do the file work
 * on the UI thread, and each outcome is reported with a toast.
 */
package com.valvador.englishlearnerCET6;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Settings extends PreferenceActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		setTitle("设置");
	}
	/**
	 * No message types are handled; every message falls through to the default case.
	 */
	Handler handle = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			default:
				break;
			}
		}
	};
	 @Override  
     public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {  
		 // Each branch matches one key; whatever a branch does, the click is still passed to the
		 // superclass at the end.
		 if(preference.getKey().equals("pref_download_webtrans"))
		 {
			 Intent intent = new Intent();
			 intent.setClass(this, DownloadWebTrans.class);
			 startActivity(intent);
		 }
		 else if(preference.getKey().equals("pref_download_offline_webtrans"))
		 {
			 Uri uri = Uri.parse("http://www.appsite.example/downloads.html");
			 Intent it = new Intent(Intent.ACTION_VIEW, uri);
			 startActivity(it);
		 }
		 else if(preference.getKey().equals("pref_backup_learn_status"))
		 {
			 // A null path means neither storage root exists, which gets its own toast, separate
			 // from a copy failure.
			 String	backupPath = getBackupPath();
			 try
			 {
				 if(backupPath != null)
				 {
					 // doCopy returns false when the source folder is missing; turning that into
					 // an IOException sends it to the same failure toast as a copy error. The
					 // databases copy runs first, so if shared_prefs then fails, the backup folder
					 // holds only the databases.
					 if(!doCopy(MainApp.STRAPPPATH+"/databases",backupPath+"/databases"))
					 	throw new IOException();
					 if(!doCopy(MainApp.STRAPPPATH+"/shared_prefs",backupPath+"/shared_prefs"))
						 throw new IOException();
					 Toast.makeText(this, "备份学习进度成功" , 2000).show();
				 }
				 else 
				 {
					 Toast.makeText(this, "没有找到SD卡", 2000).show();
				 }
			 }catch (Exception e) 
			 {
				 Toast.makeText(this, "备份学习进度失败" , 2000).show();
			 }
		 }
		 else if(preference.getKey().equals("pref_restore_learn_status"))
		 {
			 // Restoring overwrites the current progress, so the copy runs only from the positive
			 // button; the negative button just dismisses the dialog.
			 Dialog dialog = new AlertDialog.Builder(this)
			 .setTitle("提示")
			 .setMessage("这项操作将会覆盖本机当前的进度，是否继续？")
			 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
							File backPath = findBackupPath();
							if(backPath != null)
							{
								// The backup root is copied onto the app data root, so its
								// databases and shared_prefs subfolders land where the backup took
								// them from; same-named files are overwritten and other files are
								// left in place.
								if(!doCopy(backPath.getAbsolutePath(), MainApp.STRAPPPATH))
									throw new IOException();
								Toast.makeText(Settings.this, "恢复备份文件成功" , 2000).show();

							}
							else
							{
								Toast.makeText(Settings.this, "没有找到备份文件" , 2000).show();
							}
						} catch (Exception e) 
						{
							Toast.makeText(Settings.this, "恢复备份文件失败" , 2000).show();
						}
				}
			})
			 
			 .setNegativeButton("取消", null)
			.create();
			dialog.show();	
		 }
		 else if(preference.getKey().equals("pref_delete_learn_status"))
		 {
			 	// Unlike restore, delete runs straight away with no confirmation dialog.
			 	try {
					File backPath = findBackupPath();
					if(backPath != null)
					{
						if(!folderDelete(backPath.getAbsolutePath()))
							throw new IOException();
						Toast.makeText(Settings.this, "删除备份文件成功" , 2000).show();

					}
					else
					{
						Toast.makeText(Settings.this, "没有找到备份文件" , 2000).show();
					}
				} catch (Exception e) 
				{
					Toast.makeText(Settings.this, "删除备份文件失败" , 2000).show();
				}
		 }
         return super.onPreferenceTreeClick(preferenceScreen, preference);  
     }
	 
	 /**
	  * Only the storage root is checked, not the app folder, because doCopy creates missing
	  * targets with mkdirs. Example: if /sdcard-ext/ exists, the result is /sdcard-ext/ plus the
	  * app name, whether or not /sdcard/ also exists.
	  */
	 private String getBackupPath()
	 {
		 File file_sd = new File("/sdcard/");
		 File file_sdExt = new File("/sdcard-ext/");
	 
		 if(file_sdExt.exists())
			 return "/sdcard-ext/"+getResources().getString(R.string.app_name);
		 
		 if(file_sd.exists())
			 return "/sdcard/"+getResources().getString(R.string.app_name);

			return null;
	 }

	 /**
	  * Unlike getBackupPath, this checks the app folder itself, so it returns null when no backup
	  * has been made. /sdcard-ext wins when both exist, matching where getBackupPath writes.
	  */
	 private File findBackupPath()
	 {
			File file_sd = new File("/sdcard/"+getResources().getString(R.string.app_name));
			File file_sdExt = new File("/sdcard-ext/"+getResources().getString(R.string.app_name));
			File path = file_sdExt;
			if(!path.exists())
				if(file_sd.exists())
					path = file_sd;
				else
					path = null;
			return path;
	 }
	 
	 /**
	  * Depth-first: files in a folder are deleted, subfolders recurse, and the folder itself is
	  * deleted last, because File.delete does not remove a non-empty directory. A path that does
	  * not exist is skipped without error.
	  */
	 public  boolean folderDelete(String path) throws  IOException {

		 	File f = new File(path);
		 	if(f.exists())
		 	{
		 		File[] file = f.listFiles();
			 	for(int i=0;i < file.length;i++)
			 	{
			 		if(file[i].isFile())
			 		{
			 			file[i].delete();
			 		}
			 		else
			 		{
			 			folderDelete(path +"/"+ file[i].getName());
			 		}
			 	}
			 	f.delete();
		 	}
	        return true;
	    }
	 /**
	  * Recursively copies the directory tree under file1 into file2 and creates missing target
	  * folders with mkdirs. Files with the same name are overwritten. It returns false when file1
	  * does not exist; an error on a single file is printed, its streams are closed and it is
	  * thrown, so the caller shows its failure message.
	  */
	 public  boolean doCopy(String file1,String file2) throws IOException{
	        File in = new File(file1);
	        File out = new File(file2);
	        if (in.exists())
	        {
	            System.out.println("源文件路径"+in.getAbsolutePath());
	            System.out.println("目标路径"+out.getAbsolutePath());
	            if(!out.exists())
	            {
	                out.mkdirs();
	            }
	            File[] file = in.listFiles();
	            FileInputStream fin = null;
	            FileOutputStream fout = null;
	            // Files are streamed in 5 KB chunks and directories recurse with matching child
	            // paths, so the source tree is mirrored under file2.
	            for(int i =0;i < file.length;i++)
	            {
	                if(file[i].isFile())
	                {
	                    try {
	                        fin = new FileInputStream(file[i]);
	                    } catch (FileNotFoundException e1) {
	                        e1.printStackTrace();
	                        throw e1;
	                    }
	                    try {
	                        fout = new FileOutputStream(new File(file2+"/"+file[i].getName()));
	                    } catch (FileNotFoundException e1) {
	                        e1.printStackTrace();
	                        fin.close();
	                        throw e1;
	                    }
	                    byte[] b = new byte[1024*5];
	                    int c;
	                    try {
	                        while ((c = fin.read(b)) != -1) 
	                        {
	                            fout.write(b, 0, c);
	                        }
	                        fin.close();
	                        fout.flush();
	                        fout.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                        throw e;
	                    } finally {
	                        fin.close();
	                        fout.close();
	                    }
	                }
	                else
	                {
	                    doCopy(file1+"/"+file[i].getName(),file2+"/"+file[i].getName());
	                }
	            }
	                
	            return true;
	        }
	        else
	        {
	            System.out.println(in.getAbsolutePath()+ "源文件路径错误！！！");
	            return false;
	        }
	    }
	 /**
	  * Back closes the activity only on the first key-down; repeats from holding the key are
	  * ignored, and the event still goes to the superclass.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					finish();
				}
			}
			return super.onKeyDown(keyCode, event);
	    }
}
