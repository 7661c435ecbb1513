/*
 * Downloads one URL on the AsyncTask background thread. Back on the main thread it hands the saved
 * file name to the given fragment when tag asks for it.
 */
package cn.norletro.dp.util;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import cn.norletro.dp.fragment.PDFQrCodeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * 把url下载到out目录（文件名取url的最后一段）；tag为"QRPDF"时下载完交给PDFQrCodeFragment显示
 */
public class DownLoaderTask extends AsyncTask<Void, Void, String> {
    private String url;
    private String out;
    private String tag;
    private Fragment fragment;

    public DownLoaderTask(String url, String out, String tag, Fragment fragment) {
        this.url = url;
        this.out = out;
        this.tag = tag;
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            URL mUrl = new URL(url);
            // The name comes from the URL path only, so a query is dropped:
            // .../files/report.pdf?x=1 saves as report.pdf.
            String fileName = new File(mUrl.getPath()).getName();
            FileUtil.copy(mUrl.openStream(), new FileOutputStream(new File(out, fileName)));
            return fileName;
        } catch (IOException e) {
            e.printStackTrace();
            // A null result makes onPostExecute do nothing.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String fileName) {
        // When tag is QRPDF the fragment must be a PDFQrCodeFragment, or the cast throws.
        if (fileName != null && "QRPDF".equals(tag)) {
            ((PDFQrCodeFragment) fragment).showPDF(fileName);
        }
    }
}
