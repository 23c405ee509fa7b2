/*
 * Lets the user browse device storage from the directory FileUtil reports as the SD card root,
 * pick one file and hand it to UploadFileService. onCreate binds the views, and init lists the
 * root. Each directory visit goes through getFileAndFolder, which fills fileEntityList with
 * folders first and then files, and caches that list in fileMap by path; a fresh FileAdapter is
 * then set on the list. The title's tag carries the path being shown, and onKeyDown walks up from
 * it by trimming the last path segment. The chosen file is held in the static chooseFile across
 * these steps and cleared when the screen is left.
 */
package com.example.yzker.lazy;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.example.yzker.lazy.net.HttpUtil;
import com.example.yzker.lazy.service.UploadFileService;
import com.example.yzker.lazy.util.DateUtil;
import com.example.yzker.lazy.util.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示手机中的文件
 */
public class OffLineFileActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * The list the adapter is showing; the same object is stored in fileMap under its path, and
     * checkbox tags and item positions index into it.
     */
    private List<FileEntity> fileEntityList;//存放各个文件实体类的列表
    /**
     * Scratch entity used by each listing loop; a new instance is assigned before each add, so
     * entries never share an object.
     */
    private FileEntity fileEntity;
    private FileAdapter fileAdapter;
    private ListView lvFile;//手机文件列表
    private TextView tvTitle;//标题栏文本框
    private Button btnUpload;//上传按钮
    private String rootPath;//sd卡根目录路径
    private ImageView ivTitleLeft;//标题栏回退按钮
    private TextView tvTitleRight;//标题栏点击查看已上传文件
    /**
     * Parameters for the usage record; cleared and refilled on each tap of the right title text.
     */
    private Map<String, String> reqMap = new HashMap<>();
    private SharedPreferences spPhoneInfo;//获取手机信息，包含meid
    /**
     * Static, so it outlives this activity instance; it is set only by a checkbox and cleared by
     * unchecking, the title back button, or back pressed at the root.
     */
    public static FileEntity chooseFile=null;//用于记录用户选择上传的文件
    /**
     * Keyed by absolute directory path and created per screen; a path whose cached list is
     * non-empty is not reread from disk, so files added later do not show while this screen lives.
     */
    private Map<String ,List<FileEntity>> fileMap;//存储已经访问过的文件列表，提高效率

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_line_file);
        // findView must run before init, because init configures the views it binds.
        findView();
        init();
    }


    /**
     * 加载界面按钮
     */
    private void findView() {
        lvFile = (ListView) findViewById(R.id.lv_file);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnUpload = (Button) findViewById(R.id.btn_upload);
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvTitleRight=(TextView) findViewById(R.id.tv_title_right);
    }

    /**
     * 初始化数据
     */
    private void init() {
        rootPath = FileUtil.getSdCardPath();
        fileMap=new HashMap<>();
        spPhoneInfo=getSharedPreferences("phoneInfo",MODE_PRIVATE);
        // Lists the root before the adapter is built, so the adapter starts with the root's
        // entries.
        getFileAndFolder(rootPath);
        tvTitle.setText(R.string.gen);
        // The tag holds the real path, while the text holds only a label; back navigation reads
        // the tag.
        tvTitle.setTag(rootPath);
        fileAdapter = new FileAdapter(this, fileEntityList);
        //控制listview中checkbox的点击事件
        fileAdapter.setCbIsChooseOnClick(this);
        lvFile.setAdapter(fileAdapter);
        lvFile.setOnItemClickListener(this);
        btnUpload.setOnClickListener(this);
        ivTitleLeft.setOnClickListener(this);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.myOffLineFile);
        tvTitleRight.setOnClickListener(this);
    }


    /**
     * 为fileAdapter重新赋值，并为其设置点击事件
     * @param filePath 文件路径
     */
    public void getFileDir(String filePath){
        // Lists every entry of filePath, files and folders mixed in listFiles order, into a new
        // list without using fileMap, then replaces the adapter. Sizes under 1 KB show in KB,
        // otherwise in MB: 512 bytes is 0.5 and gives "0.5KB"; 3,145,728 bytes is 3072 KB and
        // gives "3MB".
        fileEntityList = new ArrayList<>();
        try {
            File f = new File(filePath);
            File[] files = f.listFiles();// 列出所有文件
            // listFiles returns null when the path is not a readable directory; the list then
            // stays empty and an empty adapter is set.
            if (files != null) {
                int count = files.length;
                for (int i = 0; i < count; i++) {
                    File file = files[i];
                    fileEntity = new FileEntity();
                    fileEntity.setName(file.getName());
                    fileEntity.setPathName(file.getPath());
                    // "#.###" keeps at most three decimals and drops trailing zeros, so 1.5 prints
                    // as "1.5" and 2.0 as "2".
                    DecimalFormat df = new DecimalFormat("#.###");
                    double size = file.length()/1024.0;
                    if (size<1) {//小于1KB时按KB显示
                        fileEntity.setSize(df.format(size) + "KB");
                    } else {
                        fileEntity.setSize(df.format(size/1024) + "MB");
                    }
                    if (file.isFile()) {
                        fileEntity.setIsFile(true);
                    } else {
                        fileEntity.setIsFile(false);
                    }
                    fileEntityList.add(fileEntity);
                }
                fileAdapter.notifyDataSetChanged();
            }
            fileAdapter= new FileAdapter(this,fileEntityList);
            fileAdapter.setCbIsChooseOnClick(this);
            lvFile.setAdapter(fileAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获得该路径下的文件夹列表，并存入fileEntityList
    private void getFolder(String folderPath) {
        try {
            File f = new File(folderPath);
            File[] files = f.listFiles();// 列出所有文件
            Log.d("=============",files.length+"");
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        fileEntity = new FileEntity();
                        fileEntity.setIsFile(false);
                        fileEntity.setName(file.getName());
                        fileEntity.setPathName(file.getPath());
                        fileEntityList.add(fileEntity);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //获取该路径下的文件列表，排除非文件，并将存入fileEntityList
    private void getFile(String filePath) {
        try {
            File f = new File(filePath);
            File[] files = f.listFiles();// 列出所有文件
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        fileEntity = new FileEntity();
                        fileEntity.setIsFile(true);
                        fileEntity.setName(file.getName());
                        fileEntity.setPathName(file.getPath());
                        DecimalFormat df = new DecimalFormat("#.###");
                        double size = file.length()/1024.0;
                        if (size<1024) {//小于1MB时按KB显示
                            fileEntity.setSize(df.format(size) + "KB");
                        } else {
                            size=size/1024.0;
                            fileEntity.setSize(df.format(size) + "MB");
                        }
                        fileEntityList.add(fileEntity);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure is printed and keeps the entries added so far.
            ex.printStackTrace();
        }
    }

    /**
     * 1.若fileMap为空，直接读取该路径下的文件夹和文件
     * 2.否则由fileMap获取该路径的列表，若为空或size=0，重新读取该路径下的文件夹和文件
     * 3.将folderPath、fileEntityList存入fileMap中
     * @param folderPath 目录路径
     */
    private void getFileAndFolder(String folderPath) {
        // fileMap is created in init before the first call and entries are never removed, so this
        // branch runs only for the initial root listing; later calls consult the cache.
        if (fileMap==null||fileMap.size()==0) {//若为空
            fileEntityList = new ArrayList<FileEntity>();
            getFolder(folderPath);//获取该目录下的所有文件夹
            getFile(folderPath);//获得该目录下的所有文件
        }else{
            fileEntityList=fileMap.get(folderPath);
            // A missing or empty cached list is rebuilt, so an empty folder is rescanned on every
            // visit.
            if(fileEntityList==null||fileEntityList.size()==0){ //如果为fileentitylist为空
                fileEntityList = new ArrayList<FileEntity>();
                getFolder(folderPath);//获取该目录下的所有文件夹
                getFile(folderPath);//获得该目录下的所有文件
            }
        }
        // On a cache hit this maps the path to the same list again; on a rebuild it stores the new
        // list, even when empty.
        fileMap.put(folderPath,fileEntityList);
    }

    //设置接口侦听人为activity
    @Override
    public void onClick(View v) {
        switch (v.getId()) {//在此开启服务，将数据上传
            case R.id.btn_upload:
                Intent i=new Intent(this,UploadFileService.class);
                // The chosen entity travels to the upload service as an intent extra; the upload
                // runs in the service, not on this screen.
                i.putExtra("chooseFile",chooseFile);
                startService(i);
                break;
            case R.id.cb_isChoose:
                CheckBox c=(CheckBox)v;
                if(c.isChecked()){//选择
                    // The adapter tags each checkbox with its row position as an Integer; any
                    // other tag leaves the box checked without recording a choice.
                    Object o=c.getTag();
                    if(o!=null&&o instanceof Integer){
                        // Only one file may be chosen: checking a second box while chooseFile is
                        // set shows a toast and unchecks it.
                        if(chooseFile!=null){//若已选择，只能选择1个
                            Toast.makeText(this,R.string.uploadOne,Toast.LENGTH_LONG).show();
                            c.setChecked(false);
                        }else{
                            int position=(int)o;
                            chooseFile=fileEntityList.get(position);
                            btnUpload.setEnabled(true);
                        }
                    }
                }else{//取消选择
                    // Unchecking drops the choice and disables upload until another file is
                    // checked.
                    chooseFile=null;
                    btnUpload.setEnabled(false);
                }
                break;
            case R.id.iv_title_left :
                // Clearing the static choice before finishing keeps it from carrying into the next
                // time this screen opens.
                chooseFile=null;
                finish();//结束该activity
                break;
            case R.id.tv_title_right:
                reqMap.clear();
                //上传使用时间
                reqMap.put("meid", spPhoneInfo.getString("meid", ""));//meid
                reqMap.put("activity","ChooseFileModelActivity");
                reqMap.put("func","查看离线文件");
                reqMap.put("usingTime", DateUtil.getNowDate());
                HttpUtil.execute(reqMap,"insertUsingTime.do",null);
                startActivity(new Intent(OffLineFileActivity.this,MyOffLineFileActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * 获取点击回退监听事件，监听是否退回至上一层
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回监听
            String filePath = (String) tvTitle.getTag();//获取当前目录路径
            // Only at exactly rootPath does back close the screen and drop the choice; any deeper
            // path goes up one level.
            if(filePath.equals(rootPath)){
                chooseFile=null;//清除之前选择的文件
                finish();//结束该界面，跳转到上一个界面
            }else{
                // The parent is the text before the last "/": "/sd/Music/Pop" becomes "/sd/Music",
                // and the title then shows "Music". The parent is normally cached from the way
                // down, so it comes from fileMap unless its list was empty.
                filePath = filePath.substring(0, filePath.lastIndexOf("/"));//returnPath
                getFileAndFolder(filePath);
                fileAdapter.notifyDataSetChanged();
                fileAdapter = new FileAdapter(this, fileEntityList);
                fileAdapter.setCbIsChooseOnClick(this);
                lvFile.setAdapter(fileAdapter);
                tvTitle.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
                tvTitle.setTag(filePath);
            }
        }
        // Returns false for every key, back included, so this handler never reports the event as
        // consumed.
        return false;
    }

    //点击文件夹时前往下一层目录
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes fileEntityList, which matches the adapter's rows because both are
        // replaced together.
        String path = fileEntityList.get(position).getPathName();
        File file = new File(path);
        // Only a directory loads a new list and a new title; tapping a file keeps the current
        // entries and folder.
        if (file.isDirectory()) {
            getFileAndFolder(path);
            tvTitle.setText(file.getName());
            tvTitle.setTag(file.getPath());
        }
        // The adapter is replaced even when a file is tapped, which redraws the same entries.
        fileAdapter.notifyDataSetChanged();
        fileAdapter = new FileAdapter(this, fileEntityList);
        fileAdapter.setCbIsChooseOnClick(this);
        lvFile.setAdapter(fileAdapter);
    }
}
