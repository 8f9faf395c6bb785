/*
 * Background thread that fetches one URL with Apache HttpClient. It streams the body into
 * cachePath plus ".temp", then renames that file to cachePath, so the final name appears only
 * after the body is fully written. While the temp file exists, WebAssetCache treats the path as
 * already downloading. Only a 200 response is kept. Protocol and I/O errors are printed and never
 * rethrown.
 */
package com.galteren.android.core.asset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class HttpDownloader extends Thread {
	
	private String httpUrl;
	private String cachePath;
	
	public HttpDownloader(String cachePath, String httpUrl) {
		this.cachePath = cachePath;
		this.httpUrl = httpUrl;
	}

	@Override
	public void run() {
		FileOutputStream outputStream = null;
		File tmpfile = null;
		try {
			// The name has to match WebAssetCache.createTempFilename, because isAlreadyDownloading
			// looks for exactly this file.
			tmpfile = new File(WebAssetCache.createTempFilename(cachePath));
			
			// Opening the stream creates the temp file before the request is sent, so the marker
			// also covers the time spent waiting on the network.
			outputStream = new FileOutputStream(tmpfile);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(httpUrl);
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode()==200) {
				HttpEntity httpEntity = response.getEntity();
				InputStream input = httpEntity.getContent();
				int bytesRead = 0;
		        	byte[] buffer = new byte[1024];
		        	// read returns -1 at end of stream. The > 0 test ends the loop on that value.
		        	while ((bytesRead = input.read(buffer)) > 0) {
		        		outputStream.write(buffer, 0, bytesRead);
		        	}
		        	// The stream is closed before the rename so all written bytes are in the file
		        	// it moves.
		        	outputStream.close();
		        	tmpfile.renameTo(new File(cachePath));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The temporary file is removed whether or not it was renamed
			if (tmpfile!=null) {
				tmpfile.delete();
			}
		}
	}
}
