/*
 * Gathers static helpers that the rest of the app calls without an instance: resource and
 * preference lookups through the PocketPhotoDoc singleton, big-endian byte and bit packing, folder
 * and file handling under external storage, JPEG and PNG bitmap encoding, sampled and EXIF-rotated
 * bitmap decoding, screen and view geometry, and background geocoding. Most resource getters check
 * the singleton's Resources for null and return null or 0 instead of throwing. The decode paths
 * share one sequence: read the EXIF angle, decode bounds only, pick an inSampleSize, decode, then
 * rotate and recycle the unrotated bitmap. Several helpers cast their Context to Activity, so they
 * must be given an Activity.
 */
package com.lge.media.lgpocketphoto.utill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.PhotoItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressLint("NewApi")
public class Utils {
	private static String LOG_TAG = Utils.class.getSimpleName();

	/**
	 * Reads a boolean resource from the singleton; unlike the getters below there is no null check
	 * on Resources here.
	 */
	public static boolean isRelease() {
		return PocketPhotoDoc.getInstance().getResources().getBoolean(R.bool.build_release);
	}

	/**
	 * Constant true, so callers that branch on it always take the global branch.
	 */
	public static boolean isGlobal() {
		return true;
	}

	/**
	 * Returns {width, height} in pixels of the default display as the Activity's WindowManager
	 * reports them; the context must be an Activity or the cast throws ClassCastException.
	 */
	public static int[] getDeviceWindowSize(final Context context) {
		int[] displaySize = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		displaySize[0] = dm.widthPixels;
		displaySize[1] = dm.heightPixels;
		return displaySize;
	}

	/**
	 * Returns null rather than throwing while the singleton has no Resources; the same guard, with
	 * 0 for numeric results, repeats in the resource getters below.
	 */
	public static String getString(final int id) {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return null;
		}
		return PocketPhotoDoc.getInstance().getResources().getString(id);
	}

	public static String getString(final int id, final Object arg) {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return null;
		}
		return PocketPhotoDoc.getInstance().getResources().getString(id, arg);
	}

	public static String[] getStringArray(final int id) {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return null;
		}
		return PocketPhotoDoc.getInstance().getResources().getStringArray(id);
	}

	/**
	 * Looks a resource up by name and type in the caller's package; getIdentifier gives 0 when
	 * nothing matches, the same value returned when Resources is missing, so callers cannot tell
	 * the two apart.
	 */
	public static int getResourceId(final Context context, final String defType, final String id)
			throws PackageManager.NameNotFoundException {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return 0;
		}
		return PocketPhotoDoc.getInstance().getResources().getIdentifier(id, defType, context.getPackageName());
	}

	public static int getDimensPixelSize(final int id) {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return 0;
		}
		return PocketPhotoDoc.getInstance().getResources().getDimensionPixelSize(id);
	}

	public static float getDimensToFloat(final int id) {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return 0;
		}
		return PocketPhotoDoc.getInstance().getResources().getDimension(id);
	}

	/**
	 * The guard checks the singleton's Resources, but the colour itself is resolved through
	 * ContextCompat with the static context, which picks the theme-aware platform call where it
	 * exists.
	 */
	public static int getColor(final int id) {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return 0;
		}
		PocketPhotoDoc.getInstance();
		return ContextCompat.getColor(PocketPhotoDoc.getContext(), id);
	}

	/**
	 * Turns the argument into text with String.valueOf before formatting, so the resource's
	 * placeholder must accept a String such as %s; a null argument becomes the text null.
	 */
	public static String getStringFormat(final int id, final Object arg) {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return null;
		}
		return String.format(PocketPhotoDoc.getInstance().getResources().getString(id), String.valueOf(arg));
	}

	/**
	 * Uses only arg[0] and arg[1], both turned into text; callers must pass at least two values or
	 * an ArrayIndexOutOfBoundsException follows, and further values are ignored. A call with
	 * exactly one argument binds to the overload above, since Java prefers the non-varargs form.
	 */
	public static String getStringFormat(final int id, final Object... arg) {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return null;
		}
		return String.format(PocketPhotoDoc.getInstance().getResources().getString(id), String.valueOf(arg[0]),
				String.valueOf(arg[1]));
	}

	/**
	 * SimpleDateFormat without a Locale uses the device's default locale and time zone; format
	 * must be a valid SimpleDateFormat pattern. A new formatter per call means no formatter state
	 * is shared between threads.
	 */
	public static String getDateFormat(final long time, final String format) {
		Date date = new Date(time);
		@SuppressLint("SimpleDateFormat") SimpleDateFormat Date_format = new SimpleDateFormat(format);
		String formattedDate = Date_format.format(date);
		Log.d(LOG_TAG, "getDateFormat: " + formattedDate);
		return formattedDate;
	}

	/**
	 * Gives Popo, six digits of two-digit year, month and day, then .jpg; every call on the same
	 * day yields the same name, so only the counted overload below tells files from one day apart.
	 */
	public static String getPoPoName() {
		return "Popo" + getDateFormat(System.currentTimeMillis(), "yyMMdd") + ".jpg";
	}

	/**
	 * Inserts _cnt before the extension, so cnt 3 gives the same day prefix followed by _3.jpg.
	 */
	public static String getPoPoName(int cnt) {
		return "Popo" + getDateFormat(System.currentTimeMillis(), "yyMMdd") + "_" + String.valueOf(cnt) + ".jpg";
	}

	/**
	 * Same lookup as getDimensPixelSize: the dimension rounded to whole pixels, or 0 when
	 * Resources is missing.
	 */
	public static int getDimenPixel(final int id) {
		if (PocketPhotoDoc.getInstance().getResources() == null) {
			return 0;
		}
		return PocketPhotoDoc.getInstance().getResources().getDimensionPixelSize(id);
	}

	/**
	 * Packs only the low three bytes of ival, dropping the top byte.
	 */
	public static byte[] intToByteArray(final int ival) {
		return intToByteArray(ival, 3);
	}

	/**
	 * Writes big-endian, so b[0] holds the most significant of the kept bytes. For ival 0x012345
	 * and length 3 the offsets are 16, 8 and 0, giving {0x01, 0x23, 0x45}; length 0 gives an empty
	 * array.
	 */
	public static byte[] intToByteArray(final int ival, final int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < b.length; i++) {
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((ival >>> offset) & 0xFF);
		}
		return b;
	}

	/**
	 * Inverse of intToByteArray, reading length bytes big-endian from b starting at offset;
	 * masking with 0xFF stops negative bytes from sign-extending. {0x01, 0x23, 0x45} with length 3
	 * and offset 0 gives 0x012345. offset + length must stay within b.
	 */
	public static int byteArrayToInt(final byte[] b, final int length, final int offset) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			int shift = (length - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * Same big-endian read, always starting at index 0 and summed into a long; {0x00, 0xFF} with
	 * length 2 gives 255.
	 */
	public static long byteArrayToLong(final byte[] b, final int length) {
		long value = 0;
		for (int i = 0; i < length; i++) {
			int shift = (length - 1 - i) * 8;
			value += (b[i] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * Bit i of the BitSet mirrors bit i of the byte, counted from the least significant. The byte
	 * widens to an int before the test, yet for i = 7 on a negative byte 1 << 7 & target is 128,
	 * still above 0, so the sign bit is kept. bitStr only feeds the debug log.
	 */
	public static BitSet byteToBitSet(final byte target) {
		BitSet bitSet = new BitSet(8);
		String bitStr = "";
		for (int i = 0; i < 8; i++) {
			if ((1 << i & target) > 0) {
				bitSet.set(i);
				bitStr = bitStr + String.valueOf(i);
			}
		}
		Log.d(LOG_TAG, "bitStr: " + bitStr + ", bitset to String : " + bitSet.toString());
		return bitSet;
	}

	/**
	 * Recurses once per bit and emits the lowest numBits bits, most significant first: toBinary(5,
	 * 4) builds "01", then "010", then "0101". A numBits of 1 or less still yields one character,
	 * the lowest bit.
	 */
	public static String toBinary(final int n, final int numBits) {
		return (numBits - 1 > 0 ? toBinary(n >> 1, numBits - 1) : "") + ((n & 0x01) != 0 ? "1" : "0");
	}

	/**
	 * Extracts to bits starting at bit from, so to is a count rather than an end index, and moves
	 * them down to bit 0; 1 << i - from parses as 1 << (i - from) because subtraction binds
	 * tighter. For 0b01101100 with from 2 and to 3, bits 2, 3 and 4 are 1, 1 and 0, giving 3. Bits
	 * past 7 read as clear.
	 */
	public static int byteToBitInteger(final byte target, final int from, final int to) {
		BitSet bitSet = byteToBitSet(target);
		int value = 0;
		for (int i = from; i < from + to; i++) {
			if (bitSet.get(i)) {
				value |= 1 << i - from;
			}
		}
		return value;
	}

	/**
	 * Any nonzero byte, negative ones included, counts as true.
	 */
	public static boolean byteToBoolean(final byte target) {
		return byteToInt(target) != 0 ? true : false;
	}

	/**
	 * Masks to 0..255, so the byte -1 becomes 255 instead of staying negative.
	 */
	public static int byteToInt(final byte target) {
		return target & 0xff;
	}

	public static int booleanToInt(final boolean target) {
		return target ? 1 : 0;
	}

	public static boolean intToBoolean(final int target) {
		return target != 0;
	}

	public static boolean isBluetoothStateOn(final int state) {
		return state == BluetoothAdapter.STATE_ON;
	}

	/**
	 * Multiplies by the display density and truncates toward zero: at density 2.0, 5 dp is 10 px;
	 * at 1.5 it is 7.5, cut to 7.
	 */
	public static int dpToPx(final int dp) {
		final DisplayMetrics displayMetrics = PocketPhotoDoc.getContext().getResources().getDisplayMetrics();
		final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
		return px;
	}

	/**
	 * Uses scaledDensity, which includes the user's font-size setting, and keeps the fraction.
	 */
	public static float spToPx(final float sp) {
		final DisplayMetrics displayMetrics = PocketPhotoDoc.getContext().getResources().getDisplayMetrics();
		return sp * displayMetrics.scaledDensity;
	}

	/**
	 * Counts lines by letting breakText take as many characters as fit in width on each pass, then
	 * sizes each line by the bounds of "Yy", which span an ascender and a descender, plus a
	 * quarter-line gap between lines. Three lines with a 20 px glyph height give 20 * 3 + 2 * 20 *
	 * 0.25 = 70. An empty string gives 0 lines and height 0.
	 */
	public static int getHeightOfMultiLineText(String text, int textSize, int width) {
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(textSize);
		int len = 0;
		int paraCount = 0;

		while (len < text.length()) {
			len += textPaint.breakText(text, len, text.length(), true, width, null);
			paraCount++;
		}
		Rect paintBounds = new Rect();
		textPaint.getTextBounds("Yy", 0, 2, paintBounds);
		int requiredHeight = (int) Math.floor((paintBounds.height() * paraCount) + Math.max(0, (paraCount - 1) * paintBounds.height() * 0.25));
		return requiredHeight;
	}

	/**
	 * Truncates toward zero, so 99.9 becomes 99 and -0.5 becomes 0.
	 */
	public static int getPercent(final double val) {
		return (int) val;
	}

	/**
	 * Maps a level where 10 is the baseline onto start plus tenths of total: with start 1 and
	 * total 2 the unit is 0.2, so level 12 gives 1.4 and level 8 gives 0.6.
	 */
	public static float getLevel(final int level, final float start, final float total) {
		float gapUnit = total / 10;
		float scale = start + gapUnit * (level - 10);
		Log.d(LOG_TAG, "getLevel: " + level + ", " + gapUnit + ", " + (float) (level - 10) + ", " + scale);
		return scale;
	}

	/**
	 * Same mapping with total fixed at 1, so each level away from 10 moves the result by 0.1;
	 * start 1 and level 13 give 1.3.
	 */
	public static float getLevel(final int level, final float start) {
		float scale = start + (float) (level - 10) / 10;
		return scale;
	}

	/**
	 * For a matrix built from a uniform scale s and a rotation t, MSCALE_X holds s·cos t and
	 * MSKEW_Y holds s·sin t, so the hypotenuse recovers s whatever the angle; scale 2 at 90
	 * degrees stores 0 and 2, giving 2. With non-uniform scale or skew it is only the length of
	 * the x axis.
	 */
	public static float getMatrixToRealScale(final Matrix matrix) {
		float[] f = new float[9];
		matrix.getValues(f);

		float scalex = f[Matrix.MSCALE_X];
		float skewy = f[Matrix.MSKEW_Y];
		float scaled = (float) Math.sqrt(scalex * scalex + skewy * skewy);
		return scaled;
	}

	/**
	 * Android rotation matrices store -sin t in MSKEW_X, so atan2(skewx, scalex) returns the angle
	 * with the sign opposite to the one given to setRotate or postRotate, rounded to whole degrees
	 * in -180..180; postRotate(30) reads back as -30.
	 */
	public static float getMatrixToRealRotation(final Matrix matrix) {
		float[] f = new float[9];
		matrix.getValues(f);

		float scalex = f[Matrix.MSCALE_X];
		float skewx = f[Matrix.MSKEW_X];
		float degree = (float) Math.round(Math.atan2(skewx, scalex) * (180 / Math.PI));

		return degree;
	}

	//in Centimeter
	public static float getCentimeterToPixel(Context context, int size) {
		// Converts through millimetres: size centimetres times 10 goes in as COMPLEX_UNIT_MM,
		// which scales by the display's xdpi, so 2 cm becomes 20 mm, that is 20 / 25.4 inches
		// times xdpi.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
				size * 10, context.getResources().getDisplayMetrics());
	}

	public static File getExternalDir() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Returns the PocketPhoto folder under external storage, creating it and any parents on first
	 * use; the result is a directory, and the .temp and .thumb folders below nest inside it.
	 */
	public static File getPocketPhotoLicenseFile() {
		String rootPath = Environment.getExternalStorageDirectory().toString();
		String licenseDir = "PocketPhoto";
		return makeDirectory(rootPath + addLeadingSlash(licenseDir));
	}

	public static File getPocketPhotoLicenseTempFile() {
		// Each call resolves and, if needed, creates the parent folder before the .temp child.
		return makeDirectory(getPocketPhotoLicenseFile().toString() + addLeadingSlash(".temp"));
	}
	public static File getRootFile() {
		return Environment.getExternalStorageDirectory();
	}
	public static File getEditThumbFile() {
		return makeDirectory(getPocketPhotoLicenseFile().toString() + addLeadingSlash(".thumb"));
	}

	/**
	 * Prefixes a slash only when it is missing, so "PocketPhoto" and "/PocketPhoto" both become
	 * "/PocketPhoto". charAt(0) throws on an empty string, so callers must pass at least one
	 * character.
	 */
	public static String addLeadingSlash(String licenseDir) {
		if (!(licenseDir.charAt(0) == '/')) {
			return "/" + licenseDir;
		}
		return licenseDir;
	}

	/**
	 * Returns the File whether or not mkdirs succeeded; callers that need the folder to exist must
	 * check it, since creation can fail, for example without storage access.
	 */
	public static File makeDirectory(final String path) {
		File filePath = new File(path);
		if (!filePath.exists()) filePath.mkdirs();
		return filePath;
	}

	/**
	 * Returns null when path is not an existing directory. An existing file is returned untouched;
	 * a creation failure is only printed, and the File is still returned.
	 */
	public static File makeFile(final File path, final String filename) {
		File file = null;
		if (path.isDirectory()) {
			file = new File(path, filename);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Like the directory form, but the parent folder must already exist for createNewFile to
	 * succeed; on failure the IOException is printed and the File returned anyway.
	 */
	public static File makeFile(final String filename) {
		File file = new File(filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * true means the file existed when called; the result of delete itself does not reach the
	 * return value.
	 */
	public static boolean deleteFile(final File file) {
		if (file != null && file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}

	/**
	 * Recurses depth-first and removes files in every subfolder, while the subfolders and dir
	 * itself remain, leaving an empty folder tree. listFiles returns null when dir is not a
	 * readable directory, and the loop needs a non-null array.
	 */
	public static void deleteAllFiles(final File dir) {
		for (File child : dir.listFiles()) {
			if (child.isDirectory()) {
				deleteAllFiles(child);
			} else {
				child.delete();
			}
		}
	}

	/**
	 * Copies by transferring the input channel into a same-named file in outputDir, then deletes
	 * the input; returns null on any I/O failure, in which case the copy may be partial and the
	 * input kept. outputDir must already exist, since FileOutputStream creates no folders.
	 */
	public static File moveFile(File inputFile, File outputDir) {
		File outputFile = new File(outputDir, inputFile.getName());
		FileChannel in = null;
		FileChannel out = null;
		try {
			out = new FileOutputStream(outputFile).getChannel();
			in = new FileInputStream(inputFile).getChannel();
			in.transferTo(0, in.size(), out);
			in.close();
			inputFile.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return outputFile;
	}

	/**
	 * Null-safe test: a null path counts as not a directory, as isFileExist below counts null as
	 * missing.
	 */
	public static boolean isDirectory(final File path) {
		return path != null && path.isDirectory();
	}

	public static boolean isFileExist(final File file) {
		return file != null && file.exists();
	}

	/**
	 * Valid means a non-null path that exists, opens and has a size above zero; any failure to
	 * open or size it counts as invalid, and a directory fails because FileInputStream cannot open
	 * it.
	 */
	public static boolean isFileValid(final String file) {
		if (file == null) {
			return false;
		}
		File f = new File(file);
		if (f.exists() == false) {
			return false;
		}

		long fileSize = 0;

		try {
			FileInputStream fis = new FileInputStream(file);
			FileChannel fc = fis.getChannel();
			fileSize = fc.size();
			fc.close();
			fis.close();
		} catch (Exception e) {
			return false;
		}

		if (fileSize == 0) {
			return false;
		}

		return true;
	}

	/**
	 * fw_download sits directly under external storage, beside the PocketPhoto folder rather than
	 * inside it, and is created on each call if missing.
	 */
	public static File getFwDownloadDirFile() {
		String licenseDir = "fw_download";
		return makeDirectory(Environment.getExternalStorageDirectory() + Utils.addLeadingSlash(licenseDir));
	}

	/**
	 * Deletes only direct children; a non-empty subfolder's delete fails quietly and it stays. dir
	 * must be non-null, because list() runs before the null test.
	 */
	public static void cleanDir(File dir) {
		String[] children = dir.list();
		if (dir != null && children != null) {
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
	}

	/**
	 * Removes only entries whose length is 0, such as files a download created but never wrote to;
	 * every entry's name and size is logged.
	 */
	public static void cleanGarbageFile(File dir) {
		String[] children = dir.list();
		if (dir != null && children != null) {
			for (int i = 0; i < children.length; i++) {
				File f = new File(dir, children[i]);
				long file_length = f.length();
				Log.d(LOG_TAG, "name: " + f.getName() + ", size: " + file_length);
				if (file_length == 0) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Empties fw_download before creating the new file, so a previous download there is lost
	 * whenever this is called and the folder holds at most one fresh file.
	 */
	public static File getDownloadTempFile(final String filename) {
		Log.d(LOG_TAG, "getDownloadTempFile: filename : " + filename);
		File fwDLFile = null;
		File fwDownloadDir = Utils.getFwDownloadDirFile();
		Utils.cleanDir(fwDownloadDir); // clear all files under fw_download
		// directory
		fwDLFile = Utils.makeFile(fwDownloadDir + Utils.addLeadingSlash(filename));
		Log.d(LOG_TAG, "onResponse: fwDLFile : " + fwDLFile);
		return fwDLFile;
	}

	/**
	 * Builds the path the same way as getFwFile and isFwFileExist; these three create only the
	 * folder, never the file.
	 */
	public static String getFwFilePath(final String fwFilename) {
		File fwFile = new File(Utils.getFwDownloadDirFile() + Utils.addLeadingSlash(fwFilename));
		return fwFile.getAbsolutePath();
	}

	public static File getFwFile(final String fwFilename) {
		return new File(Utils.getFwDownloadDirFile() + Utils.addLeadingSlash(fwFilename));
	}

	public static boolean isFwFileExist(final String fwFilename) {
		File fwFile = new File(getFwDownloadDirFile() + Utils.addLeadingSlash(fwFilename));
		return isFileExist(fwFile);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to exactly the given path, replacing earlier
	 * content, and returns that path or null on failure. JPEG keeps no alpha channel, so
	 * transparency is flattened.
	 */
	public static String savingBitmapFile(String filename, Bitmap capture) {
		File save_file = null;
		OutputStream out = null;
		try {
			save_file = makeFile(filename);
			File f = new File(save_file.toString());

			f.createNewFile();
			out = new FileOutputStream(f);

			capture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return save_file.toString();
	}

	/**
	 * Always writes the fixed name img_pp_temp.jpg in filedir, so each call overwrites the
	 * previous temp image; filedir must exist.
	 */
	public static String savingBitmapTempFile(File filedir, Bitmap capture) {
		File temp_file = null;
		OutputStream out = null;
		try {
			temp_file = createImageTempFile(filedir);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			File f = new File(temp_file.toString());

			f.createNewFile();
			out = new FileOutputStream(f);

			capture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return temp_file.toString();
	}

	/**
	 * Same as the temp writer with the fixed name thumb.jpg, so only one thumbnail per folder
	 * survives.
	 */
	public static String savingBitmapThumbFile(File filedir, Bitmap capture) {
		File thumb_file = null;
		OutputStream out = null;
		try {
			thumb_file = createImageThumbFile(filedir);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			File f = new File(thumb_file.toString());

			f.createNewFile();
			out = new FileOutputStream(f);

			capture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return thumb_file.toString();
	}

	/**
	 * Writes under a new img_ name built from the current milliseconds, so repeated calls keep
	 * earlier images unless two land in the same millisecond.
	 */
	public static String savingBitmapFile(File filedir, Bitmap capture) {
		File save_file = null;
		OutputStream out = null;
		try {
			save_file = createImageFile(filedir);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			File f = new File(save_file.toString());

			f.createNewFile();
			out = new FileOutputStream(f);

			capture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return save_file.toString();
	}

	/**
	 * Writes the bitmap at its own pixel size to a new img_ timestamp file, exactly as the
	 * two-argument form does.
	 */
	public static String savingBitmapFile(File filedir, int srcWidth, int srcHeight, Bitmap capture) {
		File save_file = null;
		OutputStream out = null;
		try {
			save_file = createImageFile(filedir);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			File f = new File(save_file.toString());

			f.createNewFile();
			out = new FileOutputStream(f);

			capture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return save_file.toString();
	}

	/**
	 * Targets the external storage root, not the PocketPhoto folder.
	 */
	public static File createImageFile() throws IOException {
		File storage = Environment.getExternalStorageDirectory();
		return createImageFile(storage);
	}

	/**
	 * Only builds the File object; nothing is created on disk until a writer opens it.
	 */
	public static File createImageFile(File filedir) throws IOException {
		String imageFileName = "img_"
				+ String.valueOf(System.currentTimeMillis())
				+ ".jpg";
		File imageFile = new File(filedir, imageFileName);
		return imageFile;
	}

	public static File createImageTempFile(File filedir) throws IOException {
		String imageFileName = "img_pp_temp.jpg";
		File temp_file = new File(filedir, imageFileName);
		return temp_file;
	}

	public static File createImageThumbFile(File filedir) throws IOException {
		String imageFileName = "thumb.jpg";
		File thumb_file = new File(filedir, imageFileName);
		return thumb_file;
	}
	@SuppressWarnings("deprecation")
	public static Uri getURIFromPath(Context context, String filePath) {

		Cursor cursor = null;
		try {
			String path = Uri.parse(filePath).getPath();
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);
			if (!cursor.moveToNext()) {
				return null;
			}
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			return uri;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads the DATA column of the first row; any failure, including a missing column (index -1)
	 * or an empty result, is printed and yields null.
	 */
	public static String getPathFromURI(Context context, Uri uri) {
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(index);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	/**
	 * Connected only means an active network exists and reports itself connected, not that a given
	 * server answers; the call needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnected();
		return isConnected;
	}

	/**
	 * Requires both the large screen-size bucket and one of the listed densities, so an xlarge
	 * screen, or a large one at a density not listed such as xxhdpi, reports false.
	 * DENSITY_DEFAULT equals DENSITY_MEDIUM, so four distinct values are checked. The context must
	 * be an Activity.
	 */
	public static boolean isTablet(Context context) {
		boolean tabletSize = (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		boolean isTablet = false;

		if (tabletSize) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

			if (dm.densityDpi == DisplayMetrics.DENSITY_DEFAULT || dm.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM || dm.densityDpi == DisplayMetrics.DENSITY_TV
					|| dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				isTablet = true;
			}
		}

		return isTablet;
	}

	/**
	 * Compares Build.MODEL case-insensitively against a fixed list by whole-string equality, not
	 * by prefix.
	 */
	public static boolean checkModel() {
		String[] enableModels = new String[]{
				"MB860",
				"MB861",
				"MB525",
				"XT910S"
		};

		for (String m : enableModels) {
			if (m.toLowerCase().equals(Build.MODEL.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks the PackageManager which receivers resolve the intent and returns true if any of their
	 * filters declares action. The query lists receivers declared in manifests, not ones added at
	 * runtime with registerReceiver; null filters are skipped.
	 */
	public static boolean isRegisterReceiver(Intent intent, String action) {
		List<ResolveInfo> list = PocketPhotoDoc.getInstance().getContext().getPackageManager().queryBroadcastReceivers(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (!list.isEmpty()) {
			for (ResolveInfo info : list) {
				IntentFilter filter = info.filter;

				Log.d(LOG_TAG, "isRegisterReceiver filter: " + filter);
				if (filter != null) {
					if (filter.hasAction(action)) {
						Log.d(LOG_TAG, "isRegisterReceiver true");
						return true;
					}
				}
			}
		}

		Log.d(LOG_TAG, "isRegisterReceiver false");
		return false;
	}

	/**
	 * Picks the typed put by the runtime class of val; a Double, a null or any other type writes
	 * nothing, though commit still runs. A Set is copied into a new HashSet, and the key removed
	 * and committed first, so the stored value is replaced by a fresh instance the caller cannot
	 * still alter; its elements must be Strings. Every path commits synchronously on the calling
	 * thread.
	 */
	public static void savePreferencesAllType(final String key, final Object val) {
		SharedPreferences.Editor mPref = PocketPhotoDoc.getInstance().getPreferences().edit();
		if (val instanceof Integer) {
			mPref.putInt(key, (Integer) val);
		} else if (val instanceof Long) {
			mPref.putLong(key, (Long) val);
		} else if (val instanceof Boolean) {
			mPref.putBoolean(key, (Boolean) val);
		} else if (val instanceof Float) {
			mPref.putFloat(key, (Float) val);
		} else if (val instanceof String) {
			mPref.putString(key, (String) val);
		} else if (val instanceof Set) {
			Set<String> setVal = new HashSet<String>((Set<String>) val);
			mPref.remove(key);
			mPref.commit();
			mPref.putStringSet(key, setVal);
		}
		mPref.commit();
	}

	/**
	 * Unlike the other getters, any exception, such as ClassCastException when the key holds a
	 * non-int value, falls back to defaultValue.
	 */
	public static int getPreferencesIntegerType(final String key, final int defaultValue) {
		int value = defaultValue;
		try {
			SharedPreferences pref = PocketPhotoDoc.getInstance().getPreferences();
			value = pref.getInt(key, defaultValue);
		} catch (Exception e) {
			// falls back to the default value
		}

		return value;
	}

	/**
	 * Throws ClassCastException if the key was stored with another type; the boolean, float and
	 * string getters below behave the same way.
	 */
	public static long getPreferencesLongType(final String key, final long defaultValue) {
		SharedPreferences pref = PocketPhotoDoc.getInstance().getPreferences();
		return pref.getLong(key, defaultValue);
	}

	public static boolean getPreferencesBooleanType(final String key, final boolean defaultValue) {
		SharedPreferences pref = PocketPhotoDoc.getInstance().getPreferences();
		return pref.getBoolean(key, defaultValue);
	}

	public static float getPreferencesFloatType(final String key, final float defaultValue) {
		SharedPreferences pref = PocketPhotoDoc.getInstance().getPreferences();
		return pref.getFloat(key, defaultValue);
	}

	public static String getPreferencesStringType(final String key, final String defaultValue) {
		SharedPreferences pref = PocketPhotoDoc.getInstance().getPreferences();
		return pref.getString(key, defaultValue);
	}

	/**
	 * Returns an empty set when the key is absent; a found set is the one SharedPreferences holds,
	 * so copy it before changing it, as savePreferencesAllType does.
	 */
	public static Set<String> getPreferencesStringSetType(final String key) {
		SharedPreferences pref = PocketPhotoDoc.getInstance().getPreferences();
		return pref.getStringSet(key, new HashSet<String>());
	}

	/**
	 * Returns null when the bytes are not a decodable image; a null array throws on length.
	 */
	public static Bitmap byteArrayToBitmap(byte[] byteArray) {
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

	/**
	 * Encodes as PNG, which is lossless, so quality 100 has no effect and alpha survives, unlike
	 * the JPEG writers above.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	/**
	 * Returns null for resources BitmapFactory cannot decode, such as shape or vector drawables;
	 * getShapeDrawableToBitmap renders those.
	 */
	public static Bitmap resourceToBitmap(final int resourceId) {
		return BitmapFactory.decodeResource(PocketPhotoDoc.getInstance().getResources(), resourceId);
	}

	/**
	 * Order follows the set's iteration order; a null or empty set gives a zero-length array, not
	 * null.
	 */
	public static String[] getSetStringToArray(final Set<String> set) {
		int idx = 0;
		String[] params = new String[0];
		if (set != null && !set.isEmpty()) {
			params = new String[set.size()];
			for (String tmp : set) {
				params[idx] = tmp;
				idx++;
			}
		}
		return params;
	}

	/**
	 * Each element must parse as a decimal int or NumberFormatException escapes; {"3", "12"} gives
	 * 3 and 12 in iteration order.
	 */
	public static int[] getSetStringToIntArray(final Set<String> set) {
		int idx = 0;
		int[] params = new int[0];
		if (set != null && !set.isEmpty()) {
			params = new int[set.size()];
			for (String tmp : set) {
				params[idx] = Integer.valueOf(tmp);
				idx++;
			}
		}
		return params;
	}

	/**
	 * Decodes the image with its longer side scaled near the display's shorter side, then applies
	 * the EXIF angle. The first decode, with inJustDecodeBounds, fills only outWidth and
	 * outHeight.
	 */
	public static Bitmap pathToEditBitmapDisplayPrinting(final Context context, final String photoPath) {
		int orientation = Utils.getOrientationOfImagePath(photoPath);
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;

		// After this branch displayWidth holds the shorter display side in either orientation;
		// displayHeight is not read again.
		if (displayWidth > displayHeight) {
			displayWidth = dm.heightPixels;
		} else {
			displayWidth = dm.widthPixels;
		}

		// Requests a collection before the large decode to lower the chance of OutOfMemoryError;
		// the VM may ignore it.
		System.gc();
		BitmapFactory.decodeFile(photoPath, option);
		int mScale = 0;
		int factorWidth = option.outWidth;
		int factorHeight = option.outHeight;
		if (displayWidth != 0) {
			// Integer division: a 4000x3000 photo on a display whose short side is 1080 gives 4000
			// / 1080 = 3. BitmapFactory treats 0 or 1 as no subsampling and rounds other values
			// down to a power of two, so 3 decodes at half size, 2000x1500.
			mScale = (factorWidth > factorHeight) ? (factorWidth / displayWidth) : (factorHeight / displayWidth);
		}

		option.inSampleSize = mScale;
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		option.inJustDecodeBounds = false;

		// decodeFile returns null for a missing or undecodable file, and the next line reads its
		// width, so photoPath must name a readable image.
		Bitmap originalBitmap = BitmapFactory.decodeFile(photoPath, option);
		int orientationchange = 0;

		if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
			orientationchange = -90;
		}
		if (orientation != 0 || orientationchange != 0) {
			Bitmap resultBitmap = rotateBitmap(originalBitmap, orientation);
			// rotateBitmap returns the source itself for angle 0; the identity test stops the only
			// remaining bitmap from being recycled.
			if (originalBitmap != resultBitmap) {
				originalBitmap.recycle();
				originalBitmap = resultBitmap;
			}
		}
		return originalBitmap;
	}

	/**
	 * Full-resolution decode with no subsampling, so a 4000x3000 photo in ARGB_8888 takes about 48
	 * MB (4000 * 3000 * 4 bytes).
	 */
	public static Bitmap pathToBitmap(final String photoPath) {
		int orientation = Utils.getOrientationOfImagePath(photoPath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap originalBitmap = BitmapFactory.decodeFile(photoPath, options);
		if (orientation == 0) {
			return originalBitmap;
		}
		Bitmap resultBitmap = rotateBitmap(originalBitmap, orientation);
		if (originalBitmap != resultBitmap) {
			originalBitmap.recycle();
			originalBitmap = resultBitmap;
		}
		return originalBitmap;
	}

	/**
	 * Re-encodes the photo at display-scaled size with its EXIF angle applied and returns the
	 * shared temp file's path, which the next call overwrites. An OutOfMemoryError during decoding
	 * gives null, a decode that yields null falls back to photoPath, and a failed write gives
	 * null.
	 */
	public static String convertFile(final Context context, final String photoPath) {
		Bitmap convertBitmap = null;
		try {
			convertBitmap = pathToOptionBitmap(context, photoPath);
		} catch (OutOfMemoryError e) {
			return null;
		}

		if (convertBitmap != null) {
			String convertFilePath = Utils.savingBitmapTempFile(Utils.getPocketPhotoLicenseTempFile(),
					convertBitmap);
			if (convertBitmap != null) {
				convertBitmap.recycle();
			}

			return convertFilePath;
		}
		return photoPath;
	}

	public static Bitmap pathToOptionBitmap(final Context context, final String photoPath) {
		return pathToOptionBitmap(context, photoPath, 0);
	}

	/**
	 * Same sampling as pathToEditBitmapDisplayPrinting, but the extra rotation adds to the EXIF
	 * angle: EXIF 90 plus rotation 90 turns the bitmap 180. The decoded bitmap returns unrotated
	 * only when both angles are 0.
	 */
	public static Bitmap pathToOptionBitmap(final Context context, final String photoPath, int rotation) {
		int orientation = Utils.getOrientationOfImagePath(photoPath);
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;

		if (displayWidth > displayHeight) {
			displayWidth = dm.heightPixels;
		} else {
			displayWidth = dm.widthPixels;
		}

		System.gc();
		BitmapFactory.decodeFile(photoPath, option);
		int mScale = 0;
		int factorWidth = option.outWidth;
		int factorHeight = option.outHeight;
		if (displayWidth != 0) {
			mScale = (factorWidth > factorHeight) ? (factorWidth / displayWidth) : (factorHeight / displayWidth);
		}

		option.inSampleSize = mScale;
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		option.inJustDecodeBounds = false;

		Bitmap originalBitmap = BitmapFactory.decodeFile(photoPath, option);

		if (orientation == 0 && rotation == 0) {
			return originalBitmap;
		}

		Bitmap resultBitmap = rotateBitmap(originalBitmap, orientation + rotation);
		if (originalBitmap != resultBitmap) {
			originalBitmap.recycle();
			originalBitmap = resultBitmap;
		}
		return originalBitmap;
	}

	/**
	 * Scales down uniformly so the longer side equals checkSize, never up: 4000x3000 with
	 * checkSize 1000 gets scale 0.25 and becomes 1000x750, while 800x600 keeps scale 1, in which
	 * case createBitmap may hand back the source itself.
	 */
	public static Bitmap getOriginForFilterImage(Bitmap bm, double checkSize) {
		Log.d(LOG_TAG, "bitmap w/h: " + bm.getWidth() + "/" + bm.getHeight() + ", checkSize: " + checkSize);

		int width = bm.getWidth();
		int height = bm.getHeight();
		Log.d(LOG_TAG, "org Bitmap width: " + width + ", height: " + height);

		float op = 1;
		int rw = width > height ? width : height;
		if (rw >= checkSize) {
			op = (float) checkSize / rw;
		}
		Log.d(LOG_TAG, "change Bitmap width: " + width + ", height: " + height + ", option scale" + op);

		Matrix matrix = new Matrix();
		matrix.postScale(op, op);

		Bitmap resultBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return resultBitmap;
	}

	/**
	 * Uses the orientation stored on the item instead of reading EXIF, and sizes the sample
	 * against the requested width and height as the image will appear after rotation; returns null
	 * when the file cannot be decoded.
	 */
	public static Bitmap PhotoItemToBitmap(PhotoItem item, int reqWidth, int reqHeight) {
		Log.d(LOG_TAG, "SIZE_CHECK PhotoItemToBitmap: w: " + reqWidth + ", h: " + reqHeight);
		Bitmap bitmap;
		int orientation = item.getOrientation();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		System.gc();
		BitmapFactory.decodeFile(item.getPath(), options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, orientation);
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inJustDecodeBounds = false;

		bitmap = BitmapFactory.decodeFile(item.getPath(), options);
		Log.d(LOG_TAG, "SIZE_CHECK PhotoItemToBitmap: bitmap: " + bitmap);
		if (bitmap == null) {
			return null;
		} else {
			bitmap = rotateBitmap(bitmap, orientation);
		}

		return bitmap;
	}

	/**
	 * Swaps width and height for 90 and 270 degrees so the request is compared with the image as
	 * shown. A 4000x3000 image at 90 degrees counts as 3000 wide and 4000 high; against 1000x1000
	 * the halves 1500 and 2000 pass at sample 1, giving 2, then 750 fails, so the result is 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight,
											 int orientation) {
		final int height = (orientation == 90 || orientation == 270) ? options.outWidth : options.outHeight;
		final int width = (orientation == 90 || orientation == 270) ? options.outHeight : options.outWidth;
		Log.d(LOG_TAG, "SIZE_CHECK calculateInSampleSize width: " + width + ", height: " + height);
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		Log.d(LOG_TAG, "SIZE_CHECK calculateInSampleSize re reqWidth: " + reqWidth + ", re reqHeight: " + reqHeight);
		Log.d(LOG_TAG, "SIZE_CHECK calculateInSampleSize: inSampleSize: " + inSampleSize);

		return inSampleSize;
	}

	/**
	 * Maps only the three pure-rotation EXIF values to degrees; normal, missing, flipped or
	 * transposed orientations all give 0, as does a file ExifInterface cannot read.
	 */
	public static int getOrientationOfImagePath(String photoPath) {
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(photoPath);
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				orientation = 90;
			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				orientation = 180;
			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				orientation = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return orientation;
	}

	/**
	 * setRotate on a fresh matrix equals rotateBitmap's postRotate; createBitmap enlarges the
	 * output to hold the rotated bounds, so 90 degrees swaps width and height and 45 degrees
	 * yields a larger bitmap with empty corners.
	 */
	public static Bitmap getRotateBitmap(Bitmap source, float rotate) {
		if (rotate == 0) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(rotate);
		Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	/**
	 * Returns the same instance for 0 and a new bitmap otherwise, so callers compare identities
	 * before recycling the source; angles are not normalized, so 360 still makes a copy.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int rotate) {
		if (rotate == 0) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	/**
	 * Renders the drawable at its intrinsic size; shapes without a declared size report -1, and
	 * createBitmap rejects non-positive sizes, so the drawable must declare one.
	 */
	public static Bitmap getShapeDrawableToBitmap(int drawable) {
		Drawable draw = ContextCompat.getDrawable(PocketPhotoDoc.getInstance().getContext(), drawable);
		Canvas canvas = new Canvas();

		Bitmap bitmap = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
		draw.draw(canvas);

		return bitmap;
	}

	/**
	 * Screen coordinates include the status bar, unlike coordinates within the window.
	 */
	public static Point getAbsoluteViewPointer(View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);

		Point point = new Point();
		point.set(location[0], location[1]);
		return point;
	}

	/**
	 * Adds view-relative touch coordinates to the view's screen origin; fractions are truncated,
	 * so x 10.9 adds 10.
	 */
	public static Point getAbsoluteTouchPointer(View view, float x, float y) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);

		location[0] += (int) x;
		location[1] += (int) y;

		Point point = new Point();
		point.set(location[0], location[1]);
		return point;
	}

	/**
	 * Reads the framework dimen by name and gives 0 when the platform does not define it;
	 * getNavigationBarHeight below works the same way.
	 */
	public static int getStatusBarHeight() {
		Resources resources = PocketPhotoDoc.getInstance().getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		int result = (resourceId > 0) ? resources.getDimensionPixelSize(resourceId) : 0;
		return result;
	}

	/**
	 * Resolves actionBarSize from the app context's theme, which may differ from an Activity's
	 * theme, and gives 0 when the attribute is unset.
	 */
	public static int getActionBarHeight() {
		int result = 0;
		TypedArray sactionbarSize = PocketPhotoDoc.getInstance().getContext().getTheme()
				.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		result = (int) sactionbarSize.getDimension(0, 0);
		sactionbarSize.recycle();
		return result;
	}

	public static int getNavigationBarHeight() {
		Resources resources = PocketPhotoDoc.getInstance().getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int result = (resourceId > 0) ? resources.getDimensionPixelSize(resourceId) : 0;
		return result;
	}

	/**
	 * Shifts a screen y to one measured from below the status bar: screen y 300 with a 72 px
	 * status bar gives 228.
	 */
	public static int getRealYPos(int y) {
		y -= getStatusBarHeight();
		return y;
	}

	/**
	 * Draws the view into a new bitmap at its measured size, so the view must have been measured;
	 * a zero width or height makes createBitmap throw. Thread.sleep blocks the calling thread for
	 * 500 ms before drawing.
	 */
	public static Bitmap getCaptureView(View v) {
		System.gc();
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache(true);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Bitmap bmp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		v.draw(canvas);

		v.setDrawingCacheEnabled(false);
		v.destroyDrawingCache();

		return bmp;
	}

	/**
	 * Truncates each float, and the rectangle must lie inside bmp or createBitmap throws
	 * IllegalArgumentException; x 10.7 with w 100.9 crops columns 10 to 109.
	 */
	public static Bitmap getCropView(Bitmap bmp, float x, float y, float w, float h) {
		Bitmap cropBitmap = Bitmap.createBitmap(bmp, (int) x, (int) y, (int) w, (int) h);
		return cropBitmap;
	}

	/**
	 * Reverse-geocodes the point and hands {countryCode, first address line} to the listener.
	 * onData writes the array into the intent as value and onPost reads it back, passing null when
	 * the intent is null. With no match both entries stay null, and after an IOException the extra
	 * is never set, so the listener gets a null array.
	 */
	public static void asyncFindAddress(final Context mContext, double lat, double lng,
										final IAsyncDataListener listener) {
		new ProgressAsyncTask().run(mContext, null, new ProgressAsyncTask.OnTaskListener() {
			final Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			String[] nowAddress = new String[2]; // 0 : countryCode , 1 :
			// addressLine
			List<Address> list;

			@Override
			public void onPost(Intent intent) {
				if (intent != null) {
					String[] address = intent.getStringArrayExtra("value");
					listener.onResult(address);
				} else {
					listener.onResult(null);
				}
			}

			@Override
			public void onData(Intent intent) {
				try {
					if (geocoder != null) {
						list = geocoder.getFromLocation(lat, lng, 1);
						if (list != null) {
							if (list.size() > 0) {
								nowAddress[0] = list.get(0).getCountryCode();
								nowAddress[1] = list.get(0).getAddressLine(0).toString();
							}
						}
					}
					intent.putExtra("value", nowAddress);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Forward-geocodes the address text and takes the first of up to ten matches. With no match
	 * the array keeps its zero defaults, so the listener gets LatLng(0, 0) rather than null; null
	 * arrives only when the intent or its value extra is missing, as after an IOException.
	 */
	public static void asyncFindLatLng(final Context mContext, final String address, final IAsyncDataListener listener) {
		new ProgressAsyncTask().run(mContext, null, new ProgressAsyncTask.OnTaskListener() {
			double[] latlng = new double[2]; // 0 : latitude , 1 : longitude
			final Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> list;

			@Override
			public void onPost(Intent intent) {
				if (intent != null) {
					double[] latlng = intent.getDoubleArrayExtra("value");
					listener.onResult(latlng != null ? new LatLng(latlng[0], latlng[1]) : null);
				} else {
					listener.onResult(null);
				}
			}

			@Override
			public void onData(Intent intent) {
				try {
					if (geocoder != null) {
						list = geocoder.getFromLocationName(address, 10);
						if (list != null) {
							if (list.size() > 0) {
								latlng[0] = list.get(0).getLatitude();
								latlng[1] = list.get(0).getLongitude();
							}
						}
					}

					intent.putExtra("value", latlng);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Multiplies the data partition's block size by the blocks available to the app; API 18 and
	 * later use the long getters, older versions the int ones.
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize, availableBlocks;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		return blockSize * availableBlocks;
	}

	/**
	 * Picks the unit from the base-1024 exponent: 1536 gives an exponent of about 1.06, cut to 1,
	 * so 1.5 kB, while 1023 stays at 0 and prints as 1,023 B. Separators follow the default
	 * locale.
	 */
	public static String readableFileSize(long size) {
		if (size <= 0) {
			return "0";
		}
		final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * From API 19 reports the allocation size, which can exceed the pixel bytes when a bitmap
	 * reuses a larger buffer; before that getByteCount, and before API 12 row bytes times height.
	 */
	public static long sizeOfBitmap(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return bitmap.getByteCount();
		} else {
			return bitmap.getAllocationByteCount();
		}
	}

	/**
	 * Parses hex digits into one char, so "41" gives 'A'; values above FFFF keep only their low 16
	 * bits after the cast, and non-hex input throws NumberFormatException.
	 */
	public static char fromUnicode(final String str) {
		int val = Integer.parseInt(str, 16);
		return (char) val;
	}
}
