package com.cytalin.pailifan.bean;

import java.io.Serializable;

/** 超市 */
public class MarketVO implements Serializable {
}
