/*
 * Holds app-wide mutable state in static fields that other screens read and write. Each instance
 * also holds lookup tables that turn circle and operator display names into the codes sent with
 * recharge and plan requests. The constructor fills all four maps, so each new Helper builds its
 * own copies. The lookup methods are plain map reads that return null for any unlisted name. It
 * also writes exceptionstr to a log file on external storage, stamped via getDate.
 */
package com.dm.paybox.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Helper {

	/**
	 * Kept as user:password; VerifyOTP Base64-encodes it into a Basic Authorization header.
	 */
	public static final String credentials = "USERNAME:PASSWORD";
	public static boolean alertshow = false;
	public static String appData = "";
	public static int selected_item_applist;
	public static ArrayList<HashMap<String, String>> applist = new ArrayList<HashMap<String, String>>();
	public static boolean openuserhistory = false;

	public static boolean popupOffer = true;
	public static boolean popuphis = true;
	public static boolean popuprecharge = true;
	public static boolean notificationReceived = false;
	public static String actionValue = "1";

	public static boolean load_offer = false;
	public static String exceptionstr = "Version 1.0";
	public static boolean firstlaunch = false;

	/**
	 * Circle names to numeric ids, read by circle_Recharge and getcircleCode.
	 */
	HashMap<String, String> operatorList = new HashMap<String, String>();
	/**
	 * Operator names to numeric recharge codes.
	 */
	HashMap<String, String> operatorCode = new HashMap<String, String>();
	/**
	 * Plan-side circle names to short letter codes, read by circle_Plan.
	 */
	HashMap<String, String> planOpList = new HashMap<String, String>();
	/**
	 * Plan-side operator names to plan codes, read by operatorCode_plan.
	 */
	HashMap<String, String> planOpCode = new HashMap<String, String>();

	public Helper() {
		addOperatorList();
	}

	/**
	 * Keys must match exactly, including case: "AIRTEL" gives "1", "Airtel" gives null.
	 */
	public String operatorCode_recharge(String operator) {
		return operatorCode.get(operator);
	}

	public String operatorCode_plan(String operator) {
		return planOpCode.get(operator);
	}

	public String circle_Recharge(String location) {
		return operatorList.get(location);
	}

	public String circle_Plan(String location) {
		return planOpList.get(location);
	}

	/**
	 * Returns the live map rather than a copy, so a caller's put or remove changes later lookups
	 * on this instance.
	 */
	public HashMap<String, String> getOperatorCode() {
		return this.operatorCode;
	}

	public HashMap<String, String> getcircleCode() {
		return this.operatorList;
	}

	/*
	 * Recharge operator_list and operator_code
	 */

	private void addOperatorList() {
		// Recharge and plan tables spell places differently, for example "Tamilnadu" here and
		// "Tamil Nadu" in planOpList, so callers must use the keys of the table they query.
		operatorList.put("Andhra Pradesh", "1");
		operatorList.put("Assam", "2");
		operatorList.put("Bihar & Jharkhand", "3");
		operatorList.put("Chennai", "4");
		operatorList.put("Delhi & NCR", "5");
		operatorList.put("Gujarat", "6");
		operatorList.put("Haryana", "7");
		operatorList.put("Himachal Pradesh", "8");
		operatorList.put("Jammu & Kashmir", "9");
		operatorList.put("Karnataka", "10");
		operatorList.put("Kerala", "11");
		operatorList.put("Kolkata", "12");
		operatorList.put("Maharashtra & Goa (except Mumbai)", "13");
		operatorList.put("MP & Chattisgarh", "14");
		operatorList.put("Mumbai", "15");
		operatorList.put("North East", "16");
		operatorList.put("Orissa", "17");
		operatorList.put("Punjab", "18");
		operatorList.put("Rajasthan", "19");
		operatorList.put("Tamilnadu", "20");
		operatorList.put("UP(EAST)", "21");
		operatorList.put("UP(WEST) & Uttarakhand", "22");
		operatorList.put("West Bengal", "23");

		operatorCode.put("AIRTEL", "1");
		operatorCode.put("BSNL", "3");
		operatorCode.put("IDEA", "8");
		operatorCode.put("VODAFONE", "2");
		operatorCode.put("RELIANCE CDMA", "4");
		operatorCode.put("RELIANCE GSM", "5");
		operatorCode.put("UNINOR", "16");
		operatorCode.put("AIRCEL", "6");
		operatorCode.put("TATA DOCOMO GSM", "11");
		operatorCode.put("TATA INDICOM (CDMA)", "9");
		operatorCode.put("MTNL", "7");
		operatorCode.put("VIRGIN GSM", "14");
		operatorCode.put("VIRGIN CDMA", "12");

		/*
		 * Recharge Plans operator_list and operator_code
		 */

		planOpCode.put("AIRCEL", "aircel");
		planOpCode.put("AIRTEL", "airtel");
		planOpCode.put("BSNL", "bsnl");
		planOpCode.put("IDEA", "idea");
		planOpCode.put("MTNL MUMBAI", "mtnlmumbai");
		planOpCode.put("MTS", "mts");
		planOpCode.put("RELIANCE CDMA", "reliancecdma");
		planOpCode.put("RELIANCE GSM", "");
		planOpCode.put("TATA INDICOM", "tataindicom");
		planOpCode.put("TATA DOCOMO GSM", "tatadocomogsm");
		// Several names share one plan code: "TATA DOCOMO" and "TATA DOCOMO GSM" both give
		// "tatadocomogsm".
		planOpCode.put("TATA DOCOMO", "tatadocomogsm");
		planOpCode.put("UNINOR", "uninor");
		planOpCode.put("UNINOR SPECIAL", "uninor");
		planOpCode.put("VIDEOCON", "videoconmobile");
		planOpCode.put("VIDEOCON SPECIAL", "videoconmobile");
		planOpCode.put("VIRGIN GSM", "virgingsm");
		planOpCode.put("VIRGIN CDMA", "");
		planOpCode.put("VODAFONE", "Vodafone");

		/*
		 * Recharge Plans operator_list and operator_code
		 */
		planOpList.put("Assam", "as");
		// The key carries a trailing space, so circle_Plan("Bihar") returns null and only "Bihar "
		// matches.
		planOpList.put("Bihar ", "br");
		planOpList.put("Chennai", "ch");
		planOpList.put("Delhi", "dl");
		planOpList.put("Himachal Pradesh", "hp");
		planOpList.put("Karnataka", "ka");
		planOpList.put("Maharashtra", "mh");
		planOpList.put("Mumbai", "mu");
		planOpList.put("Orissa", "or");
		planOpList.put("Punjab", "pb");
		planOpList.put("Rajasthan", "rj");
		planOpList.put("Tamil Nadu", "tn");
		planOpList.put("Uttar Pradesh East", "upe");
		planOpList.put("Uttar Pradesh West", "upw");
		planOpList.put("West Bengal", "wb");
		planOpList.put("Jammu", "jk");
		planOpList.put("Andhra Pradesh", "ap");
		planOpList.put("Gujarat", "gj");
		planOpList.put("Haryana", "hr");
		planOpList.put("Kerala", "kl");
		planOpList.put("Madhya Pradesh", "mp");

	}

	/**
	 * Creates the Paybox folder if needed, then overwrites log.txt on every call because the
	 * stream is opened without append; the file holds one timestamp line followed by exceptionstr.
	 */
	public void writefiletosdcard() {
		File myFile = new File(Environment.getExternalStorageDirectory(),
				"Paybox");
		if (!myFile.exists()) {
			myFile.mkdirs();
		}
		try {

			FileOutputStream fOut = new FileOutputStream(
					new File(myFile, "log.txt"));
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

			myOutWriter.append(getDate(System.currentTimeMillis(),
					"dd/MM/yyyy hh:mm:ss.SSS") + "\n");

			myOutWriter.append(exceptionstr);

			myOutWriter.close();

			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a new formatter per call and renders in the device's default time zone; for example
	 * getDate(0, "dd/MM/yyyy") returns "01/01/1970" in a UTC zone.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

}
