/*
 * Offers a bottom popup to take a photo or pick one from the gallery, and starts a square crop of
 * a chosen image. Each action launches an activity for result on the given Activity, using the
 * request codes PICK_PHOTO_FROM_GALLERY, PICK_PHOTO_FROM_CAMERA and CROP_PHOTO. The caller's
 * result handling tells them apart. Output locations are kept in the public static photoFile,
 * cropUri and cropPicPath, so all instances share the latest values. The activity window is dimmed
 * while the popup shows and restored when it is dismissed.
 */
package com.nornetra.ejy.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.utils.FileUtil;
import com.nornetra.ejy.utils.ImageUtil;
import com.nornetra.ejy.utils.NotifiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PickPicView {
    private Activity activity;
    private PopupWindow pickWindow;
    /**
     * Camera output file, replaced on each take-photo click.
     */
    public static File photoFile;
    public String fileName;
    public static final int PICK_PHOTO_FROM_GALLERY = 1;   // 从相册选取图片
    public static final int PICK_PHOTO_FROM_CAMERA = 2;    // 从相机拍照
    public static final int CROP_PHOTO = 3;

    /**
     * Destination of the latest crop, set by getUploadTempFile each time crop runs.
     */
    public static Uri cropUri;
    public static String cropPicPath;
    private File cropPicFile;

    /**
     * Requested crop output size in pixels, passed as outputX and outputY.
     */
    private int target_pic_w, target_pic_h;

    private static final String FILE_SAVEPATH = BaseApplication.TEMP_PATH + "/crop/";

    public PickPicView(Activity activity,int target_pic_w,int target_pic_h) {
        this.activity = activity;
        this.target_pic_w = target_pic_w;
        this.target_pic_h = target_pic_h;
    }

    public void crop(Uri uri) {
        // 剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source image URI, which can come from the gallery or the camera file.
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // 裁剪宽高比
        intent.putExtra("aspectX", 1);
        // Equal aspect values request a square crop region, whatever target width and height were
        // given.
        intent.putExtra("aspectY", 1);
        // 裁剪图片宽高
        intent.putExtra("outputX", target_pic_w);
        intent.putExtra("outputY", target_pic_h);
        intent.putExtra("noFaceDetection", true); // no face detection
        // The cropped image is written to a new file under FILE_SAVEPATH. If storage is not
        // mounted, getUploadTempFile returns null, and that null goes in as the output extra.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(uri));
        // Starting the crop action throws when no installed app handles it. The user is then
        // told that the crop could not be started.
        try {
            activity.startActivityForResult(intent, CROP_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            NotifiUtils.showToast(activity, "无法裁剪图片", 1);
        }
    }

    private Uri getUploadTempFile(Uri uri) {
        // Storage must be mounted before the crop folder is created. Otherwise the user is told
        // and null is returned.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            NotifiUtils.showToast(activity, "无法保存上传的图片，请检查SD卡是否挂载",1);
            return null;
        }

        // The timestamp has second resolution, so two crops started in the same second get the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // 原图的路径
        String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);

        // 如果是标准Uri
        if (TextUtils.isEmpty(thePath)) {
            thePath = ImageUtil.getAbsoluteImagePath(activity, uri);
        }
        String ext = FileUtil.getFileFormat(thePath);
        // An empty extension, for example when no path was found, falls back to jpg.
        ext = TextUtils.isEmpty(ext) ? "jpg" : ext;
        // 照片命名
        String cropFileName = "ejy_crop_" + timeStamp + "." + ext;
        // 裁剪头像的绝对路径
        cropPicPath = FILE_SAVEPATH + cropFileName;
        cropPicFile = new File(cropPicPath);

        cropUri = Uri.fromFile(cropPicFile);
        return cropUri;
    }


    /***
     * show picker window
     *
     * @param parent parent view
     */
    public void showPickPhotoPopup(View parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.select_head_pic_view, null);
        // The popup covers the whole window and is anchored at the bottom in showAtLocation.
        pickWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置PopupWindow外部区域是否可触摸
        pickWindow.setBackgroundDrawable(new BitmapDrawable());
        pickWindow.setFocusable(true);
        pickWindow.setOutsideTouchable(true);

        // Dimming is applied before showing. The dismiss listener restores full opacity on every
        // dismiss path, including the three buttons.
        updateWindowAlpha(true);
        pickWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateWindowAlpha(false);
            }
        });
        pickWindow.setAnimationStyle(R.style.PopupAnimation);
        // button
        Button take_photo = (Button) view.findViewById(R.id.take_photo);
        Button select_local_pic = (Button) view.findViewById(R.id.select_local_pic);
        Button popwincancle = (Button) view.findViewById(R.id.popwincancle);
        // button click
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is the current time in milliseconds plus .jpg, stored directly under
                // TEMP_PATH rather than the crop folder.
                fileName = System.currentTimeMillis() + ".jpg";
                fileName = BaseApplication.TEMP_PATH + "/" + fileName;
                photoFile = new File(fileName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // The popup is dismissed only after the capture activity is started.
                activity.startActivityForResult(intent, PICK_PHOTO_FROM_CAMERA);
                pickWindow.dismiss();
            }
        });

        select_local_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, PICK_PHOTO_FROM_GALLERY);
                pickWindow.dismiss();
            }
        });

        popwincancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickWindow.dismiss();
            }
        });

        pickWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /***
     * update background alpha
     * @param isDim true to dim the window, false to restore it
     */
    private void updateWindowAlpha(boolean isDim) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        if (isDim) {
            // Alpha applies to the whole activity window behind the popup, where 0.2 is mostly
            // transparent and 1 is fully opaque.
            lp.alpha = 0.2f;
        } else {
            lp.alpha = 1f;
        }

        activity.getWindow().setAttributes(lp);
    }

}
