/*
 * Gates app launch on a stored privacy consent. onCreate reads a boolean from private
 * SharedPreferences and either shows a non-cancelable dialog with HTML text read from an asset, or
 * goes straight to the Unity player activity. Agreeing stores the flag and forwards in the same
 * way, while disagreeing ends the process. Layout and view IDs are resolved by name at runtime
 * through getResID, and the screen size captured in onCreate sizes both dialogs. showPrivacyAgain
 * swaps new content into the dialog that showPrivacy created.
 */
package com.solrozo.idlefishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class PrivacyActivity extends Activity {

    /**
     * Preference file name and key shared by onCreate and onClickAgree; both must match or consent
     * is never found on later launches.
     */
    private String PRIVACY_CONFIG = "privacy_config";
    private String PRIVACY_KEY = "agree_privacy";
    private boolean isAgreePrivacy = false;

    /**
     * Set once showPrivacy runs and never cleared here, so the consent dialog can be built at most
     * once per activity instance.
     */
    private boolean showTag = false;
    private boolean mShowAgain = false;

    private boolean mSplashLogoEnd = false;

    private AlertDialog dialog;

    private ImageView splashView;

    private int height;
    private int width;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics give the full physical display size, including system bar areas, which
        // suits the full-screen window set just above.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;


        SharedPreferences privacyPreferences = getSharedPreferences(PRIVACY_CONFIG, MODE_PRIVATE);
        isAgreePrivacy = privacyPreferences.getBoolean(PRIVACY_KEY, false);

        if(!isAgreePrivacy) 
        {
            Log.i("PrivacyActivity", "未同意隐私政策");
            showPrivacy("privacy.txt");
        } else {
            Log.i("PrivacyActivity", "已同意隐私政策");

            Intent intent = new Intent();
            // The target is named by string, so a missing Unity activity only fails at runtime;
            // finish then drops this activity so Back does not return to it.
            intent.setClassName(this, "com.unity3d.player.UnityPlayerActivity");
            startActivity(intent);
            overridePendingTransition(0, 0);

            
            finish();
        }
    }


    public void onClickAgree(View v)
    {
        isAgreePrivacy = true;
        dialog.dismiss();

        
        SharedPreferences privacyPreferences = getSharedPreferences(PRIVACY_CONFIG, MODE_PRIVATE);
        // Persisting before leaving makes the next onCreate skip the dialog; apply writes
        // asynchronously without blocking the UI thread.
        privacyPreferences.edit().putBoolean(PRIVACY_KEY, true).apply();

        Intent intent = new Intent();
        intent.setClassName(this, "com.unity3d.player.UnityPlayerActivity");
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    public void onClickDisagree(View v)
    {
        // The preference stays false, so the consent dialog appears again on the next launch.
        System.exit(0);
    }

    public int getResID(String name, String type) {
        // getIdentifier returns 0 when no resource matches, and that 0 is passed back to the
        // caller unchanged.
        int resID = getResources().getIdentifier(name, type, getPackageName());

        if (resID <= 0)
            Log.i("unity", "找不到资源" + name);
        else
            Log.i("unity", "资源ID : " + name + resID);



        return resID;
    }



    public void showPrivacy(String path){

        if(showTag)
            return;

        mShowAgain = false;

        showTag = true;
        // A failed asset read leaves this null; see initAssets.
        String mContent = initAssets(path);

        View view = LayoutInflater.from(this).inflate(getResID("dialog_privacy_show", "layout"), null);
        TextView tv_title = view.findViewById(getResID("tv_title", "id"));
        tv_title.setText("隐私政策授权提示");

        TextView tv_content = view.findViewById(getResID("tv_content", "id"));
        tv_content.setText(Html.fromHtml(mContent));
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());


        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
        dialog = builder.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        // Width is 80% of the screen but never below 400 px: a 1080 px width gives 864, while a
        // 480 px width gives 384 and is raised to 400.
        attrs.width = (int) Math.max(width * 0.8, 400);
        attrs.height = (int) (height  * 0.8);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(attrs);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The dialog window does not take key focus.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.show();
    }

    

    public void showPrivacyAgain(String path){

        // The reminder shows only in the privacy dialog.
        if(dialog == null)
            return;
        String mContent = initAssets(path);

        View view = LayoutInflater.from(this).inflate(getResID("dialog_privacy_show", "layout"), null);
        TextView tv_title = view.findViewById(getResID("tv_title", "id"));
        tv_title.setText("温馨提示");

        TextView tv_content = view.findViewById(getResID("tv_content", "id"));
        tv_content.setText(Html.fromHtml(mContent));
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Multiplying before dividing keeps integer precision: 1080 * 1 / 3 = 360, raised to the
        // 400 floor; a 2340 px height gives 1755.
        attrs.width = Math.max(width * 1 / 3, 400);
        attrs.height = height * 3 / 4;
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(attrs);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }




    public String initAssets(String mFile){
        String content = null;
        try {
            // Opens a file under the app's assets folder; if opening fails, the catch leaves
            // content null.
            InputStream inputStream = getAssets().open(mFile);
            content = getString(inputStream);
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }


    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // Each line gets a newline appended, including the last one; because Html.fromHtml
            // treats newlines as whitespace, line breaks in the asset must be written as HTML tags
            // to appear in the dialog.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


}
