/*
 * Saves downloaded attachments under moa/download on external storage, makes decrypted copies
 * under moa/temp, opens a file with a matching viewer and empties either directory. desDescrptFile
 * keeps the source file name in the temp directory, so the path it returns can go straight to
 * openFile, and deleteTempFile removes it later. writeToSDCard reports failure as "-1" and
 * desDescrptFile as null, not by throwing; only desEncrptFile throws.
 */
package com.bradeno.moa.daligov_v2.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具包：附件保存在SD卡的 moa/download 目录，解密后的临时副本在 moa/temp 目录
 */
public class FileUtils {

	/**
	 * 下载目录
	 */
	static File getDownloadDir() {
		// Resolved on each call, so the path follows whatever external storage directory the
		// platform reports at that moment. UpdateManager also saves its package here.
		return new File(Environment.getExternalStorageDirectory(), "moa/download");
	}

	/**
	 * 临时文件目录
	 */
	private static File getTempDir() {
		return new File(Environment.getExternalStorageDirectory(), "moa/temp");
	}

	/**
	 * SD卡剩余空间(字节)
	 * 
	 * @return
	 */
	public static long getSDAvailableSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * 下载目录中是否已有该文件
	 * 
	 * @param name
	 * @return 文件全路径，不存在返回null
	 */
	public static String isFileExistInDefaltPath(String name) {
		File file = new File(getDownloadDir(), name);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * 把输入流写入下载目录
	 * 
	 * @param name
	 * @param in
	 * @return 文件全路径，失败返回"-1"
	 */
	public static String writeToSDCard(String name, InputStream in) {
		File dir = getDownloadDir();
		File file = new File(dir, name);
		OutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (out != null)
					out.close();
			} catch (Exception e1) {
			}
			// 删除写了一半的文件，以免下次被当作已下载
			file.delete();
			return "-1";
		}
	}

	/**
	 * 加密文件(加密后覆盖原文件)
	 * 
	 * @param path
	 * @throws Exception
	 */
	public static void desEncrptFile(String path) throws Exception {
		new FileEncryptAndDecrypt().encryptFile(path);
	}

	/**
	 * 把加密文件解密到临时目录
	 * 
	 * @param path
	 * @return 解密后的文件路径，失败返回null(原文件不变)
	 */
	public static String desDescrptFile(String path) {
		File dir = getTempDir();
		// Two sources with the same file name in different folders map to the same temp path, so a
		// later decryption replaces the earlier copy.
		File dist = new File(dir, new File(path).getName());
		try {
			dir.mkdirs();
			new FileEncryptAndDecrypt().decryptFile(path, dist.getAbsolutePath());
			return dist.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			dist.delete();
			return null;
		}
	}

	/**
	 * 用系统中能打开该类型文件的程序打开文件
	 * 
	 * @param context
	 * @param path
	 */
	public static void openFile(Context context, String path) {
		File file = new File(path);
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}

	/**
	 * 删除临时目录中的文件
	 */
	public static void deleteTempFile() {
		deleteFiles(getTempDir());
	}

	/**
	 * 删除下载目录中的文件
	 */
	public static void deleteDownloadFile() {
		deleteFiles(getDownloadDir());
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when the directory does not exist. Only files and empty
		// subfolders are removed, because File.delete fails on a folder that is not empty.
		if (files == null)
			return;
		for (File file : files) {
			file.delete();
		}
	}
}
