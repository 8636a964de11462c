/*
 * Wraps one private SharedPreferences file with typed getters and setters for login, OTP, wallet,
 * offer and referral values. Each setter opens a fresh editor, writes one key and commits
 * synchronously, so the value is saved before the setter returns. Getters supply a fixed default
 * when the key is absent. The amount setters reformat their input before storing, and several
 * string getters prepend "" or trim.
 */
package com.dm.paybox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.NumberFormat;

public class PreferenceProvider {
	SharedPreferences prefs;
	/**
	 * Reassigned at the start of every setter, so no setter relies on an edit begun by another.
	 */
	SharedPreferences.Editor editor;

	public PreferenceProvider(Context context) {
		prefs = context.getSharedPreferences("AppsAdda",
				Context.MODE_PRIVATE);
	}

	public void putrefStatus(boolean status) {
		editor = prefs.edit();
		editor.putBoolean("Ref", status);
		editor.commit();
	}

	public boolean getrefStatus() {
		return prefs.getBoolean("Ref", false);
	}

	public void putregStatus(boolean status) {
		editor = prefs.edit();
		editor.putBoolean("Reg", status);
		editor.commit();
	}

	public boolean getregStatus() {
		return prefs.getBoolean("Reg", false);
	}

	public void putOTP(String Otp) {
		editor = prefs.edit();
		editor.putString("OTP", Otp);
		editor.commit();
	}

	public String getOTP() {
		return prefs.getString("OTP", "");
	}

	/**
	 * Holds the mobile number and email joined by '&', which VerifyOTP splits to resend the OTP.
	 */
	public void putOTPurl(String Otpurl) {
		editor = prefs.edit();
		editor.putString("OTPurl", Otpurl);
		editor.commit();
	}

	public String getOTPurl() {
		return prefs.getString("OTPurl", "");
	}

	public void putlogstatus(boolean status) {
		editor = prefs.edit();
		editor.putBoolean("Logged", status);
		editor.commit();
	}

	public boolean getlogStatus() {
		return prefs.getBoolean("Logged", false);
	}

	public void putIntentStatus(boolean status) {
		editor = prefs.edit();
		editor.putBoolean("intentcalled", status);
		editor.commit();
	}

	public boolean isIntentCalled() {
		return prefs.getBoolean("intentcalled", false);
	}

	// Wallet Info
	public void putUserId(int userid) {
		editor = prefs.edit();
		editor.putInt("userid", userid);
		editor.commit();
	}

	/**
	 * Stored as an int and returned as text, "0" when no id has been saved yet.
	 */
	public String getUserId() {
		return "" + prefs.getInt("userid", 0);
	}
	
	
	public void putPendingAmt(String amt) {
		editor = prefs.edit();
	
		// Uses the default locale's number format with at most one fraction digit: "12.34" is
		// stored as "12.3", and in an English locale "1500" becomes "1,500". A non-numeric amt
		// throws NumberFormatException before anything is committed.
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(1);
		String s = formatter.format(Float.parseFloat(amt));
		

		editor.putString("pending", "" + s);
		editor.commit();

	}

	public String getPendingAmt() {
		// Returns "0" until an amount is stored, otherwise the already formatted string.
		return "" + prefs.getString("pending", "0");
	}

	public void putregAmt(String amt) {
		editor = prefs.edit();
		// Same formatting as putPendingAmt, stored under "recharge" and logged.
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(1);
		String s = formatter.format(Float.parseFloat(amt));

		editor.putString("recharge", "" + s);
		Log.i("APPSADDA", "reg: " + s);
		editor.commit();

	}

	public String getregAmt() {
		return "" + prefs.getString("recharge", "0");
	}

	// OFFER ID
	public void putOfferId(String offerid) {
		editor = prefs.edit();
		editor.putString("offerid", offerid);
		editor.commit();

	}

	public String getOfferId() {
		return "" + prefs.getString("offerid", "NA");
	}

	// Package name

	public void putPackage(String packagename) {
		editor = prefs.edit();
		editor.putString("package", packagename);
		editor.commit();

	}

	public String getPackage() {
		return "" + prefs.getString("package", "NA");
	}

	public void putPendingdata(boolean status) {
		editor = prefs.edit();
		editor.putBoolean("pendingdata", status);
		editor.commit();
	}

	public boolean hasPendingdata() {
		return prefs.getBoolean("pendingdata", false);
	}

	public void putuninstallationdata(String data) {
		editor = prefs.edit();
		editor.putString("uninstall", data);
		editor.commit();
	}

	public String getuninsallationdata() {
		// Trimmed on read, so surrounding whitespace saved by putuninstallationdata is dropped
		// here.
		return "" + prefs.getString("uninstall", "").trim();
	}


	public void putreferrer(String referrer) {
		editor = prefs.edit();
		editor.putString("referrer", referrer);
		editor.commit();

	}

	public String getreferrer() {
		// Returns "NA" when no referrer was stored; surrounding whitespace is trimmed.
		return "" + prefs.getString("referrer", "NA").trim();
	}

	// signup url

	public void setSignupurl(String url) {
		editor = prefs.edit();
		editor.putString("signupurl", url);
		editor.commit();
	}

	public String getSignupurl() {
		return "" + prefs.getString("signupurl", "");

	}

	public void setverurl(String url) {
		editor = prefs.edit();
		editor.putString("verurl", url);
		editor.commit();
	}

	public String getverurl() {
		return "" + prefs.getString("verurl", "");

	}

	public void setRated(boolean status) {
		editor = prefs.edit();
		editor.putBoolean("ratedbyuser", status);
		editor.commit();
	}

	public boolean isRated() {
		return prefs.getBoolean("ratedbyuser", false);
	}

	public void setDDate(String date) {
		editor = prefs.edit();
		editor.putString("dialogdate", date);
		editor.commit();
	}

	public String getDDate() {
		return "" + prefs.getString("dialogdate", "");
	}
}
