package com.zennoza.promotion;

/**
 * 奖励回调，由AdunionIns.ShowPrize接收
 */
public interface JoyPrizeCallback {
}
