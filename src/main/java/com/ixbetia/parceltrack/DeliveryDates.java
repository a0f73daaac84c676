/*
 * Turns date strings in "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" form into day counts and display
 * text, and adds a few locale and dialog helpers. Each formatting method parses its input with a
 * new SimpleDateFormat. A parse failure is logged and the date falls back to the current time, so
 * these methods still return text for bad input. The time-bearing methods take the default
 * locale's short time pattern and rewrite it to match the device's 12/24-hour setting. The class
 * keeps no fields, so calls may come in any order.
 */
package com.ixbetia.parceltrack;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeliveryDates {

	/**
	 * Returns the number of whole days from today's midnight to the given yyyy-MM-dd date, so
	 * tomorrow's date gives 1 and yesterday's gives -1. Unparseable input leaves mdate at the
	 * current moment, which is less than a day after midnight and so gives 0.
	 */
	@SuppressLint("SimpleDateFormat")
	public long daysUntil(String ddate) {
		Date mdate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			mdate = dateFormat.parse(ddate);
		} catch (ParseException e1) {
			Log.e("Date parser error", e1.getMessage());
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date currdate = null;

		try {
			// Formatting and then re-parsing drops the time of day, which puts currdate at
			// midnight in the default time zone, the same base that the parsed target date has.
			currdate = sdf.parse(sdf.format(new Date()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return daysBetween(currdate, mdate);

	}

	/**
	 * Divides the millisecond gap (two minus one) by 86,400,000 using integer division, which
	 * truncates toward zero. A gap of 36 hours gives 1 and a gap of -36 hours gives -1. Both dates
	 * must be non-null.
	 */
	public long daysBetween(Date one, Date two) {
		long difference = (two.getTime() - one.getTime()) / (24 * 60 * 60
				* 1000);
		long differencehr = (two.getTime() - one.getTime()) % (24 * 60 * 60
				* 1000) / (60 * 60 * 1000);
		long differencemin = (two.getTime() - one.getTime())
				% (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000);
		long differencesec = (two.getTime() - one.getTime())
				% (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000) / 1000;

		return difference;
	} 

	/**
	 * Keeps only ASCII letters and digits, so "AB 12-3é" becomes "AB123". Non-ASCII letters are
	 * removed as well, and a null argument throws.
	 */
	public String removeSpecialChars(String str)   {
		
	    str = str.replace(" ", "");
	    str = str.replaceAll("[^a-zA-Z0-9]+","");

	    return str;
	}
	
	/**
	 * Parses a full timestamp and returns just the day and month. By default it uses the "dd MMM"
	 * layout in the configuration locale. That is replaced by the German "dd. MMM" layout when the
	 * configuration country contains "DE", and by the English "MMM dd" layout when it contains
	 * "US".
	 */
	public String formatDayMonth(String ddate, Context context) {

		Date mdate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

		try {
			mdate = dateFormat.parse(ddate);
		} catch (ParseException e1) {
			Log.e("Date parser error", e1.getMessage());
		}
	
		// getCountry reads the same configuration locale as myLocale, so the country checks and
		// the default layout always agree on one locale.
		String output = getCountry(context);

	    Resources res = context.getResources();
	    Locale myLocale = res.getConfiguration().locale;

	    String delivdate = new SimpleDateFormat("dd MMM", myLocale).format(mdate);
	    
		if (output.contains("DE")) {
			delivdate = new SimpleDateFormat("dd. MMM", Locale.GERMAN).format(mdate);
		}
			
		if (output.contains("US")) {
			delivdate = new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(mdate);
		}
		    
		return delivdate;
	}

	
	/**
	 * Parses a date-only string and formats it in the configuration locale's MEDIUM date style.
	 * The time methods use Locale.getDefault() instead.
	 */
	public String formatDate(String ddate, Context context) {

		Date mdate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			mdate = dateFormat.parse(ddate);
		} catch (ParseException e1) {
			Log.e("Date parser error", e1.getMessage());
		}

	    Resources res = context.getResources();
	    Locale myLocale = res.getConfiguration().locale;
	    
	    DateFormat df =  DateFormat.getDateInstance(DateFormat.MEDIUM, myLocale);
	  
	    return df.format(mdate);
	}

	/**
	 * Formats the time using the default locale's SHORT pattern. The pattern is rewritten only
	 * when it exactly equals one of four forms, so any other pattern is used unchanged. After one
	 * rewrite, the new pattern matches none of the later checks in the same branch, so at most one
	 * replacement happens.
	 */
	public String formatTime(String ddate, Context context) {

		Date mdate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

		try {
			mdate = dateFormat.parse(ddate);
		} catch (ParseException e1) {
			Log.e("Date parser error", e1.getMessage());
		}

	    java.text.DateFormat df;

	    boolean is24 =  android.text.format.DateFormat.is24HourFormat(context);

	    df = DateFormat.getTimeInstance(java.text.DateFormat.SHORT,Locale.getDefault());
	    
	    // switch the locale's time pattern to the device's 12/24-hour setting
        if(df instanceof SimpleDateFormat)
		{
			String pattern = ((SimpleDateFormat)df).toPattern();
			if(is24)
			{
				if(pattern.equals("hh:mm a")){
					pattern = pattern.replace("hh:mm a", "HH:mm");					
					df = new SimpleDateFormat(pattern,Locale.getDefault());
				}
				
				if(pattern.equals("h:mm a")){
					pattern = pattern.replace("h:mm a", "H:mm");
					df = new SimpleDateFormat(pattern,Locale.getDefault());
				}
													
			}
			else {
				if(pattern.equals("HH:mm")){
					pattern = pattern.replace("HH:mm", "hh:mm a");
					df = new SimpleDateFormat(pattern,Locale.getDefault());				
				}

				if(pattern.equals("H:mm")){
					pattern = pattern.replace("H:mm", "h:mm a");
					df = new SimpleDateFormat(pattern,Locale.getDefault());					
				}

			}
			
		}
	    return df.format(mdate);
	}	
	
	
	/**
	 * Formats a MEDIUM date with a SHORT time. Here the time part is matched by substring with
	 * contains, because it sits inside the full pattern.
	 */
	public String formatDateTime(String ddate, Context context) {

		Date mdate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

		try {
			mdate = dateFormat.parse(ddate);
		} catch (ParseException e1) {
			Log.e("Date parser error", e1.getMessage());
		}

	    java.text.DateFormat df;
	    
	    boolean is24 =  android.text.format.DateFormat.is24HourFormat(context);

	    df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, java.text.DateFormat.SHORT,Locale.getDefault());
	    	    
        if(df instanceof SimpleDateFormat)
		{
			String pattern = ((SimpleDateFormat)df).toPattern();
			if(is24)
			{
				// "hh:mm a" must be tested before "h:mm a" because the second is a substring of
				// the first. After the first replacement the pattern holds "HH:mm", which no
				// longer contains "h:mm a".
				if(pattern.contains("hh:mm a")){
					pattern = pattern.replace("hh:mm a", "HH:mm");
					df = new SimpleDateFormat(pattern,Locale.getDefault());
				}
				
				if(pattern.contains("h:mm a")){
					pattern = pattern.replace("h:mm a", "H:mm");
					df = new SimpleDateFormat(pattern,Locale.getDefault());
				}
													
			}
			else {
				// "HH:mm" is tested first because it contains "H:mm". A 12-hour device turns "d
				// MMM y HH:mm" into "d MMM y hh:mm a", and the lowercase result does not match the
				// "H:mm" check.
				if(pattern.contains("HH:mm")){
					pattern = pattern.replace("HH:mm", "hh:mm a");
					df = new SimpleDateFormat(pattern,Locale.getDefault());				
				}

				if(pattern.contains("H:mm")){
					pattern = pattern.replace("H:mm", "h:mm a");
					df = new SimpleDateFormat(pattern,Locale.getDefault());					
				}

			}
			
		}
	    return df.format(mdate);
	}

	
	/**
	 * Uses the same parsing, MEDIUM/SHORT style and 12/24-hour rewriting as formatDateTime, so it
	 * returns the same text for the same input.
	 */
	public String formatDateTimeLocalized(String ddate, Context context) {

		Date mdate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

		try {
			mdate = dateFormat.parse(ddate);
		} catch (ParseException e1) {
			Log.e("Date parser error", e1.getMessage());
		}

	    java.text.DateFormat df;
	    
	    boolean is24 =  android.text.format.DateFormat.is24HourFormat(context);
	    df = DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT,Locale.getDefault());

	    if(df instanceof SimpleDateFormat)
		{
			String pattern = ((SimpleDateFormat)df).toPattern();
			if(is24)
			{
				if(pattern.contains("hh:mm a")){
					pattern = pattern.replace("hh:mm a", "HH:mm");
					df = new SimpleDateFormat(pattern,Locale.getDefault());
				}
				
				if(pattern.contains("h:mm a")){
					pattern = pattern.replace("h:mm a", "H:mm");
					df = new SimpleDateFormat(pattern,Locale.getDefault());
				}
													
			}
			else {
				if(pattern.contains("HH:mm")){
					pattern = pattern.replace("HH:mm", "hh:mm a");
					df = new SimpleDateFormat(pattern,Locale.getDefault());				
				}

				if(pattern.contains("H:mm")){
					pattern = pattern.replace("H:mm", "h:mm a");
					df = new SimpleDateFormat(pattern,Locale.getDefault());					
				}

			}
			
		}
	    return df.format(mdate);
	}

	
	/**
	 * Also identical in behaviour to formatDateTime for the same input and device settings.
	 */
	public String formatDateTimeAlt(String ddate, Context context) {

		Date mdate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

		try {
			mdate = dateFormat.parse(ddate);
		} catch (ParseException e1) {
			Log.e("Date parser error", e1.getMessage());
		}

		java.text.DateFormat df;
	    
		boolean is24 = android.text.format.DateFormat.is24HourFormat(context);

	    df = DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT,Locale.getDefault());
	    
        if(df instanceof SimpleDateFormat)
		{
			String pattern = ((SimpleDateFormat)df).toPattern();
			if(is24)
			{
				if(pattern.contains("hh:mm a")){
					pattern = pattern.replace("hh:mm a", "HH:mm");
					df = new SimpleDateFormat(pattern,Locale.getDefault());
				}
				
				if(pattern.contains("h:mm a")){
					pattern = pattern.replace("h:mm a", "H:mm");
					df = new SimpleDateFormat(pattern,Locale.getDefault());
				}
													
			}
			else {
				if(pattern.contains("HH:mm")){
					pattern = pattern.replace("HH:mm", "hh:mm a");
					df = new SimpleDateFormat(pattern,Locale.getDefault());				
				}

				if(pattern.contains("H:mm")){
					pattern = pattern.replace("H:mm", "h:mm a");
					df = new SimpleDateFormat(pattern,Locale.getDefault());					
				}

			}
			
		}
	    return df.format(mdate);
	}
	
	/**
	 * Looks up the platform "alertTitle" and "titleDivider" views by resource name, then tints
	 * both with R.color.ptblue and centres the title. If either id is not found, findViewById
	 * gives null and the resulting exception is caught and printed. Styling stops at that point,
	 * so the title may be coloured while the divider is not.
	 */
	public static void styleAlertDialog(AlertDialog dialog)
	{
		try
		{
			Resources res = dialog.getContext().getResources();
	
			int dividerId = res.getIdentifier("titleDivider", "id", "android");
			int textViewId = res.getIdentifier("alertTitle", "id", "android");
			int textColor = res.getColor(R.color.ptblue);
	
			TextView textView = dialog.getWindow().getDecorView().findViewById(textViewId);
			textView.setTextColor(textColor);
			textView.setGravity(Gravity.CENTER);
	
			View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
			divider.setBackgroundColor(textColor);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the country code of the resources' configuration locale. This can differ from the
	 * country of Locale.getDefault().
	 */
	public String getCountry(Context context) {

		Resources res = context.getResources();
	    Locale myLocale = res.getConfiguration().locale;	    
	    return myLocale.getCountry();
	}

	/**
	 * Ignores context and returns the language of the default locale, not the configuration
	 * locale.
	 */
	public String getLanguage2(Context context) {

	    return Locale.getDefault().getLanguage();
	}	
	
	
}
