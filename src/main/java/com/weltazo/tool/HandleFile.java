/*
 * Writes text to a file in the app's external files directory, overwriting it unless append is
 * true; an IOException is only passed to Logd, which prints it only in debug.
 */
package com.weltazo.tool;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HandleFile {
	/** 把文本写入（或追加到）应用外部文件目录下的文件 */
	public static void saveDataLocal(Context context, String text, String fileName, boolean append) {
		try (FileWriter writer = new FileWriter(new File(context.getExternalFilesDir(null), fileName), append)) {
			writer.write(text);
		} catch (IOException e) {
			Logd.e("HandleFile", e.toString());
		}
	}
}
