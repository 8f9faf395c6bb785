/*
 * Static helpers shared across screens: a cache of asset fonts, a digit-grouping input watcher,
 * wrappers over Utils for phone, email and MD5, app version lookup, Base64 object serialization,
 * substring counting and a same-day cache test. The only shared state is the font map, which get
 * reads and fills under a lock on the map itself.
 */
package com.tortator.ngl.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.tortator.ngl.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {
	/**
	 * Keyed by font name and never cleared, so each font asset is loaded at most once for the life
	 * of the process.
	 */
	private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	/**
	 * 字体 assets/fonts/&lt;name&gt;.ttf，每种只读一次
	 */
	public static Typeface get(Context c, String name) {
		// The lock stops two threads from loading the same font together and from using the
		// unsynchronized HashMap at the same time.
		synchronized (sTypefaces) {
			Typeface t = sTypefaces.get(name);
			if (t == null) {
				t = Typeface.createFromAsset(c.getAssets(), "fonts/" + name + ".ttf");
				sTypefaces.put(name, t);
			}
			return t;
		}
	}

	/**
	 * 输入时按 4 位一组加空格（138 0013 8000 显示为 "1380 0138 000"），取值时调用者去掉空格
	 */
	public static void bankCardNumAddSpace(final EditText mEditText) {
		mEditText.addTextChangedListener(new TextWatcher() {
			// Belongs to this one watcher, so each EditText passed in has its own guard.
			private boolean isChanging = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText below fires afterTextChanged again, and this early return stops that
				// nested call from regrouping in a loop.
				if (isChanging) {
					return;
				}
				// Spaces are stripped before regrouping, so the result depends only on the digits;
				// typing "12345" gives "1234 5", and deleting a digit shifts the groups.
				String digits = s.toString().replace(" ", "");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					if (i > 0 && i % 4 == 0) {
						sb.append(' ');
					}
					sb.append(digits.charAt(i));
				}
				// The text is set only when grouping changes it; each reset moves the cursor to
				// the end of the text.
				if (!sb.toString().equals(s.toString())) {
					isChanging = true;
					mEditText.setText(sb.toString());
					mEditText.setSelection(sb.length());
					isChanging = false;
				}
			}
		});
	}

	public static boolean isTelNo(String tel) {
		return Utils.isTelNo(tel);
	}

	public static boolean isEmail(String email) {
		return Utils.isEmail(email);
	}

	/**
	 * 与 Utils.MD5 相同的写法（32 位小写），找回密码设的新密码要能用登录的写法登录
	 */
	public static String md5(String s) {
		return Utils.MD5(s);
	}

	/** 红字的错误提示，给 EditText.setError 用 */
	public static CharSequence show_error(String error) {
		SpannableString ss = new SpannableString(error);
		ss.setSpan(new ForegroundColorSpan(Color.RED), 0, error.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static void setTextString(TextView tv, String text, Typeface typeface) {
		tv.setTypeface(typeface);
		tv.setText(text);
	}

	public static void setHintString(EditText et, String hint, Typeface typeface) {
		et.setTypeface(typeface);
		et.setHint(hint);
	}

	public static InputStream getStringStream(String str) {
		if (str == null) {
			str = "";
		}
		try {
			// UTF-8 is always available on Android, so the platform-default fallback below is only
			// a formality.
			return new ByteArrayInputStream(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new ByteArrayInputStream(str.getBytes());
		}
	}

	/** 本机的 versionCode */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 when the package info cannot be read; getVersionName gives "" in the same case.
		return info == null ? 0 : info.versionCode;
	}

	/** 本机的 versionName */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 把可序列化的对象写成 Base64 字符串 */
	public static String obtoString(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		// obj must be Serializable, or writeObject throws NotSerializableException.
		oos.writeObject(obj);
		// Closing flushes the stream's internal buffer; calling toByteArray before this could
		// return incomplete bytes.
		oos.close();
		// NO_WRAP keeps the text on one line, and obfromString decodes with the same flag.
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	public static Object obfromString(String str) throws IOException, ClassNotFoundException {
		// Null or empty input is reported as IOException, just like a bad Base64 string, so
		// callers handle one kind of error.
		if (str == null || str.length() == 0) {
			throw new IOException("empty");
		}
		byte[] data;
		try {
			data = Base64.decode(str, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	/** sub 在 str 里出现的次数 */
	public static int strCountinstring(String str, String sub) {
		// An empty sub must be rejected: indexOf("", i) returns i, and adding a length of 0 would
		// loop forever.
		if (str == null || sub == null || sub.length() == 0) {
			return 0;
		}
		int count = 0;
		int index = 0;
		while ((index = str.indexOf(sub, index)) != -1) {
			count++;
			// Skipping past each match counts only non-overlapping matches: "aaaa" with "aa" gives
			// 2, not 3.
			index += sub.length();
		}
		return count;
	}

	/**
	 * 缓存是否还能用：两个时间（yyyy-MM-dd HH:mm:ss）在同一天，且缓存时间不晚于现在
	 */
	public static boolean time_equals(String cachedTime, String now) {
		if (cachedTime == null || now == null) {
			return false;
		}
		// A new formatter on each call means no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long t0 = sdf.parse(cachedTime).getTime();
			long t1 = sdf.parse(now).getTime();
			// t0 <= t1 rejects a cache time later than now; the first 10 characters are the
			// yyyy-MM-dd part, compared as text to decide whether both times fall on the same day.
			return t0 <= t1 && cachedTime.substring(0, 10).equals(now.substring(0, 10));
		} catch (ParseException e) {
			return false;
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}
}
