/*
 * Lets the user browse the SD card from its root, tick entries and collect them in the static
 * choosedFileList before opening SendFileActivity. getFileAndFolder builds the listing for a path,
 * folders first and then files, and caches it in fileMap by path. Tapping a folder or pressing
 * Back loads that listing and installs a new FileAdapter over it. The current folder's full path
 * is kept as the title view's tag, and Back uses it to go up until it reaches rootPath. Checkbox
 * clicks come through onClick with the row position, which indexes the list currently shown.
 */
package com.example.yzker.lazy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yzker.lazy.adapter.FileAdapter;
import com.example.yzker.lazy.entity.FileEntity;
import com.example.yzker.lazy.util.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择发送文件界面
 */
public class ChooseFileSendActivity extends AppCompatActivity  implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Listings keyed by folder path. A cached list keeps its FileEntity objects, so the isChoose
     * flags set on them stay with that folder when the user leaves and comes back.
     */
    private Map<String,List<FileEntity>> fileMap;//文件map
    /**
     * The listing now shown. Both the checkbox branch and onItemClick index it by row position, so
     * it must be the same list the current adapter holds.
     */
    private List<FileEntity> fileEntityList;//文件List
    private FileEntity fileEntity;//文件实体
    /**
     * Public and static, so other classes can reach it without an instance. init replaces it with
     * an empty list on every onCreate.
     */
    public static List<FileEntity> choosedFileList;//已选中文件
    private ListView lvFile;//文件列表
    private FileAdapter fileAdapter;//适配器
    private TextView tvTitle;//标题
    private ImageView ivTitleLeft;//标题左图片
    /**
     * Back compares the title tag against this path to choose between finishing and going up one
     * level.
     */
    private String rootPath;//SD卡根目录
    private Button btnSend;//发送按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file_send);
        findView();//关联控件
        init();//初始化数据
    }

    /**关联控件*/
    private void findView(){
        lvFile=(ListView)findViewById(R.id.lv_file);
        tvTitle=(TextView)findViewById(R.id.tv_title);
        btnSend=(Button)findViewById(R.id.btn_send);
        ivTitleLeft=(ImageView)findViewById(R.id.iv_title_left);
    }

    /**初始化数据*/
    private void init(){
        rootPath= FileUtil.getSdCardPath();//得到sD卡根目录地址
        fileMap=new HashMap<>();//获得map实体
        choosedFileList=new ArrayList<>();//获得已经选中的文件List
        // This must run before the adapter is built, because it assigns the fileEntityList that
        // the adapter wraps.
        getFileAndFolder(rootPath);//根据跟目录得到文件和文件件列表
        tvTitle.setText(R.string.gen);//设置标题为跟目录
        // The text shows a label while the tag holds the full path; onKeyDown and onItemClick read
        // and update the tag.
        tvTitle.setTag(rootPath);//设置标题位置tag跟目录路径
        fileAdapter =new FileAdapter(ChooseFileSendActivity.this, fileEntityList);
        fileAdapter.setCbIsChooseOnClick(ChooseFileSendActivity.this);
        lvFile.setAdapter(fileAdapter);
        lvFile.setOnItemClickListener(this);
        btnSend.setOnClickListener(this);
        ivTitleLeft.setOnClickListener(this);
    }

    /**
     * 得到此路径下文件夹和File
     * @param path
     */
    public void getFileDir(String path){
        // Lists files and folders together, in listFiles order, and gives every entry a size,
        // folders included.
        fileEntityList=new ArrayList<>();
        try {
            File f = new File(path);

            File[] files = f.listFiles();

            // listFiles gives null when the path is not a readable directory. In that case the
            // list stays empty and an empty adapter is installed.
            if (!(files == null)) {
                for (File file : files) {

                    fileEntity = new FileEntity();

                    fileEntity.setName(file.getName());

                    fileEntity.setPathName(file.getPath());

                    //得到文件大小
                    double size = file.length();//得到文件大小
                    DecimalFormat df =new DecimalFormat("#.###");
                    size=size/(1024);//转化成KB
                    // The unit switches once the size reaches 1 KB. For example, 512 bytes becomes
                    // 0.5, shown as "0.5KB", and 2048 bytes becomes 2 KB, then 0.001953 MB, shown
                    // as "0.002MB".
                    if(size<1){
                        fileEntity.setSize(df.format(size)+"KB");//设置文件大小
                    }else{
                        size=size/(1024);//转化成MB
                        fileEntity.setSize(df.format(size)+"MB");//设置文件大小
                    }
                    if(file.isFile()){
                        fileEntity.setIsFile(true);
                    }else{
                        fileEntity.setIsFile(false);
                    }
                    fileEntityList.add(fileEntity);
                }//for循环
                fileAdapter.notifyDataSetChanged();
            }

            fileAdapter =new FileAdapter(ChooseFileSendActivity.this, fileEntityList);
            fileAdapter.setCbIsChooseOnClick(ChooseFileSendActivity.this);
            lvFile.setAdapter(fileAdapter);


        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * 得到此路径下文件夹
     * @param path
     */
    private void getFolder(String path){
        // Appends only directories to fileEntityList, with no size set. Callers must give it a
        // fresh list first, or entries pile up on the old one.
        try{
            File f=new File(path);
            File[] files=f.listFiles();
            Log.d("=============", files.length+"");
            if(!(files==null))
            {
                for (File file : files) {
                    if (file.isDirectory()) {
                        fileEntity = new FileEntity();
                        fileEntity.setIsFile(false);//是否为文件
                        fileEntity.setName(file.getName());//文件名
                        fileEntity.setPathName(file.getPath());//文件路径
                        fileEntityList.add(fileEntity);
                    }
                }//for
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 得到此路径下文件
     * @param path
     */
    private void getFile(String path){
        try{
            File f=new File(path);
            File[] files=f.listFiles();
            // Appends only plain files after the folders that getFolder added, so folders are
            // listed first.
            if(!(files==null))
            {
                for (File file : files) {
                    if (file.isFile()) {
                        fileEntity = new FileEntity();
                        fileEntity.setIsFile(true);//是否为文件
                        fileEntity.setName(file.getName());//文件名
                        fileEntity.setPathName(file.getPath());//文件路径
                        double size = file.length();//得到文件大小
                        DecimalFormat df =new DecimalFormat("#.###");
                        size=size/(1024);//转化成KB
                        // The unit switches at 1024 KB. For example, 500000 bytes is 488.28125 KB,
                        // shown as "488.281KB", and 3145728 bytes is 3072 KB, so it becomes "3MB".
                        if(size<1024){
                            fileEntity.setSize(df.format(size)+"KB");//设置文件大小
                        }else{
                            size=size/(1024);//转化成MB
                            fileEntity.setSize(df.format(size)+"MB");//设置文件大小
                        }
                        fileEntityList.add(fileEntity);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 得到此路径下文件和文件件
     * @param path
     */
    private void getFileAndFolder(String path){
        // Before anything is cached, the path is scanned. Afterwards the cached list is used, but
        // a path that is missing or cached as empty is scanned again, so an empty folder is
        // rescanned on every visit.
        if(fileMap==null||fileMap.size()==0){
            fileEntityList=new ArrayList<>();
            getFolder(path);
            getFile(path);
        }else{
            fileEntityList= fileMap.get(path);
            if(fileEntityList==null||fileEntityList.size()==0){
                fileEntityList=new ArrayList<>();
                getFolder(path);
                getFile(path);
            }
        }
        // Stores even an empty list, so the cache is never empty after the first call.
        fileMap.put(path,fileEntityList);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //发送按钮
            case R.id.btn_send:
                // Send needs at least one ticked entry; otherwise the user only sees a hint.
                if(choosedFileList.size()==0){
                    Toast.makeText(ChooseFileSendActivity.this,R.string.pleaseChoose,Toast.LENGTH_LONG).show();
                }else{
                    Intent intent=new Intent(ChooseFileSendActivity.this, SendFileActivity.class);
                    startActivity(intent);
                }
                break;

            //文件选择CheckBox
            case R.id.cb_isChoose:
                CheckBox c=(CheckBox)v;
                Object tag=c.getTag();
                // Only an Integer tag is taken as the row position; any other tag leaves the
                // selection unchanged.
                if(tag!=null&&tag instanceof Integer){
                    int position=(int)tag;
                    FileEntity file=fileEntityList.get(position);
                    fileEntityList.get(position).setIsChoose(c.isChecked());//设置选中
                    if(c.isChecked()){
                        choosedFileList.add(file);
                    }else{
                        // remove drops the first element equal to this entity, so unticking
                        // removes the entry that ticking added.
                        choosedFileList.remove(file);
                    }
                    // The button text shows the running count; for example, two ticked entries
                    // give "发送(2)".
                    btnSend.setText("发送("+choosedFileList.size()+")");
                }
                break;
            //标题栏左图标
            case R.id.iv_title_left:
                finish();
                break;
        }

    }



    /**
     * Back either finishes at the root or moves up one folder.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String path=(String)tvTitle.getTag();
            if(path.equals(rootPath)){
                finish();
            }else{
                // The parent path is cut at the last "/". For example, "/storage/emulated/0/DCIM"
                // gives "/storage/emulated/0", and the title then shows "0".
                String parentPath=path.substring(0,path.lastIndexOf("/"));
                getFileAndFolder(parentPath);
                fileAdapter.notifyDataSetChanged();
                fileAdapter =new FileAdapter(ChooseFileSendActivity.this, fileEntityList);
                fileAdapter.setCbIsChooseOnClick(ChooseFileSendActivity.this);
                lvFile.setAdapter(fileAdapter);
                tvTitle.setText(parentPath.substring(parentPath.lastIndexOf("/")+1));
                tvTitle.setTag(parentPath);
            }
        }
        return false;
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list the current adapter was built from.
        String path= fileEntityList.get(position).getPathName();
        File file=new File(path);
        // Only a folder changes the list, the title and the tag, so Back still goes up from the
        // folder shown.
        if(file.isDirectory()){
            getFileAndFolder(path);
            tvTitle.setText(file.getName());
            tvTitle.setTag(file.getPath());
        }

        // This runs for files too. A tapped file leaves fileEntityList unchanged, so the same
        // entries are shown again under a new adapter.
        fileAdapter.notifyDataSetChanged();
        fileAdapter =new FileAdapter(ChooseFileSendActivity.this, fileEntityList);
        fileAdapter.setCbIsChooseOnClick(ChooseFileSendActivity.this);
        lvFile.setAdapter(fileAdapter);

    }



}
