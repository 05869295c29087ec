/*
 * Holds one promoted app's name, description, icon URL and package name. The class is nested and
 * static, and its static lists share fetched entries across screens. Fields start as empty
 * strings, so a getter returns null only if a setter was given null.
 */
package com.cyvano.apps.fingure.battery.charger;

import java.util.ArrayList;

public class linkclass
{
	public static class AdData
	{
		/**
		 * Exit-screen list, kept with the same get/set pattern as arrAdData.
		 */
		public static ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();
		public static ArrayList<AdData> arrAdData = new ArrayList<AdData>();
		
		String app_name = "";
		String app_desc = "";
		String app_icon = "";
		String package_name = "";
		
		public static ArrayList<AdData> getArrAdDataExit()
		{
			return arrAdDataExit;
		}
		public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit1)
		{
			arrAdDataExit = arrAdDataExit1;
		}
		public static ArrayList<AdData> getArrAdData()
		{
			return arrAdData;
		}
		/**
		 * Stores the caller's list itself, not a copy, so later additions to that list show here
		 * too.
		 */
		public static void setArrAdData(ArrayList<AdData> arrAdData1)
		{
			arrAdData = arrAdData1;
		}
		public String getApp_name()
		{
			return app_name;
		}
		public String getApp_desc()
		{
			return app_desc;
		}
		public String getApp_icon()
		{
			return app_icon;
		}
		public String getPackage_name()
		{
			return package_name;
		}
		public void setApp_name(String app_name1)
		{
			app_name = app_name1;
		}
		public void setApp_desc(String app_desc1)
		{
			app_desc = app_desc1;
		}
		public void setApp_icon(String app_icon1)
		{
			app_icon = app_icon1;
		}
		public void setPackage_name(String package_name1)
		{
			package_name = package_name1;
		}
	}
}
