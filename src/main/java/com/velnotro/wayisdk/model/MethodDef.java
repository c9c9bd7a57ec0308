/*
 * Static helpers shared by the SDK screens: they look up resources by name in the app's own
 * package, scale view sizes from a 400-unit design width to pixels, convert characters in strings,
 * and show a simple dialog or hide the keyboard. setDisplayScale takes the DisplayScale object
 * that getDisplayScale returns. None of the helpers keep state between calls.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * 共用方法：以名稱取得資源、依螢幕比例配置畫面、字串處理、提示視窗
 */
public class MethodDef {

	// 設計稿寬度（單位）
	private static final float DESIGN_WIDTH = 400f;

	/**
	 * 設計單位換算成像素的比例
	 */
	public static class DisplayScale {
		public float scale;
	}

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists. getId and
		// getLayout hand that 0 back to the caller, while getString and getDrawable pass it to the
		// platform, which throws Resources.NotFoundException for id 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(getIdentifier(context, name, "string"));
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getDrawable(getIdentifier(context, name, "drawable"));
	}

	/**
	 * 以螢幕較短的一邊對應設計寬度，橫向時畫面仍放得下
	 */
	public static DisplayScale getDisplayScale(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		DisplayScale ds = new DisplayScale();
		// Example: on a 1080 by 1920 screen the shorter side is 1080, and 1080 / 400 gives a scale
		// of 2.7. Rotating to 1920 by 1080 gives the same scale, because min picks the shorter
		// side either way.
		ds.scale = Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
		return ds;
	}

	public static void setDisplayScale(float width, float height, View view, DisplayScale scale) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The int cast truncates. At scale 2.7, a 45-unit width becomes 121.5 and is stored as 121
		// pixels. getLayoutParams must not return null, so the view needs layout params before
		// this call.
		lp.width = (int) (width * scale.scale);
		lp.height = (int) (height * scale.scale);
		view.setLayoutParams(lp);
	}

	/**
	 * 全形轉半形
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000 (ideographic space) gets its own branch because it lies outside the
			// full-width block handled next.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// 65248 is 0xFEE0, the fixed distance between the full-width block U+FF01–U+FF5E
				// and ASCII '!'–'~'. For example, full-width 'Ａ' (U+FF21) becomes 'A' (U+0041).
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	private static final String CN_PUNCT = "【】『』「」：，。！？；、（）";
	/**
	 * The two strings are parallel tables of 15 characters each. The character at index k of
	 * CN_PUNCT is replaced by the character at the same index here, for example '「' at index 4
	 * becomes '"'. Both strings must keep the same length and order.
	 */
	private static final String EN_PUNCT = "[]\"\"\"\":,.!?;,()";

	/**
	 * 中文標點換成英文標點，避免 TextView 換行錯亂
	 */
	public static String stringFilter(String str) {
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// indexOf returns -1 for characters that are not in the table, and those characters
			// are left unchanged.
			int k = CN_PUNCT.indexOf(c[i]);
			if (k >= 0) {
				c[i] = EN_PUNCT.charAt(k);
			}
		}
		return new String(c);
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 空字串或只有空白
	 */
	public static boolean isEmptyString(String str) {
		// Unlike isNullOrEmpty, this method dereferences str, so a null argument throws
		// NullPointerException. trim only strips characters up to U+0020, so a string made only of
		// full-width spaces does not count as empty.
		return str.trim().length() == 0;
	}

	public static void displayAlert(Activity activity, String title, String message, String button,
			DialogInterface.OnClickListener listener) {
		// The dialog is shown immediately with a single positive button, and the listener receives
		// that button's click.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).show();
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for the window that the given view belongs to, located through
		// the view's window token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
