package com.cytalin.pailifan.bean;

import java.io.Serializable;

/** 用户 */
public class UserVO implements Serializable {
}
