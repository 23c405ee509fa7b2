/*
 * Shows the progress of file transfers, turning each FileEntity into a row with its name, its size
 * and a status that is either an icon or a percentage ring. The status comes from getIsSuccess:
 * three set codes each pick an icon, and any other value is passed to the ring as a percent. The
 * list is held by reference, so changes to it show once the adapter is told its data changed.
 */
package com.example.yzker.lazy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yzker.lazy.R;
import com.example.yzker.lazy.entity.FileEntity;
import com.example.yzker.lazy.view.PercentageRing;

import java.util.List;

public class FileTransferAdapter extends BaseAdapter {

    private Context mContext;
    private List<FileEntity> fileEntityList;
    private LayoutInflater mInflater;

    public FileTransferAdapter(Context mContext, List<FileEntity> fileEntityList) {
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
        FileEntity fileEntity = fileEntityList.get(i);
        ViewHolder viewHolder;
        // a fresh row is inflated every time, recycled views are not reused
        if (true){
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.file_transfer_info, null);
            viewHolder.ivFile = (ImageView) view.findViewById(R.id.iv_file);
            viewHolder.ivSendState = (ImageView) view.findViewById(R.id.iv_sendState);
            viewHolder.pbSend = (ProgressBar) view.findViewById(R.id.pb_send);
            viewHolder.tvFileName = (TextView) view.findViewById(R.id.tv_fileName);
            viewHolder.tvFileSize = (TextView) view.findViewById(R.id.tv_fileSize);
            viewHolder.tvSendFileSize = (TextView) view.findViewById(R.id.tv_sendFileSize);
            viewHolder.prCircle = (PercentageRing) view.findViewById(R.id.pr_circle);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tvFileName.setText(fileEntity.getName());
        // Code 101 shows the success icon and hides the ring.
        if (fileEntity.getIsSuccess() == 101){
            viewHolder.ivSendState.setBackground(mContext.getResources().getDrawable(R.drawable.send_success));
            viewHolder.ivSendState.setVisibility(View.VISIBLE);
            viewHolder.prCircle.setVisibility(View.GONE);
        }else if (fileEntity.getIsSuccess() == -1){
            viewHolder.ivSendState.setBackground(mContext.getResources().getDrawable(R.drawable.send_wait));
            viewHolder.ivSendState.setVisibility(View.VISIBLE);
            viewHolder.prCircle.setVisibility(View.GONE);
        }else if (fileEntity.getIsSuccess() == -2){
            viewHolder.ivSendState.setBackground(mContext.getResources().getDrawable(R.drawable.send_error));
            viewHolder.ivSendState.setVisibility(View.VISIBLE);
            viewHolder.prCircle.setVisibility(View.GONE);
        }else {
            viewHolder.ivSendState.setVisibility(View.GONE);
            viewHolder.prCircle.setVisibility(View.VISIBLE);
            viewHolder.prCircle.setTargetPercent(fileEntity.getIsSuccess());
        }
        viewHolder.tvFileSize.setText(fileEntity.getSize());
        return view;
    }

    /**
     * Holds the row's child views. pbSend and tvSendFileSize are found at inflation but getView
     * does not update them.
     */
    class ViewHolder{
        public ImageView ivFile, ivSendState;
        public PercentageRing prCircle;
        public TextView tvFileName, tvFileSize, tvSendFileSize;
        public ProgressBar pbSend;
    }
}
