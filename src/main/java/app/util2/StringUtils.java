/*
 * Static string helpers: null-tolerant contains checks, XML character validation, path and URL
 * splitting, regex format checks, unicode unescaping, size, date and duration formatting, masking,
 * and a leading-margin span. Each method works on its arguments alone; the only state is the
 * timeFormat constant. Several methods return the input, "" or null on empty input, while others
 * throw on null, as noted per method.
 */
package app.util2;

import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static final String timeFormat = "HH:mm";

	/**
	 * 是否包含,null串的情况特殊处理
	 * 
	 * @param s
	 *            被搜索串，NULL串返回false
	 * @param key
	 *            关键字，NULL串或空串返回true
	 */
	public static boolean contains(String s, String key) {
		if (s == null) {
			return false;
		} else if (key == null) {
			return true;
		} else {
			return s.contains(key);
		}
	}

    public static boolean containsInvalidXmlChar(String s) {
        // Scans every character and stops at the first invalid one; a null string throws
        // NullPointerException.
        for (int i = 0; i < s.length(); i++) {
            if (isInvalidXmlChar(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInvalidXmlChar(char c) {
        // Allows NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD; a char never exceeds
        // 0xFFFF, so the last range cannot match and each surrogate half, 0xD800 to 0xDFFF, counts
        // as invalid.
        return !(c == 0 || c == '\t' || c == '\n' || c == '\r'
                || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF));
    }

	public static String resolveSiblingPath(String path, String siblingDirName) {
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(siblingDirName)) {
			File f = new File(path);
			// Moves the file name up to its grandparent's sibling directory, e.g. "/a/b/c.jpg"
			// with "d" gives "/a/d/c.jpg"; a path with fewer than two parent levels, such as
			// "c.jpg", makes the chained getParentFile call throw NullPointerException.
			File parentDir = f.getParentFile().getParentFile();
			File result = new File(parentDir, siblingDirName + File.separator
					+ f.getName());
			return result.getAbsolutePath();
		}
		return path;
	}

	public static int extractDigits(String str) {
		StringBuffer intStr = new StringBuffer();
		char[] chars = str.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			if (Character.isDigit(chars[i])) {
				intStr.append(chars[i]);
			}
		}
		// Joins every digit in order, e.g. "v1.2.3" gives 123; text with no digits, or more digits
		// than an int holds, makes parseInt throw NumberFormatException.
		return Integer.parseInt(intStr.toString());
	}

	public static String getFileName(String path) {
		if (!TextUtils.isEmpty(path)) {
			// Splits at the last slash, e.g. "/a/b.txt" gives "b.txt" here and "/a" in
			// getParentPath; a path without a slash gives "" in both.
			int pos = path.lastIndexOf("/");
			if (pos >= 0) {
				return path.substring(pos + 1);
			}
		}
		return "";
	}

	public static String getParentPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			int pos = path.lastIndexOf("/");
			if (pos >= 0) {
				return path.substring(0, pos);
			}
		}
		return "";
	}

	public static String getHost(String url) {
		String host = "";
		if (!TextUtils.isEmpty(url)) {
			// Uri.getHost can return null, e.g. for text with no authority part, so the result is
			// not always non-null.
			host = Uri.parse(url).getHost();
		}
		return host;
	}

	public static String getQuery(String url) {
		if (!TextUtils.isEmpty(url)) {
			int pos = url.indexOf("?");
			if (pos >= 0) {
				return url.substring(pos + 1);
			}
		}
		return "";
	}

	public static String stripQuery(String url) {
		if (!TextUtils.isEmpty(url)) {
			int pos = url.indexOf("?");
			if (pos >= 0) {
				return url.substring(0, pos);
			}
		}
		return url;
	}

	public static boolean isChinese(String str) {
		if (!TextUtils.isEmpty(str)) {
			// True only if every character lies in U+4E00 to U+9FA5; any digit, space or
			// punctuation makes it false.
			return str.matches("[\u4e00-\u9fa5]+");
		}
		return false;
	}

	public static boolean isEmail(String email) {
		// Local part of letters, digits, underscore, hyphen or dot; domain is either dotted labels
		// or a bracketed three-octet prefix, ending in 2 to 4 letters or 1 to 3 digits; null input
		// throws.
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]"
				+ "{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))"
				+ "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isPhoneNumber(String phoneNumber) {
		// Exactly 11 digits beginning with 1.
		String regex = "^1[0-9]{10}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}

    public static boolean isDigits(String str) {
        // The star lets an empty string match, so "" counts as digits.
        String regex = "^[0-9]*$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }

	public static String decodeUnicodeEscapes(String str) {
		if (!TextUtils.isEmpty(str)) {
			Pattern p = Pattern.compile("(\\\\u([0-9a-fA-F]{4}))");
			Matcher m = p.matcher(str);
			while (m.find()) {
				str = str.replace(m.group(1),
						(char) Integer.parseInt(m.group(2), 16) + "");
			}
		}
		return str;
	}

	public static String removeBrTags(String str) {
		if (str == null) {
			return str;
		}
		// Removes "<br>", "<br/>" and "<br />" forms; the match is case-sensitive, so "<BR>"
		// stays.
		return str.replaceAll("<br\\s*/?\\s*?>", "");
	}

    public static <K, V> String mapToString(Map<K, V> map) {
        if (map == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // Each entry ends with a comma, e.g. a map of a to 1 gives "a:1,".
            sb.append(entry.getKey() + ":" + entry.getValue() + ",");
        }
        return sb.toString();
    }

    public static boolean containsIgnoreCase(String s, String key) {
        if (s == null) {
            return false;
        } else if (key == null) {
            return true;
        } else {
            return s.toLowerCase().contains(key.toLowerCase());
        }
    }
    
    /**
     * 格式化秒数，自动转换成时分秒的形式
     * 如3666秒转换成01:01:06
     */
    public static String formatSecondsGmt(long time) {
	    // Seconds become epoch milliseconds formatted in GMT, so the clock reads the duration; 24
	    // hours or more wraps, e.g. 90000 seconds gives "01:00:00".
	    time = time * 1000;
	    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	    formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	    return formatter.format(time);
    }
    
	public static String urlEncode(String value) {
		// URLEncoder writes spaces as "+", so they are turned into "%20" and encoded ":" and "/"
		// are restored, e.g. "a b/c" gives "a%20b/c"; this encode overload uses the platform
		// default charset.
		String encoded = URLEncoder.encode(value);
		return encoded.replaceAll("\\+", "%20")
                .replaceAll("%3A", ":").replaceAll("%2F", "/");
	}

	public static SpannableString createLeadingMarginText(String string,
			int firstLineMargin, int restLinesMargin) {
		SpannableString spanStr = new SpannableString(string);
		// The span covers the whole text, indenting the first line by firstLineMargin and each
		// later line by restLinesMargin.
		spanStr.setSpan(new LeadingMarginSpan.Standard(firstLineMargin,
				restLinesMargin), 0, string.length(), 0);
		return spanStr;
	}

    public static String removeSuffix(String path, String suffix) {
        if (!TextUtils.isEmpty(path) && path.endsWith(suffix)) {
            // e.g. "a.jpg" with ".jpg" gives "a"; a path that lacks the suffix comes back
            // unchanged.
            return path.substring(0, path.length() - suffix.length());
        }
        return path;
    }

    public static String getParentPathFromUri(Uri uri) {
        String path = "";
        if (uri != null) {
            String pathStr = "";
            // A file URI uses its path; any other URI is tried as a file path via its full string,
            // and "" is returned unless that file exists.
            if ("file".equals(uri.getScheme())) {
                pathStr = uri.getPath();
            } else {
                pathStr = uri.toString();
            }
            if (!TextUtils.isEmpty(pathStr)) {
                File file = new File(pathStr);
                if (file.exists()) {
                    return file.getParent();
                }
            }
        }
        return path;
    }

    public static String formatSizeRatio(long size, long total) {
        return formatFileSize(size) + "/" + formatFileSize(total);
    }
    
    public static String formatFileSize(long size) {
        return formatFileSize((double)size);
    }

	public static String formatFileSize(double size) {
        BigDecimal sp = new BigDecimal(size);
        // Below 1024 the raw double is printed, e.g. 512 gives "512.0B"; larger sizes round up to
        // two decimals, e.g. 1536 gives "1.5KB" and 1025 gives "1.01KB".
        if (size < 1024) {
            return size + "B";
        }
        if (size < Math.pow(1024, 2)) {
            return sp.divide(new BigDecimal(1024), 2, RoundingMode.UP)
                    .doubleValue()
                    + "KB";
        }
        if (size < Math.pow(1024, 3)) {
			return sp.divide(new BigDecimal(1024 * 1024), 2, RoundingMode.UP)
					.doubleValue()
					+ "MB";
		} else {
			return sp.divide(new BigDecimal(1024 * 1024 * 1024), 2, RoundingMode.UP)
					.doubleValue()
					+ "GB";
		}
	}

    public static String maskString(String content, char mask, int pre, int post) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        int len = content.length();
        // Content no longer than pre plus post is returned unmasked; e.g. ("13812345678", '*', 3,
        // 4) gives "138****5678".
        if (len <= (pre + post)) {
            return content;
        }
        String prefix = content.substring(0, pre);
        String suffix = content.substring(len - post);
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < len - pre - post; i++) {
            sb.append(mask);
        }
        sb.append(suffix);
        return sb.toString();
    }
	
	public static String formatDate(long dateMilliSecond, String format){
		
		// An empty format yields null; otherwise the date is formatted in the device's default
		// time zone and locale.
		if (TextUtils.isEmpty(format)) {
			return null;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(dateMilliSecond);
		return sdf.format(date); 
	}
}
