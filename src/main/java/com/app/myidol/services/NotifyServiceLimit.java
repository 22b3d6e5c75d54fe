/*
 * Handles the deadline timer while status is 2. It announces the debut right away between 7:00 and
 * 22:59, or via the 7 o'clock timer otherwise. It then moves the status to 3, clears the growth
 * flag and cancels the timers through Util.
 */
package com.app.myidol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

import java.util.Calendar;

/**
* 期限の時間の処理
 */
public class NotifyServiceLimit extends Service {
	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);

		if( PrefDAO.getStatus(this)==2 ) {

			//時間内の場合は通知
			Calendar calendar = Calendar.getInstance();
			if( calendar.get(Calendar.HOUR_OF_DAY) != 23 && calendar.get(Calendar.HOUR_OF_DAY) >= 7 ){
				Util.showNotify(this,"ちゃんのデビューの時間だよ！",Util.LIMIT);
			}
			else {
				//朝7時に通知するタイマーをセット
				Util.setSevenTimer(this,Util.LIMIT);
			}

			// At status 3 the change, growth and sweat services ignore any later firings.
			PrefDAO.setStatus(this,3);

			PrefDAO.setMonsterShinka(this,0);

			//タイマーストップ
			Util.cancelTimerAll(this,0);
		}
		NotifyServiceLimit.this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
}
