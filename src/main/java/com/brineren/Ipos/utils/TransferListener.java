/*
 * Adds a magnetic-stripe swipe result callback and a card-reader-open cancellation callback to the
 * EMV controller listener.
 */
package com.brineren.Ipos.utils;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.swiper.SwipResult;

/**
 * 监听器
 * 
 * 
 */
public interface TransferListener extends EmvControllerListener  {
    public void onSwipMagneticCard(SwipResult swipResult);
    public void onOpenCardreaderCanceled();
}
