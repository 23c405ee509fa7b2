/*
 * Lists files kept on the server for later download, showing each file's name and upload time
 * beside a copy label. The adapter is itself the label's click listener. getView tags each label
 * with its row position, and onClick uses that tag to find the file. It then puts a download link
 * for that file, built from HttpUtil.serviceUrl, on the clipboard.
 */
package com.example.yzker.lazy.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yzker.lazy.R;
import com.example.yzker.lazy.entity.OffLineFile;
import com.example.yzker.lazy.net.HttpUtil;

import java.util.List;

public class OffLineFileAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private List<OffLineFile> fileEntityList;
    private LayoutInflater mInflater;
    /**
     * Each getView call overwrites this with the row being bound, so it holds whichever row was
     * bound last. That is why onClick finds its file by the tag instead.
     */
    OffLineFile fileEntity;
    ClipboardManager clipboardManager;


    public OffLineFileAdapter(Context mContext, List<OffLineFile> fileEntityList) {
        this.fileEntityList = fileEntityList;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return fileEntityList.size();
    }

    @Override
    public Object getItem(int i) {
        return fileEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        fileEntity = fileEntityList.get(i);
        ViewHolder viewHolder;
        if (view == null){
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.file_offline_info, null);
            viewHolder.tvFileName = (TextView) view.findViewById(R.id.tv_fileName);
            viewHolder.tvUploadTime = (TextView) view.findViewById(R.id.tv_uploadTime);
            viewHolder.tvCopyHttp = (TextView) view.findViewById(R.id.tv_copyHttp);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tvFileName.setText(fileEntity.getFileName());
        viewHolder.tvUploadTime.setText(fileEntity.getUploadTime());
        // A recycled label gets the new position here, so a click resolves to the row currently
        // shown and not the one the view first held.
        viewHolder.tvCopyHttp.setTag(i);
        viewHolder.tvCopyHttp.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_copyHttp:
                // The tag is the boxed int position set in getView.
                OffLineFile clickedFile = fileEntityList.get((Integer) view.getTag());
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The file path is appended to the link exactly as stored, on the service in use.
                cmb.setText(HttpUtil.serviceUrl + "android_download.do?filePath=" + clickedFile.getFilePath());
                // Confirms the copy with a long toast.
                Toast.makeText(mContext, "复制成功！可在电脑粘贴下载！", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    class ViewHolder{
        public TextView tvFileName, tvUploadTime, tvCopyHttp;
    }
}
