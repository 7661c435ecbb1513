/*
 * AsyncTask that downloads a URL into the out directory under the last segment of the URL path,
 * showing a horizontal ProgressDialog when a context is given. doInBackground calls download,
 * which publishes (0, length) to set the dialog maximum, then copy writes through
 * ProgressReportingOutputStream, whose write publishes the running byte count. onPostExecute
 * dismisses the dialog and, on success, casts the context to BaseTabBarViewController to open the
 * file. The result is -1 on failure, 0 when an existing file already has the expected size, and
 * otherwise the number of bytes copied.
 */
package cn.norletro.dp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.norletro.dp.activity.base.BaseTabBarViewController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoaderTaskProgressUtil extends AsyncTask<Void, Integer, Long> {
    private final String TAG = "DownLoaderTask";
    private URL mUrl;
    private File mFile;
    private ProgressReportingOutputStream mOutputStream;
    /**
     * Running total of bytes written, updated on the background thread in
     * ProgressReportingOutputStream.write.
     */
    private int mProgress = 0;
    private ProgressDialog mDialog;
    private Context mContext;
    private String fileName;

    public DownLoaderTaskProgressUtil(String url, String out, Context context) {
        if (context != null) {
            mDialog = new ProgressDialog(context);
            mContext=context;
        } else {
            mDialog = null;
        };
        try {
            mUrl = new URL(url);
            // For a URL whose getFile() is "/dl/app.apk", fileName is "app.apk"; any query string
            // stays part of getFile() and so of the name.
            fileName = new File(mUrl.getFile()).getName();
            mFile = new File(out, fileName);
            Log.d(TAG, "out=" + out + ", name=" + fileName+",mUrl.getFile()="+mUrl.getFile());
        } catch (MalformedURLException e) {
            // mUrl then stays null, so download returns -1 without connecting.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        if (mDialog != null) {
            mDialog.setTitle("下载中...");
            mDialog.setMessage(fileName);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                // 用户点击取消时调用
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back-press cancellation of the dialog cancels the task and interrupts its
                    // thread.
                    cancel(true);
                }
            });
            mDialog.show();
        }
    }

    @Override
    protected Long doInBackground(Void... v) {
        return download();
    }

    @Override
    protected void onProgressUpdate(Integer... v) {
        if (mDialog == null) {
            return;
        };
        // Two values come from download as (0, total): a total of -1 means unknown length and
        // switches to indeterminate mode. A single value is the cumulative byte count.
        if (v.length > 1) {
            int total = v[1];
            if (total == -1) {
                mDialog.setIndeterminate(true);
            } else {
                mDialog.setMax(v[1]);
            }
        } else {
            mDialog.setProgress(v[0]);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        };
        // Only a negative result counts as failure; a 0 result from a skipped download still opens
        // the file.
        if (isCancelled()) return;
        //下载失败时不打开安装包
        if (result < 0) {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        FileUtil fileUtil=new FileUtil();
        // The file is rebuilt from FileUtil.apkFile() plus the same name, so it matches the
        // download when out is that directory; mContext must be a non-null
        // BaseTabBarViewController for the cast below.
        String absoluteFileName =fileUtil.apkFile()+"/"+fileName;
        File file = new File(absoluteFileName);
        ((BaseTabBarViewController) mContext).openFile(file);
    }

    // 下载，失败时返回-1
    private long download() {
        URLConnection connection = null;
        int bytesCopied = 0;
        if (mUrl == null) {
            return -1;
        }
        try {
            connection = mUrl.openConnection();
            // getContentLength gives -1 when unknown, and a file length is never -1, so an
            // existing file is downloaded again in that case.
            int length = connection.getContentLength();
            //如果目录里已经有同名文件，且同名文件和目标文件的大小是相同的，则跳过下载
            if (mFile.exists() && length == mFile.length()) {
                Log.d(TAG, "file " + mFile.getName() + " already exits!!");
                return 0;
            }
            // FileOutputStream truncates any existing file of the same name.
            mOutputStream = new ProgressReportingOutputStream(mFile);
            publishProgress(0, length);
            bytesCopied = copy(connection.getInputStream(), mOutputStream);
            // With length 1000 and 800 bytes copied the result becomes -1; with length -1 any
            // count is accepted.
            if (bytesCopied != length && length != -1) {
                Log.e(TAG, "Download incomplete bytesCopied=" + bytesCopied + ", length" + length);
                bytesCopied = -1;
            };
        } catch (IOException e) {
            e.printStackTrace();
            bytesCopied = -1;
        } finally {
            // Null when the stream constructor threw; otherwise copy has already closed it through
            // its BufferedOutputStream.
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesCopied;
    }

    // 写入文件，读写出错时返回-1
    private int copy(InputStream input, OutputStream output) {
        // The buffers are all 256 bytes, so progress is published about once per 256 bytes read.
        byte[] buffer = new byte[256];
        BufferedInputStream in = new BufferedInputStream(input, 256);
        BufferedOutputStream out = new BufferedOutputStream(output, 256);
        int count = 0, n = 0;
        try {
            try {
                while ((n = in.read(buffer, 0, 256)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // The -1 then differs from any known length, so download also reports failure.
                count = -1;
            }
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    // 写入时回报进度的文件输出流
    private final class ProgressReportingOutputStream extends FileOutputStream {
        public ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
            // A single-value publishProgress makes onProgressUpdate call setProgress with this
            // total.
            mProgress += byteCount;
            publishProgress(mProgress);
        }
    }
}
