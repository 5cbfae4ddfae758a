/*
 * Builds an image-capture intent that writes the photo into a newly created file exposed through
 * FileProvider, and pins the intent to one camera activity. getCameraIntent creates the file and
 * attaches its content URI and absolute path. It then grants write access according to the API
 * level and asks getDefaultCamera for a target. If no camera resolves, the file is deleted and
 * null is returned.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CameraUtil {
    /**
     * Must match the authority of the FileProvider declared for the app, or getUriForFile fails
     * for the file.
     */
    public static final String AUTHORITY = "com.lge.media.lgpocketphoto.provider";
    /**
     * 카메라 인텐트를 만들어서 반환한다.
     */
    public static Intent getCameraIntent(Context context) {
        Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = null;

        try {
            // If creating the file throws IOException, imageFile stays null and the method returns
            // null without resolving a camera.
            imageFile = Utils.createImageFile(Utils.getPocketPhotoLicenseFile());
            Log.d("getCameraIntent","photo file name: "+imageFile.getName());
            Utils.makeFile(imageFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(imageFile != null){
            Uri imageUri = FileProvider.getUriForFile(context, AUTHORITY, imageFile);
            /*
			 * 찍은 사진을 해당 경로에 저장한다. 이때 그 파일을 받는 쪽에서 해당 파일에 쓸 수 있도록 권한을 부여한다.
			 */
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The extra "value" carries the absolute file path alongside the content URI given as
            // EXTRA_OUTPUT.
            cameraIntent.putExtra("value", imageFile.getAbsolutePath());
            // On Lollipop and later the grant flag alone covers EXTRA_OUTPUT. On Jelly Bean up to
            // KitKat the URI is also placed in ClipData so the flag applies to it. Below Jelly
            // Bean no grant is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // API레벨에 따라서 약간씩 다르게 처리한다.
                ClipData clipData = ClipData.newUri(context.getContentResolver(),
                        "licence_photo", imageUri);
                cameraIntent.setClipData(clipData);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            ResolveInfo defaultCamera = getDefaultCamera(context , cameraIntent);
            if(defaultCamera !=  null){
                ComponentName cameraActivity = new ComponentName(defaultCamera.activityInfo.packageName, defaultCamera.activityInfo.name);
                cameraIntent.setComponent(cameraActivity);
            } else {
                // With no camera activity to write into it, the file created above is removed
                // before returning null.
                imageFile.delete();
                return null;
            }
        }

        return imageFile == null? null : cameraIntent;

    }

    /**
     * Returns the system default handler for the intent, treating a chooser (an activity name
     * ending in ".ResolverActivity") as no default. It then falls back to the first activity from
     * queryIntentActivities, or returns null when none match.
     */
    private static ResolveInfo getDefaultCamera(Context context , Intent camera){
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo result = packageManager.resolveActivity(camera, PackageManager.MATCH_DEFAULT_ONLY);
        if (result != null) {
            String name = result.activityInfo.name;
            if (name.endsWith(".ResolverActivity")) {
                result = null;
            }
        }
        if (result == null && !packageManager.queryIntentActivities(camera, 0).isEmpty()) {
            result = packageManager.queryIntentActivities(camera, 0).get(0);
            String label = result.loadLabel(packageManager).toString();
            Log.d("CameraUtil","sLabel: " +label);
        }
        return result;
    }
}
