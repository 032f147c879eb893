/*
 * Follows one DownloadManager task, identified by the ID given to the constructor. Each broadcast
 * it receives triggers a query of that task, and the progress percent and status are logged. On
 * success it either shows a toast naming the user's download folder or opens the finished file
 * through FileOpen. The showAlert flag chooses between those two outcomes.
 */
package com.obbenix.base.common.file;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.obbenix.base.tool.FileUtils;

import java.io.File;

public class DownLoadReceiver extends BroadcastReceiver {

    private String mTag = getClass().getSimpleName();
    //下载管理器 获取到了 便于后续操作
    private DownloadManager downloadManager;
    //下载的ID
    private long mTaskId;
    private Context mContext;
    private String mFileName;
    private String mUserId;
    /**
     * True shows a toast on success; false opens the downloaded file instead.
     */
    private boolean showAlert;

    public DownLoadReceiver( Context context,
                                   DownloadManager manager,
                                   long taskId,
                                   String fileName,
                                   String userId,
                                   boolean show) {
        downloadManager = manager;
        mTaskId = taskId;
        mContext = context;
        mFileName = fileName;
        mUserId = userId;
        showAlert = show;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.err.println("循环进度");
        // The intent is not examined. Any broadcast this receiver is registered for leads to a
        // fresh query of mTaskId.
        checkDownloadStatus(context);//检查下载状态
    }
    //检查下载状态
    private void checkDownloadStatus(Context context) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);//筛选下载任务，传入任务ID，可变参数
        Cursor c = downloadManager.query(query);
        // When the query returns no row, for example an unknown or removed task ID, nothing is
        // reported and the cursor is simply closed.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int downloadedIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long total = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long downloaded = c.getLong(downloadedIndex);
            // Percent done. The multiply by 100L happens in long before the divide, e.g. 512 of
            // 2048 bytes gives 51200 / 2048 = 25. A total of 0 (an empty file) gives 0.
            int value = total == 0 ? 0 : (int)(downloaded  * 100L / total);
            System.err.println("speed:" + value);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    System.out.println(">>>下载暂停");
                    break;
                case DownloadManager.STATUS_PENDING:
                    System.out.println(">>>下载延迟");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    System.out.println(">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    System.out.println(">>>下载完成");
                    // The toast names the FileUtils.downloadDir folder. The other branch looks for
                    // mFileName under FileUtils.pictrueDirExists; both folders are derived from
                    // mUserId.
                    if (showAlert) {
                        Toast.makeText(context, "示例公司：保存到：" + FileUtils.downloadDir(mUserId) + " 文件夹", Toast.LENGTH_SHORT).show();
                    } else {
                        File imgFile = new File(FileUtils.pictrueDirExists(mUserId), mFileName);
                        FileOpen.openFile(context, imgFile);
                        Log.d("文件", "存在：" + imgFile.exists() + "路径" + imgFile.getPath());
                    }
                    c.close();
                    break;
                // A failed download is only logged; there is no retry and no message to the user.
                case DownloadManager.STATUS_FAILED:
                    System.out.println(">>>下载失败");
                    break;
            }
        }
        c.close();
    }
}
