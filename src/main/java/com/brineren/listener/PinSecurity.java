package com.brineren.listener;

/**
 * 使用刷卡器 pin加密需要实现的接口
 */
public interface PinSecurity {
	/**
	 * PIN 加密
	 *
	 * @param pin    需要加密的pin
	 * @param cardNo 卡号
	 * @param pinKey pinkey
	 * @return 加密结果
	 */
	public String desSecurity(String pin, String cardNo, String pinKey);
	
}
