/*
 * Runs when the device finishes booting, but only while the stored status is 2. It re-arms the
 * sweat, change, deadline and growth timers through Util. It then replays the fullness, discipline
 * and stamina ticks that fell due while the device was off, using the same rules as
 * NotifyServiceChange. Finally it stamps the change time so that later ticks count from now.
 */
package com.app.myidol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

import java.util.Calendar;

/**
 * 端末起動時にタイマーを再設定する
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			if( PrefDAO.getStatus(context)==2 ){
				//mEggsInfo mMonstersInfoを取得する
				Util.setInfo(context);

				//汗のタイマーをセットする。
				Util.setUTimer(context,0,0,0);
				Util.setUTimer(context,1,0,0);

				//変化タイマーセット
				Util.setChangeTimer(context);
				//期限タイマーをセット
				Util.setLimitTimer(context);

				//成長タイマーをセット
				int ikusei=(int)Util.mMonstersInfo.get(PrefDAO.getMonsterId(context)-1).get(Util.M_IKUSEI);
				// The growth stage read from the monster table picks which growth timer to set;
				// any other stage sets none.
				if( ikusei == 1 ) {
					Util.setShinkaTimer(context,0);
				}
				else if( ikusei == 2 ) {
					Util.setShinkaTimer(context,1);
				}

				//変化時間を計算に入れる
				if( Util.mEggsInfo==null ) Util.setInfo(context);
				// E_CHANGE is minutes per tick, converted to milliseconds here: a value of 30
				// gives 1,800,000.
				int change = (int)Util.mEggsInfo.get(PrefDAO.getEggId(context)-1).get(Util.E_CHANGE)*60*1000;
				long changetime = PrefDAO.getChangeTime(context);
				long now = System.currentTimeMillis();
				long elapsed = now - changetime;
				// Only whole intervals count. For example, 95 minutes elapsed with 30-minute ticks
				// gives 3, and the leftover 5 minutes is dropped because the change time is reset
				// at the end.
				int ticks =(int)(elapsed/change);
				for (int j = 0; j < ticks; j++) {
					int manpuku = PrefDAO.getManpuku(context);
					int shitsuke = PrefDAO.getShitsuke(context);

					// Discipline uses the fullness from the start of the tick, so it drops only at
					// 4 or lower, and never goes below 0.
					if( manpuku <= 4 && shitsuke > 0 ) {
					    //しつけ度を落とす
						PrefDAO.setShitsuke(context, (shitsuke - 1));
					}
					if( manpuku > 0 ) {
					   //満腹度を落とす
					   PrefDAO.setManpuku(context, (manpuku - 1));

					   //最後の満腹度だったら通知
					   if ((manpuku - 1) == 0) {

						   //時間内の場合は通知
							Calendar calendar = Calendar.getInstance();
							// Notify only between 7:00 and 22:59; otherwise defer to the 7 o'clock
							// timer.
							if( calendar.get(Calendar.HOUR_OF_DAY) != 23 && calendar.get(Calendar.HOUR_OF_DAY) >= 7 ){
								Util.showNotify(context,"のお腹が減ったよ！",Util.HUNGRY);
							}
							else {
								//朝7時に通知するタイマーをセット
								Util.setSevenTimer(context,Util.HUNGRY);
							}
					   }
					}
					int stamina = PrefDAO.getStamina(context);

					if( stamina<10 ) {
					  PrefDAO.setStamina(context,stamina+1);
					}
				}
				PrefDAO.setChangeTime(context, System.currentTimeMillis());
			}
		}
	}


}
