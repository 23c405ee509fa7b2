/*
 * Backs a file-browser list, turning each FileEntity into either a file row (name, size, tick box
 * and file icon) or a folder row (folder name and icon). Rows are recycled through a ViewHolder
 * kept as the view tag, so each bind sets every text, check state and visibility again. All tick
 * boxes share one click listener, which the owner installs through setCbIsChooseOnClick before
 * rows are drawn. Each box carries its row position as its tag so that listener can find the
 * entity.
 */
package com.example.yzker.lazy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yzker.lazy.R;
import com.example.yzker.lazy.entity.FileEntity;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {

    private Context mContext;
    private List<FileEntity> fileEntityList;
    private LayoutInflater mInflater;
    /**
     * Starts empty, and nothing in this adapter adds to it or reads it.
     */
    public List<FileEntity> choosedFileEntityList;

    /**
     * Every row's tick box shares this listener; while it is still null the boxes get no click
     * handler.
     */
    private View.OnClickListener cbIsChooseOnClick;

    public void setCbIsChooseOnClick(View.OnClickListener cbIsChooseOnClick) {
        this.cbIsChooseOnClick = cbIsChooseOnClick;
    }

    public FileAdapter(Context mContext, List<FileEntity> fileEntityList) {
        this.fileEntityList = fileEntityList;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.choosedFileEntityList = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Files report type 1 and folders report type 0.
        return fileEntityList.get(position).getIsFile()?1:0;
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
        boolean isFile = fileEntity.getIsFile();
        ViewHolder viewHolder;
        if (view == null){
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.file_info, null);
            viewHolder.rlFile = (RelativeLayout) view.findViewById(R.id.rl_file);
            viewHolder.ivFile = (ImageView) view.findViewById(R.id.iv_file);
            viewHolder.ivFolder = (ImageView) view.findViewById(R.id.iv_folder);
            viewHolder.cbIsChoose = (CheckBox) view.findViewById(R.id.cb_isChoose);
            viewHolder.tvFileName = (TextView) view.findViewById(R.id.tv_fileName);
            viewHolder.tvFileSize = (TextView) view.findViewById(R.id.tv_fileSize);
            viewHolder.tvFolderName = (TextView) view.findViewById(R.id.tv_folderName);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled view may last have shown the other kind of row, so each branch sets the
        // visibility of all six views, not only the ones it shows.
        if (isFile){
            viewHolder.tvFileName.setText(fileEntity.getName());
            viewHolder.tvFileSize.setText(fileEntity.getSize());
            // The checked state is read from the entity on each bind, because a recycled box keeps
            // whatever state its previous row left it in.
            viewHolder.cbIsChoose.setChecked(fileEntity.getIsChoose());
            viewHolder.tvFileName.setVisibility(View.VISIBLE);
            viewHolder.tvFileSize.setVisibility(View.VISIBLE);
            viewHolder.cbIsChoose.setVisibility(View.VISIBLE);
            viewHolder.ivFile.setVisibility(View.VISIBLE);
            viewHolder.tvFolderName.setVisibility(View.GONE);
            viewHolder.ivFolder.setVisibility(View.GONE);
        }else {
            viewHolder.tvFolderName.setText(fileEntity.getName());
            viewHolder.tvFileName.setVisibility(View.GONE);
            viewHolder.tvFileSize.setVisibility(View.GONE);
            viewHolder.cbIsChoose.setVisibility(View.GONE);
            viewHolder.ivFile.setVisibility(View.GONE);
            viewHolder.tvFolderName.setVisibility(View.VISIBLE);
            viewHolder.ivFolder.setVisibility(View.VISIBLE);
        }
        // The tag is the position in fileEntityList, so the fourth row gets 3. Folder rows get a
        // tag and listener too, though their box is hidden.
        viewHolder.cbIsChoose.setTag(i);
        viewHolder.cbIsChoose.setOnClickListener(cbIsChooseOnClick);
        return view;
    }

    /**
     * Caches the child views found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder{
        public RelativeLayout rlFile;
        public ImageView ivFile, ivFolder;
        public CheckBox cbIsChoose;
        public TextView tvFileName, tvFileSize, tvFolderName;
    }
}
