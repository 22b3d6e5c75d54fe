/*
 * Handles a sweat timer while status is 2. If the monster is not already sweating, it notifies,
 * stores the growth stage as the sweat state and calls setUTimerDown with 1 and then 3. Whether or
 * not it notified, it re-arms the sweat timer for day or night according to the "handle" extra.
 */
package com.app.myidol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

/**
* 汗の時間通知
 */
public class NotifyServiceU extends Service {
	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);

		if( PrefDAO.getStatus(this)==2 ) {
			if( Util.mMonstersInfo==null )
				Util.setInfo(this);

			int ikusei=(int)Util.mMonstersInfo.get(PrefDAO.getMonsterId(this)-1).get(Util.M_IKUSEI);

			//汗をかいていなければ通知して汗の状態にする
			if( PrefDAO.getMonsterU(this) == 0 ){
				Util.showNotify(this,"ちゃんが汗をかいているよ",Util.UNCHI_DAYTIME);
				PrefDAO.setMonsterU(this,ikusei);

				Util.setUTimerDown(this,1);
				Util.setUTimerDown(this,3);
			}

			//次のタイマーをセット
			int day_night=0;
			// A handle of UNCHI_DAYTIME selects the day timer (0); any other handle selects night
			// (1).
			if(intent.getStringExtra("handle").equals(Util.UNCHI_DAYTIME)) day_night=0;
			else day_night=1;
			Util.setUTimer(this,day_night,1,1);
		}
		NotifyServiceU.this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
}
