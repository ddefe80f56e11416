/*
 * Runs a settings screen whose rows open other screens, check for an app update, flip an account
 * toggle or log out. The toggle's state is cached as the string "true" or "false" under
 * "checkAccountFlag" in the "check_account" preferences; the server is only asked for it when
 * nothing is cached, and each later change is sent to the server first and written locally only
 * once the server confirms it. An update check hands its result to handleUpdateData, which may
 * start GetApkThread. That thread downloads the APK and reports through handler on the UI thread,
 * and the installer is opened only when the file's package name and signatures match the installed
 * app. Logout closes the other activities, clears the login preferences and opens the login
 * screen.
 */
package com.weldabex.gallery.setting.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.CG_MainActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.activity.SetAppeActivity;
import com.weldabex.gallery.common.ActivityManagerCommon;
import com.weldabex.gallery.common.AsyncDataLoader;
import com.weldabex.gallery.common.DialogBtnInterface;
import com.weldabex.gallery.common.DialogCommon;
import com.weldabex.gallery.dao.PreferencesHelper;
import com.weldabex.gallery.json.bean.UpdateInfo;
import com.weldabex.gallery.logic.CG_CommonImpl;
import com.weldabex.gallery.login.activity.AboutActivity;
import com.weldabex.gallery.login.activity.FeedbackActivity;
import com.weldabex.gallery.login.activity.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SettingActivity extends CG_BaseActivity implements View.OnClickListener,AsyncDataLoader.IUpdateCallBackData,AsyncDataLoader.ICallBackData,DialogBtnInterface
{
    /**
     * The title-bar back button; initView configures it and then leaves it hidden.
     */
    private Button leftBtn;
    private TextView title;
    private LinearLayout setName;                   
    private LinearLayout setFeedback;
    private LinearLayout setUpdate;                  
    private LinearLayout setCancel;                  
    /**
     * Logout button; it opens a confirmation dialog tagged with REGESITE.
     */
    private Button mExitBtn;                          //退出
    private PackageInfo packageInfo;                  //包信息
    private String mCurrentVersion = "";              //版本号
    /**
     * Static and set once in onCreate; GetApkThread writes the download here and handler reads the
     * same path for the signature check and the installer.
     */
    public static String apkDownLoadPath;
    /**
     * Filled from the update response in handleUpdateData; GetApkThread downloads from it, so a
     * download can only start after a check has returned.
     */
    private String VERSION_URL = "";    // 下载URL
    /**
     * The three status codes are negative, so they never match the default what of 0 that progress
     * messages carry; progress messages are told apart by arg1 instead.
     */
    private static final int STATUS_CONNECTION_ERROR = -2;
    private static final int STATUS_DOWNLOAD_NEW_VERSION_FAIL = -3;
    private static final int STATUS_DOWNLOAD_NEW_VERSION_SUCCESS = -1;
    private ProgressDialog downLoadApkDialog = null;  // 下载中对话框
    private GetApkThread getApkThread;        // 下载线程对象
    /**
     * Set when the user cancels the progress dialog; handler checks it after closing the dialog,
     * so a cancelled download shows no error and does not open the installer.
     */
    private boolean downloadApkInterrupted = false;   //取消下载
    private static final  int DOWN_LOAD_APK = 2;
    private UpdateInfo updateInfo;
    private ActivityManagerCommon managerCommon;
    private DialogCommon dialogCommon;
    /**
     * Id of the logout confirmation dialog, matched in okBtn and cancelBtn.
     */
    private static final int REGESITE = 1;
    private ImageView imageName;
    /**
     * Mirrors the toggle on screen: true shows btn_on and false shows btn_off.
     */
    private boolean checkAccountFlag = false;
    private PreferencesHelper preferencesHelper;
    private PreferencesHelper preferencesHelperLogin;
    private String updateAccountFlag;
    /**
     * Remembers the state that the last updateAccount call asked for (1 for on, 0 for off), so
     * handleData knows which way to turn the toggle when the server confirms.
     */
    private int smsCheckFlag = 0;
    /**
     * Request code for the initial permission lookup; it comes back as the type argument of
     * handleData.
     */
    private static final int CHECK_ACCOUNT = 3;
    private final String TAG = SettingActivity.class.getSimpleName();
    
    /**
     * Static application context that getVersionInfo relies on; it is set only in onCreate, so
     * getVersionInfo cannot be called before this activity has been created once.
     */
    public static Context context;
    
    /**
     * Reads this app's own package info through the static context; it returns null if the package
     * manager reports the name as not found.
     */
    public static PackageInfo getVersionInfo() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pinfo;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		//获取用户存储的数据文件
        preferencesHelper = new PreferencesHelper(this,"check_account");
        // The "login" store supplies "phoneNum" for server requests, and logout clears it.
        preferencesHelperLogin = new PreferencesHelper(this,"login");
		initView();
        if(context == null)
        {
            // The application context is used, not the activity, because the static field outlives
            // this activity.
            context = getApplicationContext();
        }
        if(apkDownLoadPath == null)
        {
            // The APK goes into the app's private data directory under a fixed file name, so each
            // new download overwrites the previous one.
            apkDownLoadPath = getApplicationInfo().dataDir
                    + "/CGallery.apk";
        }
	}
	private void initView()
    {
	    title = (TextView) findViewById(R.id.top_title_tv);
	    title.setText("更多");
	    leftBtn = (Button) findViewById(R.id.btn_topbar_left);
	    leftBtn.setVisibility(View.VISIBLE);
	    leftBtn.setText("返回");
	    leftBtn.setVisibility(View.GONE);
	    leftBtn.setTextColor(getResources().getColor(R.color.top_btn));
	    leftBtn.setBackgroundResource(R.drawable.top_button_back);
	    leftBtn.setOnClickListener(this);
	    setName = (LinearLayout) findViewById(R.id.set_name);
        setName.setOnClickListener(this);
	    setFeedback = (LinearLayout) findViewById(R.id.set_feedback);
        setFeedback.setOnClickListener(this);
        setUpdate = (LinearLayout) findViewById(R.id.set_update);
        setUpdate.setOnClickListener(this);
        setCancel = (LinearLayout) findViewById(R.id.set_cancel);
        setCancel.setOnClickListener(this);
        mExitBtn = (Button) findViewById(R.id.setting_exit);
        mExitBtn.setOnClickListener(this);
        imageName = (ImageView) findViewById(R.id.image_name);
        imageName.setOnClickListener(this);
        //首次进入时从服务器查询权限设置
        if(preferencesHelper.getString("checkAccountFlag", "").equals(""))
        {
            checkAccount();
            Log.i(TAG, "首次进入");
        }else if(preferencesHelper.getString("checkAccountFlag", "").equals("true"))
        {
            Log.i(TAG, "首次进入1"+preferencesHelper.getString("checkAccountFlag", ""));
            checkAccountFlag = true;
            imageName.setBackgroundResource(R.drawable.btn_on);
        }else
        {
            Log.i(TAG, "首次进入2"+preferencesHelper.getString("checkAccountFlag", ""));
            checkAccountFlag = false;
            imageName.setBackgroundResource(R.drawable.btn_off);
        }
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.set_name:
            Intent intent = new Intent(this, SetAppeActivity.class);
            startActivity(intent);
            break;
        case R.id.set_feedback:
            Intent in = new Intent(this,FeedbackActivity.class);
            startActivity(in);
            break;
        case R.id.set_update:
            CheckVersion();
            break;
        case R.id.set_cancel:
            Intent init = new Intent(this,AboutActivity.class);
            startActivity(init);
            break;
        case R.id.image_name:
            // The request asks for the opposite of the current state: on sends 0 and off sends 1.
            // The toggle itself only changes after the server confirms, in handleData.
            if(checkAccountFlag == true)
            {
                Log.i(TAG, "点击0"+checkAccountFlag);
                updateAccount(0);
            }else
            {
                Log.i(TAG, "点击1"+checkAccountFlag);
                updateAccount(1);
            }
            break;
        case R.id.setting_exit:
            dialogCommon = new DialogCommon(this, this, "退出登录？", "确定", "取消", REGESITE);
            dialogCommon.show();
            break;
        }
    }
    /**
     * 检查权限设置
     */
    private void checkAccount()
    {
        // Sends the stored phone number, or an empty string if none is saved, to the "account"
        // request; the result arrives in handleData with type CHECK_ACCOUNT and is cast there to
        // Boolean.
        AsyncDataLoader async = new AsyncDataLoader();
        List<Object> paramterList = new ArrayList<Object>();
        paramterList.add(preferencesHelperLogin.getString("phoneNum", ""));
        async.setShowMessage("");
        async.execute(this,"account", paramterList,CHECK_ACCOUNT);
        async.setCallBack(this);
    }
    /**
     * 更新权限
     * @param flag
     */
    private void updateAccount(int flag)
    {
        // The view id R.id.image_name doubles as the request code, and handleData reads it back as
        // type to tell this reply from the initial lookup.
        AsyncDataLoader async = new AsyncDataLoader();
        smsCheckFlag = flag;
        List<Object> paramterList = new ArrayList<Object>();
        paramterList.add(preferencesHelperLogin.getString("phoneNum", ""));
        paramterList.add(flag);
        async.setShowMessage("请稍等");
        async.execute(this,"update_account", paramterList,R.id.image_name);
        async.setCallBack(this);
    }
    //版本更新
    private void CheckVersion()
    {
        // Registered through setUpCallBack instead of setCallBack, so the result goes to
        // handleUpdateData and not handleData; the parameter list is null because the update
        // request sends no parameters.
        AsyncDataLoader async = new AsyncDataLoader();
        async.execute(this, "update", null, 1);
        async.setShowMessage("请稍等，正在检查更新.....");
        async.setUpCallBack(this);
	}
    
    /**
     * Expects result to be an UpdateInfo, or null when the check failed, which only shows a toast.
     */
    public void handleUpdateData(Message msg, Object result,
            int type)
    {
        packageInfo = getVersionInfo();
        // The installed versionCode is turned into a string and compared with the server's vid for
        // exact equality. For example, versionCode 12 against vid "12" counts as current, while
        // any other vid, higher or lower, offers an update.
        mCurrentVersion = Integer.toString(packageInfo.versionCode);
        updateInfo = (UpdateInfo)result;
        if (updateInfo != null) {
            // Stored before the comparison so that the download thread can find the URL if the
            // user accepts the update.
            VERSION_URL = updateInfo.getUrl();
            if (mCurrentVersion.equals(updateInfo.getVid())) {
                //当前版本是最新的版本
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle("提示")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("您安装的是最新版本! 版本号："+updateInfo.getVersion())
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        return;
                                    }
                                }).create().show();
            } else {
                //当前版本不是最新的版本，提示更新
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle("新版本更新")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("通讯百宝箱有新的版本，是否更新？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        downLoadApkDialog = new ProgressDialog(SettingActivity.this);
                                        downLoadApkDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        downLoadApkDialog.setMessage("下载更新包....");
                                        // Cancel sets the flag before interrupting the thread, so
                                        // that any status message still on its way is ignored by
                                        // handler.
                                        downLoadApkDialog.setButton("取消", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                downLoadApkDialog.dismiss();         //取消下载
                                                downloadApkInterrupted = true;
                                                getApkThread.interrupt();
                                            }
                                        });
                                        downLoadApkDialog.show();
                                        // A new thread is created for each accepted update, since
                                        // a Thread object can only be started once.
                                        getApkThread = new GetApkThread();
                                        getApkThread.start();  // 启动下载线程
                                    }
                                })
                        .setNegativeButton(
                                "取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        return;
                                    }
                                }).create().show();
            }
        } else {
            Toast.makeText(this, "检查更新失败！", Toast.LENGTH_SHORT).show();
        }
    }

    public void handleData(Message msg, Object result, int type)
    {
    	Log.i(TAG, "首次进入0123"+checkAccountFlag);
        Log.i(TAG, type+"======");
        // The request code passed to execute comes back here as type. It tells the
        // permission lookup (CHECK_ACCOUNT) apart from the toggle update (R.id.image_name), so the
        // two codes must stay distinct.
        switch(type)
        {
        case CHECK_ACCOUNT:
            Log.i(TAG, "===0===");
            // The Boolean is stored as its string form, "true" or "false", which is the form
            // initView reads back on later visits.
            checkAccountFlag = (Boolean)result;
            Log.i(TAG, "首次进入0"+checkAccountFlag);
            preferencesHelper.setString("checkAccountFlag", checkAccountFlag+"");
            Log.i(TAG, checkAccountFlag+"======");
            if(checkAccountFlag == true)
            {
            	Log.i(TAG, checkAccountFlag+"======");
                imageName.setBackgroundResource(R.drawable.btn_on);
            }else 
            {
                Log.i(TAG, checkAccountFlag+"===1===");
                imageName.setBackgroundResource(R.drawable.btn_off);
            }
            break;
        case R.id.image_name:
            updateAccountFlag = (String)result;
            Log.i(TAG, (updateAccountFlag.equals("0000"))+"===1===");
            // Only the reply "0000" counts as success; any other reply leaves the toggle, flag and
            // cache as they were and shows a network error.
            if(updateAccountFlag.equals("0000"))
            {
                if(smsCheckFlag == 1)
                {
                    Log.i(TAG, "点击1=1"+checkAccountFlag);
                    imageName.setBackgroundResource(R.drawable.btn_on);
                    checkAccountFlag = true;
                    preferencesHelper.setString("checkAccountFlag", checkAccountFlag+"");
                }else
                {
                    Log.i(TAG, "点击0=0"+checkAccountFlag);
                    imageName.setBackgroundResource(R.drawable.btn_off);
                    checkAccountFlag = false;
                    preferencesHelper.setString("checkAccountFlag", checkAccountFlag+"");
                }
            }else
            {
                Log.i(TAG, (updateAccountFlag.equals("0000"))+"网络异常");
                Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
            }
            break;
        }
    }
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
        super.onActivityResult(requestCode, resultCode, data);  
    }  
    /**
     * 获取apk线程
     */
    private class GetApkThread extends Thread implements NotifyProgress
    {

        @Override
        public  void notifyProgress(int total) {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("total", total);
            msg.setData(data);
            msg.arg1 = DOWN_LOAD_APK;
            if (total < 10) {
                handler.sendMessage(msg);
            }else{
                handler.sendEmptyMessage(STATUS_DOWNLOAD_NEW_VERSION_SUCCESS);
            }
        }

        @Override
        public synchronized void run() {
            // Cleared at the start of each run, so a cancel from an earlier download does not
            // suppress the results of this one.
            downloadApkInterrupted = false;
            try {
            	// An UnsupportedOperationException thrown by the download is reported as
            	// STATUS_CONNECTION_ERROR, and any other exception as
            	// STATUS_DOWNLOAD_NEW_VERSION_FAIL; each of the two shows its own toast.
            	CG_CommonImpl.downLoadApk(VERSION_URL, apkDownLoadPath, this);
            } catch (UnsupportedOperationException e) {
                handler.sendEmptyMessage(STATUS_CONNECTION_ERROR);
            } catch (Exception e) {
                handler.sendEmptyMessage(STATUS_DOWNLOAD_NEW_VERSION_FAIL);
            }
        }
    };

    /**
     * Callback through which CG_CommonImpl.downLoadApk reports download progress; GetApkThread
     * passes itself as the implementation.
     */
    public static interface NotifyProgress {
        public abstract void notifyProgress(int total);
    }

    /**
     * Created on the UI thread, so its messages are handled where the progress dialog and toasts
     * can be updated.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) 
        {
            if(msg.arg1 == DOWN_LOAD_APK)
            {
                int total  = msg.getData().getInt("total");
                downLoadApkDialog.setProgress(total * 10);
            }
            if (msg.what == STATUS_DOWNLOAD_NEW_VERSION_SUCCESS)
            {
                // The dialog is closed before the cancel check, so it goes away whether the
                // download finished or was cancelled.
                downLoadApkDialog.cancel();
                if (downloadApkInterrupted)
                {
                    return;
                }
                // The installer is launched only when the downloaded file passes
                // isSignedLikeInstalledApp; if it fails, only a toast is shown.
                if (!isSignedLikeInstalledApp(apkDownLoadPath))
                {
                    Toast.makeText(SettingActivity.this, "无法完成下载更新包！",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(apkDownLoadPath);
                // A file Uri with the package-archive MIME type makes the ACTION_VIEW intent open
                // the system package installer.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            }else if(msg.what == STATUS_CONNECTION_ERROR)
            {
                downLoadApkDialog.cancel();
                if (downloadApkInterrupted) {
                    return;
                }
                Toast.makeText(SettingActivity.this, "无法完成下载更新包！",Toast.LENGTH_SHORT).show();   
            }else if (msg.what == STATUS_DOWNLOAD_NEW_VERSION_FAIL)
            {
                downLoadApkDialog.cancel();
                if (downloadApkInterrupted)
                {
                    return;
                }
                Toast.makeText(SettingActivity.this, "无法连接服务器, 请检查网络接入点设置！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Returns true only when the archive can be parsed, carries at least one signature, declares
     * this app's package name and has exactly the same set of signatures as the installed app.
     * Comparing HashSets ignores order, so signatures {A, B} match {B, A}, but {A} does not match
     * {A, B}. A file signed with a different key, or built for another package, returns false.
     */
    private boolean isSignedLikeInstalledApp(String archivePath)
    {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName))
        {
            return false;
        }
        try
        {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e)
        {
            // If the installed package cannot be looked up, there is nothing to compare against,
            // so the archive is rejected.
            return false;
        }
    }

    @Override
    public void cancelBtn(DialogCommon dialogCommon)
    {
        // Cancelling the logout dialog has nothing to undo, so the REGESITE case does nothing.
        switch (dialogCommon.getId())
        {
            case REGESITE:
                break;
        }
    }
    @Override
    public void confirmText(DialogInterface dialog, String text)
    {
    }
    @Override
    public void okBtn(DialogCommon dialogCommon)
    {
        switch (dialogCommon.getId())
        {
        case REGESITE:
            // The main activity is closed through its static instance, and then every activity on
            // the ActivityManagerCommon stack is cleared, so the user cannot navigate back into
            // the logged-in screens.
            if(CG_MainActivity.instance != null)
            {
                CG_MainActivity.instance.finish();
            }
            ActivityManagerCommon.getScreenManager().popAllActivityExceptOne(null);
            Log.i("tag", "okBtn");
            // Clearing phoneNum empties the value that later account requests send, and the
            // "LoginActivity" entries mark the user as logged out before the login screen opens.
            preferencesHelperLogin.setString("phoneNum", "");
            PreferencesHelper ph = new PreferencesHelper(this,"LoginActivity");
            ph.setString("login", "0");
            ph.setString("isLogin", "notLogin");
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);
            break;
        }
    }
}
