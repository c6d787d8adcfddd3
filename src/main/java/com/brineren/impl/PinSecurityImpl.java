package com.brineren.impl;

import com.brineren.listener.PinSecurity;

/**
 * PIN加密（同com.brineren.Ipos.utils.PinSecurityImpl），参数顺序为(卡号, 密码, 工作密钥)
 */
public class PinSecurityImpl extends com.brineren.Ipos.utils.PinSecurityImpl implements PinSecurity {
}
