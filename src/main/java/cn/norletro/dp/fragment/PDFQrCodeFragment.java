/*
 * Downloads a PDF from a URL into the app's PDF folder and shows a local PDF file with PDFView.
 * setPdfQrCodeUrl starts a DownLoaderTask that saves the file as "QRPDF" and is given this
 * fragment. showPDF renders a named file from the same folder. The content view is inflated once
 * in onCreate and reused by every onCreateView, so pdfView must exist before showPDF is called.
 */
package cn.norletro.dp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norletro.dp.R;
import cn.norletro.dp.util.DownLoaderTask;
import cn.norletro.dp.util.FileUtil;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PDFQrCodeFragment extends Fragment {
    FileUtil fileUtil = new FileUtil();
    public String pdfUrl;
    public PDFView pdfView;

    public void setPdfQrCodeUrl(String pdfQrCodeUrl){
        this.pdfUrl = pdfQrCodeUrl;
        // The task is given the folder path, the file name "QRPDF" and this fragment. The fragment
        // is reached through fileUtil, so the download needs no view.
        new DownLoaderTask(pdfUrl, fileUtil.PDF().getPath(),"QRPDF",this).execute();
    }
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view can still belong to the container from an earlier onCreateView. It is
        // removed from that parent here so it can be attached again.
        ViewGroup rootView = (ViewGroup) view.getParent();
        if (rootView != null) {
            // removeAllViewsInLayout removes every child of the old parent, not only this view,
            // and it does not request a new layout pass.
            rootView.removeAllViewsInLayout();
        }
        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here rather than in onCreateView keeps the same view and PDFView when the
        // fragment's view is destroyed and created again.
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_pdfqr_code,null);
        pdfView = (PDFView) view.findViewById(R.id.pdf_qr_view);
    }

    public void showPDF(String fileName){
        // A char '/' joins the folder and the file name, so showPDF("QRPDF") reads <PDF
        // folder>/QRPDF.
        File file = new File(fileUtil.PDF().getPath() + '/' + fileName);
        // Opens at the first page with annotations drawn. load() reads the file, so a missing file
        // shows up inside PDFView rather than as an exception here.
        pdfView.fromFile(file)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .load();

    }
}
