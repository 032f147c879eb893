/*
 * Keeps a list of active transfers. upload() and download() each build a file object, wrap it in a
 * WsFileClient with the shared notify callback, add it to the list and open the connection. The
 * list is guarded by its own lock. A timer fires 2 s after construction and then every 30 s, and
 * run() drops each client whose onTimer() returns false. changeUser() picks a per-user download
 * folder, and download targets are resolved under it and refused if they fall outside it.
 */
package com.obbenix.base.common.ws.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WsTransManager extends TimerTask {
	/**
	 * Handed to each client when it is created, so changing it later does not reach clients
	 * already running.
	 */
	WsWebNotify wsWebNotify;	//用于通讯
	public final List<WsFileClient> clients = new LinkedList<>();
	private final Timer timer = new Timer();
	private final String downloadRootPath;
	private String downloadPath;
	private long currentUserId;

	public WsTransManager(String rootPath) {
		this.downloadRootPath = rootPath + "/download";
		this.downloadPath = this.downloadRootPath;
		// The timer thread starts here and runs this object as its task until shutdown().
		timer.schedule(this, 2000, 30000);
	}

	public void setWsWebNotify(WsWebNotify wsWebNotify) {
		this.wsWebNotify = wsWebNotify;
	}

	public WsWebNotify getWsWebNotify() {
		return wsWebNotify;
	}

	/**
	 * currentUserId starts at 0, so changeUser(0) keeps the root folder and creates nothing.
	 */
	public void changeUser(long userId) {
		if (this.currentUserId != userId) {
			this.currentUserId = userId;
			this.downloadPath = this.downloadRootPath + "/" + userId;
			File path = new File(downloadPath);
			path.mkdirs();
		}
	}

	/**
	 * Closes only the first client whose message id matches; an empty id or no match returns
	 * false.
	 */
	public boolean removeClient(String clientId) {
		if (UtilPub.isNotEmpty(clientId)) {
			synchronized (clients) {
				for (WsFileClient client : clients) {
					if (client.sameMessageId(clientId)) {
						client.close();
						return true;
					}

				}
			}
		}
		return false;
	}

	/**
	 * Returns false only when the source is missing or is not a regular file.
	 */
	public boolean upload(String url, String authorization, String clientId, String token,
						  String sourcePath, int sourceOffset, String targetPath, boolean notify, String keep) {
		WsFileUpload pFile = createUploadFile(clientId, token, sourcePath, sourceOffset, targetPath, notify, keep);

		if (pFile != null) {
			WsFileClient client = new WsFileClient(pFile, wsWebNotify);

			this.addClient(client);
			client.open(url, authorization);
			return true;
		}
		return false;
	}

	private WsFileUpload createUploadFile(String clientId, String token,
										  String sourcePath, int sourceOffset,
										  String targetPath, boolean notify, String keep) {
		File file = new File(sourcePath);
		if (file.exists() && file.isFile()) {
			// An offset past the end of the file restarts from 0; an offset equal to the length is
			// kept.
			if (sourceOffset > file.length()) {  //不能续传，多传
				sourceOffset = 0;
			}
			// Decoding the file only serves to read its size; a non-image gives null and is sent
			// as 0 by 0. targetPath goes into the fileName slot, so an empty one falls back to the
			// source file's name.
			Bitmap bmp = BitmapFactory.decodeFile(sourcePath);  //返回空的，宽高不存在
			if (bmp != null) {
				return new WsFileUpload(clientId, token, sourcePath, sourceOffset, (int) file.length(), file.lastModified(),
						bmp.getWidth(), bmp.getHeight(), 0, "", targetPath,
						notify, keep);
			} else {
				return new WsFileUpload(clientId, token, sourcePath, sourceOffset, (int) file.length(), file.lastModified(),
						0, 0, 0, "", targetPath,
						notify, keep);
			}
		} else {
			return null;
		}
	}

	public boolean download(String url, String authorization, String clientId, String token,
							String targetPath, String sourcePath, int offset, int fileSize) {
		WsFileDownload pFile = createDownloadFile(clientId, token, sourcePath, targetPath, offset, fileSize);
		if (pFile != null) {
			WsFileClient client = new WsFileClient(pFile, wsWebNotify);

			this.addClient(client);
			client.open(url, authorization);
			return true;
		}
		return false;
	}

	private WsFileDownload createDownloadFile(String clientId, String token,
											  String relativePath, String keepPath,
											  int offset, int fileSize) {
		String filePath = makeFilePath(relativePath);
		if (!isInsideDownloadPath(filePath)) {
			return null;
		}
		// Resuming needs a ".~tmp" partial file at least offset bytes long; otherwise the download
		// starts over.
		if (offset > 0) {
			File file = new File(filePath + ".~tmp");

			if (!file.exists() || !file.isFile()) {
				offset = 0;
			} else if (offset > file.length()) {
				offset = 0;
			}
		}
		return new WsFileDownload(clientId, token, keepPath, filePath, offset, fileSize);
	}

	/**
	 * Canonical paths resolve ".." and links, and the trailing separator keeps "download/12" from
	 * matching "download/123". The base folder itself is rejected.
	 */
	private boolean isInsideDownloadPath(String filePath) {
		try {
			String base = new File(this.downloadPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Avoids overwriting: if "a/b.jpg" exists it tries "a/b (1).jpg", "a/b (2).jpg" and so on;
	 * "notes" becomes "notes (1)". After 999 tries the last name is returned even if it exists.
	 */
	private String makeFilePath(String relativePath) {
		int nPos = relativePath.lastIndexOf(".");
		String path = relativePath;
		String name = relativePath;
		int index = 1;

		if (nPos >= 0) {
			path = relativePath.substring(0, nPos);
			name = relativePath.substring(nPos);
		} else {
			name = "";
		}
		String filePath = this.downloadPath + "/" + relativePath;
		while (index < 1000 && new File(filePath).exists()) {
			filePath = String.format("%s/%s (%d)%s", this.downloadPath, path, index, name);
			index += 1;
		}
		return filePath;
	}

	private void addClient(WsFileClient client) {
		synchronized (clients) {
			clients.add(client);
		}
	}

	/**
	 * Stops the timer before closing every client, then empties the list.
	 */
	public void shutdown() {
		timer.cancel();
		synchronized (clients) {
			for (WsFileClient client : clients) {
				client.close();
			}
			clients.clear();
		}
	}

	@Override
	public void run() {
		synchronized (clients) {
			// removeIf needs API 24, so on older devices no client is ever pruned.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				clients.removeIf(client -> !client.onTimer());
			}
		}
	}
}
