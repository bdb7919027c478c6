/*
 * Fetches content over HTTP in three ways. downFile(String) reads a whole text response into one
 * string. downFile(String, String, String) makes sure an image is available locally: it checks the
 * asset mapping in ImageCacheManager, then the sdcard cache, and only then downloads through
 * FileUtils. getInputStreamFormUrl hands back an open response stream. Failures are printed and
 * turned into an empty or partial string, a -1 code or a null stream rather than thrown.
 */
package com.zalrevel.util.download;

import com.zalrevel.util.image.ImageCacheManager;
import com.zalrevel.util.net.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 根据URL下载文件(通过HTTP)
 */
public class HttpDownloadUtil {

	// 将URL返回的文本内容读取到String中
	public String downFile(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// 创建一个url对象
			URL url = new URL(urlStr);
			// 创建一个Http连接
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 使用IO流读取数据
			buffer = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream()));
			// readLine drops line terminators, so a response of "a\nb" comes back as "ab"; on an
			// error, the text read so far is returned, possibly empty.
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * 根据URL下载图片并缓存到SD卡上
	 * 
	 * @return 1 : already in cache; 0 : download now and save to
	 *         sdcard; -1 : download but not save. 
	 */
	public int downFile(String urlStr, String path, String fileName) {
		int ret = 1;// already given
		// ImageCacheManager.loadCacheImageName must have run first; urls listed in the asset
		// mapping count as already cached (1) without any file check.
		if (!ImageCacheManager.containsKey(urlStr)) {

			FileUtils fileUtils = new FileUtils();
			String k=Common.GetMD5Code(urlStr);
			// The cache file name is the key Common.GetMD5Code derives from the url, the same name
			// ImageCacheManager.getBmp looks up.
			if (!fileUtils.isFileExist(k)) {
				File resultFile = fileUtils
						.writeToSDfromInput(k, urlStr);
				// writeToSDfromInput returns null when nothing was saved.
				if (resultFile == null) {
					ret = -1;
				} else {
					ret = 0;
				}
			}
		}

		return ret;
	}
	
	public InputStream getInputStreamFormUrl(String urlFullPath) {
		InputStream inputStream = null;
		try {
			URL url = new URL(urlFullPath);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// Null when the url is malformed or the connection fails; otherwise the caller owns
			// the stream and must close it.
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
