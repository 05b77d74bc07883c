/*
 * Holds one entry in the share-target list: the app icon, label, package and activity class, plus
 * a sort key and a label color. ShareUtils builds these entries and sorts them ascending by
 * displayOrder.
 */
package com.cyveria.wom;

import android.graphics.drawable.Drawable;

public class Items 
{
	private Drawable image;
	public String appname;
	public String packagename;
	public String classname;
	/**
	 * Sort key for ShareUtils.getShareTargets. Apps that are not campaign social actions get 1000
	 * there.
	 */
	protected int displayOrder;
	protected int textColor;
	/**
	 * The title argument is stored as appname and returned by getTitle.
	 */
	public Items(Drawable image, String title, String packagename, String classname, int displayOrder, int textColor) 
	{
		super();
		this.image = image;
		this.appname = title;
		this.classname = classname;
		this.packagename = packagename;
		this.displayOrder = displayOrder;
		this.textColor = textColor;
	}
	public Drawable getImage() 
	{
		return image;
	}
	public void setImage(Drawable image) 
	{
		this.image = image;
	}

	public String getTitle() 
	{
		return appname;
	}
	public int getTitleColor() 
	{
		return textColor;
	}
}
