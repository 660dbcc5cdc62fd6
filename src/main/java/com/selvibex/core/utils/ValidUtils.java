package com.selvibex.core.utils;

import android.content.Context;

import com.selvibex.core.R;
import com.selvibex.core.api.CheckResult;

import java.util.regex.Pattern;

/**
 * Class for form fields validation 
 *
 */
public class ValidUtils {
	private static final String emailPatternText = "(^[\\w\\.=-]+)@([\\w]+([\\.-][\\w]+)+)$";
	private static Pattern emailPattern = Pattern.compile(emailPatternText);

	/**
	 * Function checks passed parameters on null or empty string
	 * @param values - Array of strings to be validate
	 * @return boolean true - if at least one of the passed values is empty, else - false
	 */
	public static boolean checkTextFieldsOnEmpty(String... values) {
		boolean result = false;
		// An empty argument list returns false.
		if (values.length != 0) {
			for (String value : values) {
				if (isEmptyString(value)) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Function checks is passed parameters filled
	 * @param values - Array of strings to be validate
	 * @return boolean true - if at least one of the passed values is not empty, else - false
	 */
	public static boolean checkTextFieldsOnFilled(String... values) {
		boolean result = false;
		// An empty argument list returns false here too.
		if (values.length != 0) {
			for (String value : values) {
				if (!isEmptyString(value)) {
					return true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Inversion of {@link ValidUtils}.isEmptyString
	 * Returns true if passed string is not empty 
	 * @param value
	 * @return true if string is not empty, otherwise false
	 */
	public static boolean isNotEmptyString(String value) {
		return !isEmptyString(value);
	}
	
	/**
	 * Return true if passed string is null, or has length equal to 0, or equal to string "null".
	 * Otherwise returns false
	 * @param value
	 * @return true if string is empty, otherwise false
	 */
	public static boolean isEmptyString(String value) {
		// The literal "null" in any letter case counts as empty, e.g. "NULL".
		return value == null || value.length() == 0 || "null".equalsIgnoreCase(value);
	}

	/**
	 * Function checks email on null or has been wrong formatted
	 * @param ctx - context for get localized resources {@link Context}
	 * @param email - String email for validation
	 * @return {@link CheckResult} check result 
	 * (check is success if correct else check result contains cause of error)
	 */
	public static CheckResult checkEmail(Context ctx, String email) {
		String message = null;
		if (isEmptyString(email)) {
			message = ctx.getResources().getString(R.string.incorrect_email_data);
		}
		// The format check runs only after the empty check passed, so the matcher never receives
		// null.
		if(message == null) {
			if (!emailPattern.matcher(email).find()) {
				message = ctx.getResources().getString(R.string.incorrect_email_format);
			}
		}
		
		// The message is null on success and holds the localized error otherwise.
		return new CheckResult(message, message == null);
	}
	
	/**
	 * Function checks password on null or has wrong length
	 * @param ctx - context for get localized resources {@link Context}
	 * @param pass - String password for validation, 
	 * should have length from 4 to 15
	 * @return {@link CheckResult} check result 
	 * (check is success if correct else check result contains cause of error)
	 */
	public static CheckResult checkPassword(Context ctx, String pass) {
		String message = null;
		if (isEmptyString(pass)) {
			message = ctx.getResources().getString(R.string.incorrect_password_data);
		}
		if(message == null) {
			// Allowed lengths are 4 to 15 inclusive; lengths 3 and 16 fail.
			if (pass.length() < 4
				|| pass.length() > 15) {
				message = ctx.getResources().getString(R.string.incorrect_password_format);
			}
		}
		
		return new CheckResult(message, message == null);
	}
}
