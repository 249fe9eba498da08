/*
 * Plain data holder for one food: an id, a food type code, the food's name and an int liquid flag,
 * each read and written through its own getter and setter.
 */
package com.nortenix.dao;

public class Alimento {
	private long id;
	private int typeFood;
	private String foodName;
	/**
	 * An int rather than a boolean, and no range is checked on set.
	 */
	private int isLiquid;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getTypeFood() {
		return typeFood;
	}
	public void setTypeFood(int typeFood) {
		this.typeFood = typeFood;
	}
	public int getIsLiquid() {
		return isLiquid;
	}
	public void setIsLiquid(int isLiquid) {
		this.isLiquid = isLiquid;
	}
	public String getFoodName() {
		return foodName;
	}
	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}
}
