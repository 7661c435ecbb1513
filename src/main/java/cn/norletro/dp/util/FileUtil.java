/*
 * Unpacks the bundled h5.zip into the H5 directory and offers helpers for directories under the
 * files directory, for streams and for deletion. The stored zip version is written only after
 * every entry is extracted, so an unpack cut short by an IOException is redone on the next call.
 * Each directory accessor creates its directory on demand.
 */
package cn.norletro.dp.util;

import android.content.Context;
import android.graphics.Bitmap;

import cn.norletro.dp.appliaction.MyApplication;

import com.fenlan.easyui.util.EasyUIManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件目录和H5包。构造时不取Context：MyApplication创建时就会new一个FileUtil。
 */
public class FileUtil {

    /**
     * 把assets里的H5包解压到APPUtil.getH5Dir()。已解压的版本和EasyUI配置的htmlVersion相同时不再解压。
     */
    public void UnzipAssets() {
        TokenUtil tokenUtil = new TokenUtil();
        String htmlVersion = EasyUIManage.getEasyUIManage().easyUIConfig.htmlVersion;
        // Equal versions mean this bundle is already unpacked; a changed htmlVersion triggers a
        // full re-extract.
        if (htmlVersion.equals(tokenUtil.getZipVersion())) {
            return;
        }
        File h5Dir = APPUtil.getH5Dir();
        // The old tree is removed first so that files dropped from a new bundle do not linger.
        deleteFile(h5Dir);
        try {
            ZipInputStream zipInputStream = new ZipInputStream(MyApplication.getInstance().getAssets().open("h5.zip"));
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File file = new File(h5Dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are created because a file entry may come before, or without, its
                    // directory entry.
                    file.getParentFile().mkdirs();
                    // copy closes the FileOutputStream but not the zip stream, and stops at the
                    // end of the current entry, so the loop goes on to the next entry.
                    copy(zipInputStream, new FileOutputStream(file));
                }
            }
            zipInputStream.close();
            tokenUtil.setZipVersion(htmlVersion);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Only out is closed; the caller keeps ownership of in.
        out.close();
    }

    //根据名称取mipmap资源id，没有时为0
    public static int getResource(String name) {
        Context context = MyApplication.getInstance();
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    private File dir(String name) {
        File dir = new File(MyApplication.getInstance().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    //apk下载目录
    public File apkFile() {
        return dir("apk");
    }

    //pdf下载目录
    public File PDF() {
        return dir("pdf");
    }

    //保存图片，返回保存的文件
    public File saveThePicture(Bitmap bitmap) {
        try {
            // createTempFile adds a unique part to the name, so repeated saves never overwrite
            // each other.
            File file = File.createTempFile("img", ".jpg", dir("picture"));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //删除文件或目录
    public boolean deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable path, which ends the recursion
        // there.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        // Children are deleted first because delete fails on a non-empty directory; the result
        // reports only this last delete.
        return file.delete();
    }
}
