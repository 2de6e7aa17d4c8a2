package cyrenor.module.M0017_FaceDetect.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;

import core.DoServiceContainer;

import cyrenor.module.M0017_FaceDetect.implement.widget.DefaultDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FaceDetectExpActivity extends FaceDetectActivity {
    /**
     * Built on first use and reused afterwards, so later calls keep the title and message of the
     * first call.
     */
    private DefaultDialog mDefaultDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * @param status status为OK时，保存采集到的人脸图片
     */
    @Override
    public void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageCropMap) {
        super.onDetectCompletion(status, message, base64ImageCropMap);
        // Files are saved only on OK while the inherited completion flag is set. Each map entry
        // yields one file and one broadcast, so three crops send three broadcasts.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            showMessageDialog("人脸图像采集", "采集成功");
            Iterator<Map.Entry<String, String>> iter = base64ImageCropMap.entrySet().iterator();
            int index = 0;
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                OutputStream output=null;
                try {
                    // Undecodable data makes decodeByteArray return null. The compress call then
                    // throws, and the catch block sends a failure broadcast for that entry only.
                    byte[] input = Base64Utils.decode(entry.getValue(), Base64.NO_WRAP);
                    Bitmap bitmapResult = BitmapFactory.decodeByteArray(input, 0, input.length);
                    // 拍摄照片文件
                    String imagePath = DoServiceContainer.getGlobal().getDataRootPath() + File.separator +  DoServiceContainer.getApp().getAppID();
                    // The face's index in the map keeps names apart within the same millisecond.
                    String time = getTimestampStr() + "_" + index++;
                    String relaPath = "data://faceDetect/"+time+".jpg";
                    String filePath = imagePath+"/faceDetect/"+time+".jpg";
                    // 创建文件
                    File imageFile = new File(filePath);
                    // Any existing file is deleted first; createFile then also creates a missing
                    // faceDetect directory.
                    if (existFile(imageFile)) {
                        deleteFile(imageFile);
                    }
                    createFile(imageFile);
                    output = new FileOutputStream(imageFile);
                    bitmapResult.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    sendBro(true, relaPath ,"");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed entry does not stop the loop, so one call can send both success and
                    // failure broadcasts.
                    sendBro(false, "", "采集失败");
                }finally{
                    try {
                        if(output!=null)
                            output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            showMessageDialog("人脸图像采集", "采集超时");
            sendBro(false, "","采集超时");
        }
    }

    /**
     * The action string and extra keys must match those read in M0017_FaceDetect_Receive.
     * setPackage limits delivery to this app's own receivers.
     */
    private void sendBro(boolean result,String filePath,String msg) {
        // 发送采集结果广播
        Intent it = new Intent("com.M0017_FaceDetect.result");
        it.setPackage(this.getPackageName());
        it.putExtra("result", result);
        it.putExtra("filePath", filePath);
        it.putExtra("msg", msg);
        this.sendBroadcast(it);
    }

    /**
     * No-op for an existing regular file; missing parent directories are created first.
     */
    public static void createFile(File file) throws IOException {
        if (existFile(file))
            return;
        if (!file.getParentFile().exists()) {
            createDirectory(file.getParent());
        }
        file.createNewFile();
    }

    /**
     * True only for an existing regular file; directories and missing paths give false.
     */
    public static boolean existFile(File file) {
        if (file.isFile()) {
            return file.exists();
        }
        return false;
    }

    public static void createDirectory(String path) {
        File file = new File(path);
        if (file.exists())
            return;
        file.mkdirs();
    }

    public static boolean deleteFile(File file) {
        if (file.exists())
            return file.delete();
        return false;
    }

    /**
     * A single S letter prints the milliseconds without zero padding, so 7 ms appends "7", not
     * "007".
     */
    public static String getTimestampStr() {
        return new SimpleDateFormat("yyyyMMddHHmmssS").format(new Date());
    }
    /**
     * Dismisses before showing so repeated calls never stack dialogs; confirm both dismisses and
     * finishes the activity.
     */
    private void showMessageDialog(String title, String message) {
        if (mDefaultDialog == null) {
            DefaultDialog.Builder builder = new DefaultDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDefaultDialog.dismiss();
                            finish();
                        }
                    });
            mDefaultDialog = builder.create();
            mDefaultDialog.setCancelable(true);
        }
        mDefaultDialog.dismiss();
        mDefaultDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
