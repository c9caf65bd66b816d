/*
 * Drives the Settings preference screen under Robolectric and checks the latest toast after each
 * action. tap builds a fresh activity for every click, so state carries between taps only through
 * files, preferences and the database. Backup copies the database and preferences into BACKUP,
 * restore needs a dialog confirmation, and delete removes the folder. The other helpers (startApp,
 * log, count, idleSeconds, started) are inherited from AppTest.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.valvador.englishlearnerCET6.adapter.DBAdapter;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
	/**
	 * Backup folder on the simulated SD card; a backup holds databases/ and shared_prefs/ copies
	 * beneath it.
	 */
	private static final File BACKUP = new File("/sdcard/六级单词");

	private Settings tap(String key) {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
		return settings;
	}

	private void restore() {
		tap("pref_restore_learn_status");
		// The restore needs the positive button of its confirmation dialog. idleSeconds(0) then
		// runs the queued work so the toast exists before it is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleSeconds(0);
	}

	@Test
	public void backupThenRestoreBringsBackTheProgress() {
		startApp();
		log(0, ScoreGrade.A, 100, "1");
		tap("pref_backup_learn_status");
		assertEquals("备份学习进度成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(BACKUP, "databases/englishlearnerCET6.db").exists());
		assertTrue(new File(BACKUP, "shared_prefs/prefers.xml").exists());

		log(0, ScoreGrade.B, 100, "2");
		// The test's own handle is closed before the restore and reopened after it, so the count
		// reads the restored file: one log, because the B log was written after the backup.
		db.close();
		restore();
		assertEquals("恢复备份文件成功", ShadowToast.getTextOfLatestToast());
		db = new DBAdapter(app).open();
		assertEquals(1, count(db.queryLog(null)));
	}

	@Test
	public void aBackupFileThatCannotBeWrittenFailsTheBackup() {
		startApp();
		// Committing a default preference makes sure shared_prefs holds a file to back up.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_disorted_order", false).commit();
		String[] prefs = new File(MainApp.STRAPPPATH, "shared_prefs").list();
		// A directory named like the last preference file sits where that file's copy would go, so
		// writing the copy cannot succeed.
		new File(BACKUP, "shared_prefs/" + prefs[prefs.length - 1]).mkdirs();
		tap("pref_backup_learn_status");
		assertEquals("备份学习进度失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesTheBackupAndAMissingOneIsSaid() {
		startApp();
		tap("pref_backup_learn_status");
		tap("pref_delete_learn_status");
		assertEquals("删除备份文件成功", ShadowToast.getTextOfLatestToast());
		// After the delete, both restore and a second delete report that no backup was found.
		assertFalse(BACKUP.exists());
		restore();
		assertEquals("没有找到备份文件", ShadowToast.getTextOfLatestToast());
		tap("pref_delete_learn_status");
		assertEquals("没有找到备份文件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupWithoutAnSdCardIsRefused() {
		// Without startApp, the backup is expected to find no SD card; the assertion fails early
		// on a host that has a real /sdcard.
		assertFalse("this machine has a /sdcard of its own", SDCARD.exists());
		tap("pref_backup_learn_status");
		assertEquals("没有找到SD卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadEntriesOpenTheirPages() {
		// The offline entry starts an ACTION_VIEW intent, while the online entry opens
		// DownloadWebTrans.
		assertEquals(Intent.ACTION_VIEW, shadowOf(tap("pref_download_offline_webtrans")).getNextStartedActivity().getAction());
		started(tap("pref_download_webtrans"), DownloadWebTrans.class);
	}
}
