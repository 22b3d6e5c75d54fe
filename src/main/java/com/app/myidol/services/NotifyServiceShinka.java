/*
 * Handles a growth timer, identified by the "handle" extra, while status is 2. A stage-1 monster
 * grows on the SHINKA1 timer alone. A stage-2 monster grows on SHINKA2 only once its total stamina
 * reaches the egg's E_STAMINA value. When the condition holds, it notifies (or defers to 7 o'clock
 * at night) and sets the growth flag to 1; the deadline service resets that flag to 0.
 */
package com.app.myidol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

import java.util.Calendar;

/**
* 成長の通知サービス
 */
public class NotifyServiceShinka extends Service {
	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);

		if( PrefDAO.getStatus(this)==2 ) {
			if( Util.mEggsInfo==null || Util.mMonstersInfo==null )
				Util.setInfo(this);

			int ikusei=(int)Util.mMonstersInfo.get(PrefDAO.getMonsterId(this)-1).get(Util.M_IKUSEI);
			String handle = intent.getStringExtra("handle");
			//成長条件を満たしたか
			if( (ikusei==1 && handle.equals(Util.SHINKA1) ) || ( ikusei==2 && handle.equals(Util.SHINKA2) && PrefDAO.getTotalStamina(this) >= (int)Util.mEggsInfo.get(PrefDAO.getEggId(this)-1).get(Util.E_STAMINA) ) ) {
				//時間内の場合は通知
				Calendar calendar = Calendar.getInstance();
				if( calendar.get(Calendar.HOUR_OF_DAY) != 23 && calendar.get(Calendar.HOUR_OF_DAY) >= 7 ){
					Util.showNotify(this,"ちゃんが成長するよ！",Util.SHINKA1);
				}
				else {
					//朝7時に通知するタイマーをセット
					Util.setSevenTimer(this,Util.SHINKA1);
				}
			}
			// This repeats the condition above, so the flag is set whether the notice was shown
			// now or deferred.
			if( ikusei==1 && handle.equals(Util.SHINKA1) ) {
				//しんかのためのkey
				PrefDAO.setMonsterShinka(this,1);
			}
			else if( ikusei==2 && handle.equals(Util.SHINKA2) && PrefDAO.getTotalStamina(this) >= (int)Util.mEggsInfo.get(PrefDAO.getEggId(this)-1).get(Util.E_STAMINA) ) {
				//しんかのためのkey
				PrefDAO.setMonsterShinka(this,1);
			}
		}
		NotifyServiceShinka.this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
}
