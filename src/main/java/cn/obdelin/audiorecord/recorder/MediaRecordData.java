/*
 * Records microphone audio as AMR narrowband to a file path while reporting loudness. startRecord
 * configures and starts a MediaRecorder, then starts a self-rescheduling Handler loop that turns
 * the recorder's peak amplitude into decibels and passes it to IDataCallBack. stopRecord ends that
 * loop, stops and releases the recorder and returns the elapsed milliseconds. The recorder field
 * is null whenever no recording is active, and both methods rely on that.
 */
package cn.obdelin.audiorecord.recorder;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaRecordData {

    private Activity rxActivity;
    private File file;
    private final String TAG = "MediaRecord";
    private String filePath;
    private MediaRecorder mMediaRecorder;
    // 录音最长限制
    public final static int MAX_LENGTH = 1000 * 60 * 10;// 最大录音时长1000*60*10;

    /**
     * Taken only after start() succeeds, so the duration returned by stopRecord excludes prepare
     * time.
     */
    private long startTime;
    private long endTime;

    //成员变量
    private int BASE = 1;
    private int SPACE = 15;// 间隔取样时间
    private IDataCallBack callBack;

    //动态获取音量
    private final Handler mHandler = new Handler();
    /**
     * Posted to mHandler, which the no-argument Handler constructor binds to the looper of the
     * creating thread, so level callbacks run on that thread.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * This constructor leaves file and callBack null and writes the recording to /dev/null; no
     * levels are reported and nothing is deleted on stop.
     */
    public MediaRecordData() {
        filePath = "/dev/null";
    }

    public MediaRecordData(File file, Activity rxActivity, IDataCallBack callBack) {
        this.callBack = callBack;
        this.rxActivity = rxActivity;
        this.file = file;
        filePath = file.getAbsolutePath();
    }

    // 这里开始录音，返回是否已开始
    public boolean startRecord() {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            // 这里的顺序不能变幻
            mMediaRecorder
                    .setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);

            // 1000*60*10 = 600000 ms, so the recorder itself caps a recording at ten minutes.
            mMediaRecorder.setMaxDuration(MAX_LENGTH);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = System.currentTimeMillis();
            updateMicStatus();
            Log.i("ACTION_START", "startTime" + startTime);
            return true;
        } catch (IllegalStateException e) {
            Log.i(TAG,
                    "call startAmr(File mRecAudioFile) failed!"
                            + e.getMessage());
        } catch (IOException e) {
            Log.i(TAG,
                    "call startAmr(File mRecAudioFile) failed!"
                            + e.getMessage());
        }
        // prepare 或 start 失败：释放录音器，stopRecord 就不会对未开始的录音器调用 stop
        mMediaRecorder.release();
        mMediaRecorder = null;
        return false;
    }

    // 录音结束
    public long stopRecord() {
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        if (file != null && file.exists()) {
            file.delete();
        }
        // Returns 0 when startRecord was never called, failed, or stop already ran, since each of
        // these leaves the field null.
        if (mMediaRecorder == null)
            return 0L;
        endTime = System.currentTimeMillis();
        Log.i("ACTION_END", "endTime" + endTime);
        mMediaRecorder.stop();
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
        Log.i("ACTION_LENGTH", "Time" + (endTime - startTime));

        // Wall-clock difference, e.g. a start at 1000 and a stop at 4500 gives 3500 ms.
        return endTime - startTime;
    }

    //更新当前音量
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // getMaxAmplitude gives the peak since the previous call; with BASE 1, an amplitude of
            // 1000 gives 20*log10(1000) = 60 dB.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;
            // Ratios of 1 or less, including silence at 0, report 0 instead of a zero or negative
            // logarithm.
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
            }
            if (callBack != null) {
                callBack.callBack((float) db);
            }
            Log.d(TAG, "分贝值：" + db);
        }
        // Reschedules itself every SPACE ms (15) on mHandler's thread until stopRecord removes it.
        mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
    }

    /**
     * Receives each decibel reading as a float, about every 15 ms while recording.
     */
    public interface IDataCallBack {
        void callBack(float msg);
    }
}
