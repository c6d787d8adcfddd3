/*
 * Extends the Newland EMV controller listener with two callbacks: one for a magnetic-stripe swipe
 * result and one for a cancelled card-reader open.
 */
package com.brineren.listener;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.swiper.SwipResult;

/**
 * 获取银行卡的磁条卡信息
 */
public interface TransferListener extends EmvControllerListener {
	
	public void onSwipMagneticCard(SwipResult swipResult);

	public void onOpenCardreaderCanceled();

	
}
