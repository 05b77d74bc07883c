/*
 * Holds a referred user's name, email, registration date and profile image text.
 */
package com.cyveria.android;

public class ReferredUser {
	
	
	public String UserName;
	public String UserEmailID;
	public String RegDate;
	public String ProfileImage;

}
