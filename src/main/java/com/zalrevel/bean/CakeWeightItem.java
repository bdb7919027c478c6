/*
 * Serializable weight, price and number option for one cake.
 */
package com.zalrevel.bean;

import java.io.Serializable;

public class CakeWeightItem implements Serializable {
    public String weight;//蛋糕的重量
    public String price;//蛋糕的价格
    public String num;//蛋糕的编号
    public String d;

}
