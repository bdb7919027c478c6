/*
 * One cake category with its name, id and cakes.
 */
package com.zalrevel.bean;

import java.util.List;

public class Category {
	public String itemName;
	public String itemId;
	public String itemNum;
	// 该分类下的蛋糕列表
	public List<Cake> data;

}
